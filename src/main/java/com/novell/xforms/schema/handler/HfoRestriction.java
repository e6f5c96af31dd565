/*
 * Models an XML Schema simple-type restriction. The base type comes from the `base` attribute,
 * defaults to anySimpleType when that attribute is absent, and is replaced by any inline
 * simpleType child. derive then passes every child with a `value` attribute to an MSV
 * TypeIncubator as a facet and builds the resulting XSDatatype. Each accepted facet is also kept
 * as an HfoFacet, with enumerations held apart from other facets. getDescription and getValueSpace
 * read those facet lists.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.sun.msv.datatype.xsd.TypeIncubator;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.relaxng.datatype.DatatypeException;
import org.w3c.dom.Element;

class HfoRestriction extends HfoAnySimpleType {
  HfoAnySimpleType base;
  XSDatatype dataType;
  List /* HfoFacet */ facets = new ArrayList();
  /**
   * Enumeration facets only; getDescription joins these with "or" and joins the other facets with
   * "and".
   */
  List enum_ = new ArrayList();
  String name;

  /**
   * The base must be assigned before derive, because derive builds its incubator from
   * base.getDatatype(); name stays null here, so the derived type is anonymous.
   */
  HfoRestriction(HfoPreparserVisitor context, HfoAnySimpleType base, Element restriction) throws XFormsException {
    super(context);
    this.base = base;
    this.derive(restriction);
  }

  HfoRestriction(HfoPreparserVisitor context, Element restriction, String name) throws XFormsException {
    super(context);
    this.name = name;
    String baseStr = SchemaUtil.getAttributeValue(restriction, "base");

    if (baseStr == null) {
      baseStr = "anySimpleType";
      base = HfoAnySimpleType.getSimpleSchemaType(context, baseStr);
    }
    else {
      HfoAnyType b = HfoAnyType.getType(context, restriction, baseStr);

      if ((b != null) && (b instanceof HfoAnySimpleType)) {
        base = (HfoAnySimpleType) b;
      }
      else {
        throw new XFormsException("Unable to resolve base type " + baseStr, restriction);
      }
    }
    
    // see if any inline simple types are define
    for (Iterator iter = SchemaUtil.getElementChildIterator(restriction); iter.hasNext();) {
      Element ch = (Element) iter.next();
      if (ch.getLocalName().equals("simpleType")) {
        HfoAnyType b = HfoAnyType.getType(context, ch);
        if ((b != null) && (b instanceof HfoAnySimpleType)) {
          base = (HfoAnySimpleType) b;
        }
        else {
          throw new XFormsException("Unable to resolve base type " + baseStr, restriction);
        }
      }
    }
    
    this.visitAttrDecls(restriction);

    // Returning here skips derive, so dataType stays null and getName falls back to the name-based
    // strings.
    if (base == null) {
      System.err.println("Warning - Restriction, base is null");
      return;
    }

    this.derive(restriction);
  }

  private void derive(Element restriction) throws XFormsException {
    List f = SchemaUtil.getElements(restriction);

    TypeIncubator incubator = new TypeIncubator(base.getDatatype());

    // build the list of restrictions
    for (Iterator iter = f.iterator(); iter.hasNext();) {
      Element ch = (Element) iter.next();
      // Any child without a `value` attribute that is neither simpleType nor annotation is
      // ignored.
      if (ch.getLocalName().equals("simpleType")) {
        // do nothing because a local simple type has already been resolved
        // and set as the base of this restriction.
      }
      else if (ch.getLocalName().equals("annotation")) {
        // TODO - send to document
      }
      else if (SchemaUtil.getAttributeValue(ch, "value") != null) {
        // We need to add type facets
        boolean fixed = false;

        // Only the literal strings "true" and "1" make the facet fixed; "false", "0" or any other
        // text leaves it unfixed.
        if (SchemaUtil.getAttributeValue(ch, "fixed") != null) {
          fixed = SchemaUtil.getAttributeValue(ch, "fixed").equals("true") ||
                  SchemaUtil.getAttributeValue(ch, "fixed").equals("1");
        }

        String value = SchemaUtil.getAttributeValue(ch, "value");
        try {
          // The element's local name is the facet name, so <maxLength value="5"/> adds facet
          // maxLength with value "5".
          incubator.addFacet(ch.getLocalName(), value, fixed, new HfoValidationContext(restriction));
        }
        catch (DatatypeException de1) {
          throw new XFormsException("Error adding facet " + ch.getLocalName() + " to base type " + base.getDatatype().displayName(), de1);
        }

        // The HfoFacet is stored only after the incubator accepted the facet, since a rejection
        // throws before this point.
        HfoFacet facet = new HfoFacet(ch.getLocalName(), value, fixed);
        if (ch.getLocalName().equals("enumeration")) {
          this.enum_.add(facet);
        }
        else {
          this.facets.add(facet);
        }
      }
    }

    try {
      // Derives with an empty namespace URI and the type name, which is null for types built by
      // the first constructor.
      dataType = incubator.derive("", name);
    }
    catch (DatatypeException bte) {
      // dataType is set to anySimpleType before rethrowing, so getDatatype never returns the
      // half-built type.
      dataType = HfoAnySimpleType.anySimpleType;
      System.err.println(bte);
      throw new XFormsException("Error deriving restriction of simple type", bte);
    }
    catch (Exception ex2) {
      dataType = HfoAnySimpleType.anySimpleType;
      System.err.println(ex2);
      throw new XFormsException("Error deriving restriction of simple type", ex2);
    }
  }


  public XSDatatype getDatatype() {
    return dataType;
  }

  public String getName() {
    if (dataType != null) {
      return dataType.getName();
    }
    else if (name != null) {
      return name + " " + HfoSchemaPropertyUtil.getString("restriction-simpletype-name");
    }
    else {
      return HfoSchemaPropertyUtil.getString("restriction-simpletype");
    }
  }


  /**
   * Without enumerations the text starts from the base description plus "where". For example, with
   * base "string" and facets f1 and f2 the result is "string where f1 and f2". With enumerations a
   * and b and no other facets the result is "a or b".
   */
  public String getDescription() {
    String description = "";

    if (this.enum_.size() == 0) {
      description = base.getDescription();

      if (this.facets.size() > 0) {
        description = description + " " + HfoSchemaPropertyUtil.getString("where") + " ";
      }
    }

    String enumeration = "";
    for (Iterator iter = enum_.iterator(); iter.hasNext();) {
      HfoFacet f = (HfoFacet) iter.next();
      enumeration += f.getDescription();
      if (iter.hasNext()) {
        enumeration += " " + HfoSchemaPropertyUtil.getString("or") + " ";
      }
    }

    if (enumeration != "") {
      if (description == "") {
        description += enumeration;
      }
      else {
        description = description + HfoSchemaPropertyUtil.getString("restriction-value") + " " + "(" + enumeration + ") ";
      }
    }

    for (Iterator iter = facets.iterator(); iter.hasNext();) {
      HfoFacet f = (HfoFacet) iter.next();

      // Skips "and" only for the first facet after "where", so later facets are joined with "and".
      if (!description.endsWith(HfoSchemaPropertyUtil.getString("where") + " ")) {
        description += " " + HfoSchemaPropertyUtil.getString("and") + " ";
      }

      description += f.getDescription();

    }

    return description;
  }

  /**
   * Enumeration value spaces come first, followed by those of the other facets, and null entries
   * are skipped.
   */
  public List getValueSpace() {
    List result = new ArrayList();

    for (Iterator iter = enum_.iterator(); iter.hasNext();) {
      HfoFacet f = (HfoFacet) iter.next();
      if (f.getValueSpace() != null) 
        result.add(f.getValueSpace());;
      }

    for (Iterator iter = facets.iterator(); iter.hasNext();) {
      HfoFacet f = (HfoFacet) iter.next();
      if (f.getValueSpace() != null) 
        result.add(f.getValueSpace());;
    }

    return result;
  }

}
