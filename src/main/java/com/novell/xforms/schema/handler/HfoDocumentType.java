/*
 * Describes the document as a complex type that is never mixed, takes its name from the property
 * bundle, and creates its HfoDocumentParser on first use, bound to this type's schema element.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Element;

class HfoDocumentType extends HfoAnyComplexType {

  private HfoDocumentParser parser;
  
  HfoDocumentType(HfoPreparserVisitor context, Element schema) 
          throws XFormsException {
    super(context, schema);
  }
  
  public String getName() {
    return HfoSchemaPropertyUtil.getString("schematype-name");
  }
  
  public boolean mixed() {
    return false;
  }
  
  HfoElementParser getElementParser() {
    if (parser == null) parser = new HfoDocumentParser(context, schemaElement);
    return parser;
  }  
}
