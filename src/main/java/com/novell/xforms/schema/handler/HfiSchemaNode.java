package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/**
 * Provides the basic functionality for a single node within a schema model.
 * 
 */
public interface HfiSchemaNode
{
  /**
   * Constant to identify when the requested node is an 
   * {@link org.w3c.dom.Element}.
   */
  public static final int ELEMENT = 1;

  /**
   *  Constant to identify when the requested node is an 
   *  {@link org.w3c.dom.Attr}
   */
  public static final int ATTRIBUTE = 2;

  /**
   * Node name
   * 
   * @return The name of the selected node.
   */
  public abstract String getName();

  /**
	  * Node name space URI
	  * 
	  * @return URI of the name space.
	  */
  public abstract String getNamespaceURI();

  /**
    * Node name space prefix.
    * @return The name space prefix.
    */
  public abstract String getDefaultPrefix();

  /**
   * Returns true if the current node has a required node property.
   * 
   * @return Truth that the node is required in the schema.
   */
  public abstract boolean isRequired();

  /**
   *  Nodes's schema default value.
   * @return schema's default value.
   */
  public abstract String getDefaultValue();

  /**
	   * Schema element that defines the node.
	   * @return the the element that defines the schema.
	   */
  public abstract Element getSchemaElement();

  /**
   *  Type of this node. See {@link #ELEMENT} and {@link #ATTRIBUTE} constants.
   *  
   * @return the node type.
   */
  public abstract int getNodeType();
}
