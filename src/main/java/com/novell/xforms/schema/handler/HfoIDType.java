package com.novell.xforms.schema.handler;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * ID type. An ID is new text, so neither value space offers choices.
 */
class HfoIDType extends HfoAnySimpleType
{
  HfoIDType(HfoPreparserVisitor context)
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
   *
   * @return  A <code>List</code> with Strings
   *
   */
  public List getValueSpace(Element instanceRoot)
  {
    return Collections.EMPTY_LIST;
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
    // Valid only when the value is unique among the IDs, as judged by IDXPaths for this attribute.
    if (context.IDXPaths.isUniqueID(att, value))
      return null;
    return "'" + value + "' " + HfoSchemaPropertyUtil.getString("id-type-isvalid-message");
  }

  public String getValidationError(String value, Element root)
  {
    if (context.IDXPaths.isUniqueID(root, value))
      return null;
    return "'" + value + "' " + HfoSchemaPropertyUtil.getString("id-type-isvalid-message");
  }


  public String getName()
  {
    return HfoSchemaPropertyUtil.getString("id-type-name");
  }


  public String getDescription()
  {
    return HfoSchemaPropertyUtil.getString("id-type-description");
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
    // Plain string equality; no whitespace normalization.
    return v1.equals(v2);
  }


}
