package com.novell.xforms.schema.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * IDREFS type. Valid values depend on the IDs in the instance, so the static value space is empty.
 */
class HfoIDREFSType extends HfoAnySimpleType
{
  HfoIDREFSType(HfoPreparserVisitor context)
  {
    super(context);
  }


  /**
   *
   * Get the value space for this type
   *
   * @return  An unmodifiable <code>List</code> with Strings
   *
   */
  public List getValueSpace()
  {
    return Collections.EMPTY_LIST;
  }


  /**
   *
   * Get the local value space for this type
   *
   * @param a node in the instance tree.
   *          NB: not a Model Item.
   *
   * @return  A <code>List</code> with Strings
   *
   */
  public List getValueSpace(Element instanceRoot)
  {
    // The choices are the values of the ID attributes found under instanceRoot.
    Set ids = context.IDXPaths.getInstanceIDs(instanceRoot);
    List result = new ArrayList(ids.size());

    Iterator iter = ids.iterator();
    while (iter.hasNext())
    {
      // Entries of the ID set are read as Attr nodes.
      Attr id = (Attr)iter.next();
      result.add(id.getValue());
    }
    return result;
  }


  /**
   *
   * Get a string describing why this specific value is invalid
   *
   * @param a String representation of a value
   * @param an attribute where the value _belongs_.
   *
   * @return <code>null</code> if the value is valid.
   *
   */
  public String getValidationError(String value, Attr att)
  {
    // Checked against the whole document that owns the attribute, not only the attribute's
    // subtree.
    if (context.IDXPaths.isValidIDREFS(att.getOwnerDocument().getDocumentElement(),
                                       value))
      return null;
    return "'" + value + "' " + HfoSchemaPropertyUtil.getString("idrefs-type-isvalid-message");
  }

  public String getValidationError(String value, Element root)
  {
    if (context.IDXPaths.isValidIDREFS(root, value))
      return null;
    return "'" + value + "' " + HfoSchemaPropertyUtil.getString("idrefs-type-isvalid-message");
  }


  public String getName()
  {
    return HfoSchemaPropertyUtil.getString("idrefs-type-name");
  }


  public String getDescription()
  {
    return HfoSchemaPropertyUtil.getString("idrefs-type-description");
  }


  /**
   *
   * Are v1 and v2 equal
   *
   * @return <code>true</code> if strings are equal.
   *
   */
  public boolean sameValue(String v1, String v2)
  {
    // Plain string equality, so token order and spacing count.
    return v1.equals(v2);
  }


}
