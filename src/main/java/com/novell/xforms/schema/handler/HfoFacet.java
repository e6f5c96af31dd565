/*
 * Holds one schema facet, its name, value and fixed flag, and turns it into readable text.
 * getDescription pairs a text from HfoSchemaPropertyUtil with the value. For example, minLength
 * with value 3 gives the "length" text followed by " >= 3", and pattern wraps the value in single
 * quotes.
 */
package com.novell.xforms.schema.handler;

/**
 *
 * XForms Schema handler
 */

class HfoFacet
{
  String name;
  String value;
  boolean fixed;

  HfoFacet(String _name, String _value, boolean _fixed)
  {
    name = _name;
    value = _value;
    fixed = _fixed;
  }

  String getDescription()
  {
    if (name.equals("length"))
      return HfoSchemaPropertyUtil.getString("facet-length-is") + " " + value;
    else if (name.equals("minLength"))
      return HfoSchemaPropertyUtil.getString("length") + " >= " + value;
    else if (name.equals("maxLength"))
      return HfoSchemaPropertyUtil.getString("facet-length") + " <= " + value;
    else if (name.equals("pattern"))
      return HfoSchemaPropertyUtil.getString("facet-value-matches") + " " + '\'' + value + '\'';
    else if (name.equals("enumeration"))
      return "'" + value + "'";
    else if (name.equals("whiteSpace"))
    {
      // A whiteSpace value other than these three falls through to the unknown-facet text below.
      if (value.equals("preserve"))
        return HfoSchemaPropertyUtil.getString("facet-whitespace-preserved");
      else if (value.equals("replace"))
        return HfoSchemaPropertyUtil.getString("facet-whitespace-replaced") + " ' '";
      else if (value.equals("collapse"))
        return HfoSchemaPropertyUtil.getString("facet-multiple-whitespace-replaced") + " ' '";
    }
    else if (name.equals("maxExclusive"))
      return HfoSchemaPropertyUtil.getString("value") + " < " + value;
    else if (name.equals("minExclusive"))
      return HfoSchemaPropertyUtil.getString("value") + " > " + value;
    else if (name.equals("maxInclusive"))
      return HfoSchemaPropertyUtil.getString("value") + " <= " + value;
    else if (name.equals("minInclusive"))
      return HfoSchemaPropertyUtil.getString("value") + " >= " + value;
    else if (name.equals("totalDigits"))
      return HfoSchemaPropertyUtil.getString("facet-total-digits") + " " + value;
    else if (name.equals("fractionDigits"))
      return HfoSchemaPropertyUtil.getString("facet-total-digits-fraction") + " " + value;

    return HfoSchemaPropertyUtil.getString("unknown facet");
  }

  String getValueSpace()
  {
    // Only enumeration facets add a value to the value space; every other facet gives null.
    if (name.equals("enumeration"))
      return value;
    return null;
  }
}
