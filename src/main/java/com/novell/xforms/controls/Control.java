/*
 * A bound form control that reads and writes its value through a model binding and converts
 * between locale-formatted text and schema lexical values. bind() obtains a single-node binding
 * and keeps it only if checkBoundType accepts its datatype. The value methods then use that
 * binding's datatype, or a type named by the first formatting-pattern key, and fall back to
 * xsd:string. setFormattedValue parses with AgParse and stores the lexical form, while
 * getFormattedValue goes through getValueObject and AgFormat.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.controls.format.AgConvert;
import com.novell.xforms.controls.format.AgFormat;
import com.novell.xforms.controls.format.AgParse;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.BindingListener;
import com.novell.xforms.schema.SchemaUtil;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.UnionType;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.sun.msv.datatype.xsd.XSDatatypeImpl;
import com.sun.msv.datatype.xsd.datetime.BigDateTimeValueType;
import com.sun.msv.datatype.xsd.datetime.DateTimeFactory;
import com.sun.msv.datatype.xsd.datetime.IDateTimeValueType;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class Control extends UIComponent implements BindingListener {

  /**
   * Looked up once at class load. A failed lookup is swallowed and leaves this null.
   */
  static XSDatatype defaultstr = null;

  static {
    defaultstr = null;
    try {
      defaultstr = DatatypeFactory.getTypeByName("string");
    } catch (Exception e) {
    }
  }

  /**
   * Returns an empty string, never null, when there is no binding; otherwise the binding's current
   * value.
   */
  public String getValue() {
    if (binding == null) {
      return "";
    }
    String value = binding.getValue();
    binding.getType();
    return value;
  }

  /**
   * Writes only when the control is not read-only, the value is non-null and it differs from the
   * bound value. Storing the current value again therefore dispatches no xforms-value-changed
   * event.
   */
  public void setValue(String value) {

    if (binding == null) {
      return;
    }
    if (!getReadOnly() && value != null && binding != null && !value.equals(binding.getValue())) {
      binding.setValue(value);
      dispatchEvent("xforms-value-changed");
    }
  }

  /**
   * Hooks for checkBoundType. This class allows every type name and restricts none, so the check
   * passes unless a subclass overrides them.
   */
  protected boolean isAllowed(String datatypename) {
    return true;
  }

  protected boolean isRestricted(String datatypename) {
    return false;
  }

  /**
   * When true, bind() enforces checkBoundType, and a missing binding makes controlDisabled return
   * true.
   */
  protected boolean bindrestriction = false;

  static XSDatatype decimalType = null;
  static XSDatatype doubleType = null;
  static XSDatatype floatType = null;
  static XSDatatype dateType = null;
  static XSDatatype timeType = null;
  static XSDatatype dateTimeType = null;
  static {
    // Unlike the block above, a failure here throws, so the class cannot initialize without these
    // base types; getTypeCode needs all six.
    try {
      decimalType = DatatypeFactory.getTypeByName("decimal");
      doubleType = DatatypeFactory.getTypeByName("double");
      floatType = DatatypeFactory.getTypeByName("float");
      dateType = DatatypeFactory.getTypeByName("date");
      timeType = DatatypeFactory.getTypeByName("time");
      dateTimeType = DatatypeFactory.getTypeByName("dateTime");
    } catch (Exception e) {
      throw new XFormsRuntimeException("base schematype could not be instantiated", e);
    }
  }

  /**
   * Walks the bound type and each of its base types to the root. The type passes if any name in
   * that chain is allowed and none is restricted. For example, xsd:integer passes in a subclass
   * that allows only "decimal", because its chain reaches decimal.
   */
  protected boolean checkBoundType() {
    boolean res = true;
    if (bindrestriction && getBinding() != null) {
      boolean allowed = false;
      XSDatatype tt = getType();
      while (tt != null) {
        String dn = tt.getName();
        allowed = allowed || isAllowed(dn);
        tt = tt.getBaseType();
      }
      boolean restricted = false;
      tt = getType();
      while (tt != null) {
        String dn = tt.getName();
        restricted = restricted || isRestricted(dn);
        tt = tt.getBaseType();
      }
      res = allowed && !restricted;
    }
    return res;
  }

  /**
   * True when a restricted control has no binding, including after bind() dropped one whose type
   * failed checkBoundType.
   */
  public boolean controlDisabled() {
    return bindrestriction && binding == null;
  }

  /**
   * Parses the lexical value with the formatting type's createJavaObject. A date or time result is
   * turned from GregorianCalendar into java.sql.Date or java.sql.Time, and a BigDateTimeValueType
   * into a Calendar. Any exception, or a null result, falls back to the raw string.
   */
  public Object getValueObject() {
    Object v = null;
    try {
      if (getBinding() != null) {
        XSDatatype xs = getFormattingType();
        if (xs != null) {
          v = xs.createJavaObject(getValue(), null);
          if ("date".equals(xs.getAncestorBuiltinType().getName())) {
            java.sql.Date d = new java.sql.Date(((GregorianCalendar)v).getTimeInMillis());
            v = d;
          } else if ("time".equals(xs.getAncestorBuiltinType().getName())) {
            java.sql.Time t = new java.sql.Time(((GregorianCalendar)v).getTimeInMillis());
            v = t;
          }
          if (v instanceof BigDateTimeValueType) {
            BigDateTimeValueType bdv = (BigDateTimeValueType)v;
            v = bdv.toCalendar();
          }
        }
      }
    } catch (Exception e) {

    }
    if (v == null) {
      v = getValue();
    }
    return v;
  }

  /**
   * Keys have the form "localName;namespaceUri". On a miss with a non-empty map, it walks the
   * bound type from getType (not t) and its bases by plain local name and returns the first hit.
   * The result is null when nothing matches or the map is empty.
   */
  protected String getPattern(XSDatatype t) {
    String type = t.getName() + ";" + t.getNamespaceUri();;
    String r = (String)formatpatterns.get(type);
    if (r == null && !formatpatterns.isEmpty()) {
      XSDatatype tt = getType();
      while (tt != null && r == null) {
        r = (String)formatpatterns.get(tt.getName());
        if (r != null) {
          formatpatterns.put(tt.getName(), r);
        }
        tt = tt.getBaseType();
      }
    }
    return r;
  }

  protected XSDatatype getFormattingType() {
    XSDatatype datatype = null;

    if (getBinding() != null) {
      if (getBinding() != null && getBinding().getType() != null) {

        datatype = getBinding().getType();
      }
    }
    if (datatype == null && !formatpatterns.isEmpty()) {
      Map.Entry me = (Map.Entry)formatpatterns.entrySet().iterator().next();
      String dstr = (String)me.getKey();
      if (dstr != null && dstr.length() > 0) {
        int pos = dstr.indexOf(";");
        String lname = dstr.substring(0, pos);
        String uri = dstr.substring(pos + 1);
        String prefix = DomUtil.getPrefixForNamespace(getDeclarationElement(), uri);
        if (prefix != null) {
          dstr = prefix + ":" + lname;
        } else {
          dstr = lname;
        }
        datatype = SchemaUtil.getDatatype(getModel(), getDeclarationElement(), dstr);

      }
    }
    if (datatype == null) {
      try {
        datatype = DatatypeFactory.getTypeByName("string");
      } catch (org.relaxng.datatype.DatatypeException e) {
      }
    }
    return datatype;
  }

  /**
   * Unlike getFormattingType, this ignores the formatting patterns and returns the bound type or
   * xsd:string.
   */
  protected XSDatatype getType() {
    XSDatatype datatype = null;
    if (getBinding() != null && getBinding().getType() != null) {
      datatype = getBinding().getType();
    }
    if (datatype == null) {
      try {
        datatype = DatatypeFactory.getTypeByName("string");
      } catch (org.relaxng.datatype.DatatypeException e) {
      }
    }
    return datatype;
  }

  /**
   * The checks run in this order and the first match wins; -1 means none of the six families.
   * xsd:integer derives from decimal and yields 78, while a plain string yields -1.
   */
  protected int getTypeCode(XSDatatype datatype) {
    int dtype = -1;
    if (datatype.isDerivedTypeOf(decimalType, true)) {
      dtype = 78;
    } else if (datatype.isDerivedTypeOf(doubleType, true)) {
      dtype = 100;
    } else if (datatype.isDerivedTypeOf(floatType, true)) {
      dtype = 102;
    } else if (datatype.isDerivedTypeOf(dateType, true)) {
      dtype = 68;
    } else if (datatype.isDerivedTypeOf(timeType, true)) {
      dtype = 116;
    } else if (datatype.isDerivedTypeOf(dateTimeType, true)) {
      dtype = 84;
    }
    return dtype;
  }

  public boolean setFormattedValue(String value, Locale locale) {
    boolean res = true;
    try {
      String v = null;
      int dtype = 0;
      XSDatatype datatype = getFormattingType();
      dtype = -1;
      boolean union = false;
      if (datatype instanceof UnionType) {
        UnionType ut = (UnionType)datatype;
        XSDatatypeImpl xss[] = ut.memberTypes;
        // For a union, the first member type with a known code decides. A union of string then
        // decimal skips string (-1) and parses as decimal (78).
        for (int i = 0; i < xss.length && dtype == -1; i++) {
          dtype = getTypeCode(xss[i]);
        }
      } else {
        dtype = getTypeCode(datatype);
      }
      // Types outside the six families are parsed with code 83.
      if (dtype == -1) {
        dtype = 83;
      }

      // date, time and dateTime values are parsed and then converted to schema date/time values
      Object o = AgParse.parse(dtype, value, getPattern(datatype), -1, -1, locale, null);
      // Date, time and dateTime results go through a timestamp and a GregorianCalendar before
      // being rebuilt as schema date/time values. The factory takes milliseconds: whole seconds
      // given at scale -3 keep scale 0, which xsdlib prints without an exponent.
      if (dtype == 68 || dtype == 116 || dtype == 84) {

        // The parsed result goes through a timestamp into a calendar in the default time zone,
        // from which the fields below are read.
        GregorianCalendar gc = new GregorianCalendar();

        gc.setTimeInMillis(AgConvert.toTimestamp(o).getTime());
        IDateTimeValueType it = null;
        switch (dtype) {
          case 68:
            // The month comes zero-based from Calendar.MONTH, and the day is passed as DATE minus
            // one to match. The time zone argument is null.
            it = DateTimeFactory.createFromDate(
                new Integer(gc.get(Calendar.YEAR)),
                new Integer(gc.get(Calendar.MONTH)),
                new Integer(gc.get(Calendar.DATE) - 1),
                null);
            break;
          case 84:
            it = DateTimeFactory.createFromDateTime(
                new Integer(gc.get(Calendar.YEAR)),
                new Integer(gc.get(Calendar.MONTH)),
                new Integer(gc.get(Calendar.DATE) - 1),
                new Integer(gc.get(Calendar.HOUR_OF_DAY)),
                new Integer(gc.get(Calendar.MINUTE)),
                BigDecimal.valueOf(gc.get(Calendar.SECOND), -3),
                null);
            break;
          case 116:
            it = DateTimeFactory.createFromTime(
                new Integer(gc.get(Calendar.HOUR_OF_DAY)),
                new Integer(gc.get(Calendar.MINUTE)),
                BigDecimal.valueOf(gc.get(Calendar.SECOND), -3),
                null);
            break;
          default:
            break;
        }
        o = it;
      }
      // Stores through setValue, so the read-only and unchanged-value checks still apply.
      setValue(datatype.convertToLexicalValue(o, null));
    } catch (Exception e) {
      // Any parse or conversion failure reports false and stores the raw text instead, so the
      // bound value may not fit its type.
      res = false;
      setValue(value);
    }
    return res;
  }

  /**
   * Only IllegalArgumentException falls back to the raw value; other exceptions from formatting
   * propagate.
   */
  public String getFormattedValue(Locale locale) {
    String r = null;
    try {

      r = AgFormat.format(getValueObject(), getPattern(getFormattingType()), -1, -1, locale, null);
    } catch (java.lang.IllegalArgumentException ex) {
      r = getValue();
    }
    return r;
  }

  /**
   * Without ref or bind attributes, an xforms-exception is dispatched at the model only when
   * bindingRequired is set, and the control stays unbound. With them, the binding is resolved
   * relative to getParentBinding().
   */
  public void bind() {
    if (getRef() == null && getBindId() == null) {
      if (bindingRequired)
        EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), DomUtil.nodeToString(getDeclarationElement()) + " requires single-node-binding attribute(s)");
    } else {
      binding = getModel().getSingleNodeBinding(getParentBinding(), declarationElement);

      // drop the binding if its datatype is not accepted by this control
      if (checkBoundType()) {
        // Registers for change notifications only when the binding is kept.
        binding.addBindingListener(this);
      } else {
        binding = null;
      }
    }

  }

  /**
   * Interprets the current value, or an empty string when unbound, through DomUtil.booleanValue.
   */
  public boolean booleanValue() {
    return DomUtil.booleanValue(getValue());
  }
}
