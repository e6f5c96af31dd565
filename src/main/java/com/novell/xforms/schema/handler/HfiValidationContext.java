package com.novell.xforms.schema.handler;

import org.relaxng.datatype.ValidationContext;

/**
 * Extends the basic relaxNG validation but supported by HFO schema.
 * 
 */
public interface HfiValidationContext
  extends ValidationContext
{
  /**
	   * Determine if the current ID has not been used in the document.
	   * @return Truth that the current ID has not been found within the document
	   */
  boolean isUniqueID();

  /**
   * These three redeclare methods that ValidationContext already declares, so one implementation
   * satisfies both interfaces.
   */
  boolean isNotation( String notationName );

  boolean isUnparsedEntity( String entityName );

  String resolveNamespacePrefix( String prefix );
}
