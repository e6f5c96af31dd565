package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/**
 *
 * Class representing an element node in a <code>HfiSchemaTree</code>.
 *
 * <p>
 * This class is a leaf or a node on the shema tree representing
 * an element.
 *
 *
 * @see HfoNode
 * @see HfiSchemaNode
 */

public class HfoElementNode extends HfoNode implements HfiSchemaNode
{
  String description = null;

  // Check for ref's.
  HfoElementNode(HfoPreparserVisitor _context, Element _schemaNode)
  {
    // A ref is replaced by the referenced global declaration, so the name and description come
    // from it. If that lookup gives null, getName reports "##unknown".
    super(_context, _schemaNode);
    if (SchemaUtil.getAttributeValue(_schemaNode, "ref") != null)
    {
      _schemaNode = _context.getElement(_schemaNode,
                                    SchemaUtil.getAttributeValue(_schemaNode, "ref"));
      schemaElement = _schemaNode;
    }
  }

  /**
   *  Returns the name of the element/attribute.
   */
  public String getName()
  {
    if (schemaElement != null)
      return HfoSchemaHelper.getName(schemaElement);
    return "##unknown";
  }

  public String getDescription()
  {
    // Computed once and cached. A null description is computed again on each call.
    if (description == null)
    {
      HfoDescription desc = new HfoDescription(context, null);
      description = desc.getDescription(schemaElement);
    }
    return description;
  }

  /**
   * Returns:
   *  <code>true</code> if this field is a required.
   *  <code>false</code> if this field is optional.
   * @return A <code>boolean</code> value
   */
  public boolean isRequired()
  {
    return false;
  }

  /**
   * Returns:
   *   is given as an int (following the DOM spec):
   *
   * ELEMENT_NODE
   * ATTRIBUTE_NODE
   * NOTATION_NODE
   * GROUP_NODE
   * @return the node type.
   */
  public  int getNodeType()
  {
    // 1 is the DOM ELEMENT_NODE constant.
    return 1;
  }

  /**
   *  Returns true if any match (==)
   */
  public boolean equals(Object o)
  {
    // Two nodes are equal only if they hold the very same schema element object.
    return (o instanceof HfoElementNode) && ((HfoElementNode)o).schemaElement == schemaElement;
  }

  public String toString()
  {
    return "HfiSchemaNode <" + getName() + ">, " +
           HfoSchemaPropertyUtil.getString("referring-to") + " " + 
           HfoSchemaHelper.getPathName(schemaElement);
  }

}
