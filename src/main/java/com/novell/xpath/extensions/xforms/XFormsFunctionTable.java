/*
 * Maps XForms function names to their implementing classes and hands out a new instance on each
 * lookup. The static block loads each class once, by its fully qualified name, while this class
 * initializes, and stores it in the shared sorted map under its unprefixed XPath name. getFunction
 * then creates an instance of the stored class by reflection. If a class is missing,
 * initialization of this table fails with NoClassDefFoundError. If instantiation fails in
 * getFunction, the failure is printed and null is returned, the same result as for an unknown
 * name.
 */
package com.novell.xpath.extensions.xforms;

import com.novell.xpath.CustomFunction;
import com.novell.xpath.CustomFunctionTable;

import java.util.TreeMap;

/** The XForms function table.
 */

public class XFormsFunctionTable implements CustomFunctionTable {
	
	/** The XForms namespace.
	 */
	public static final String NAMESPACE = "http://www.w3.org/2002/xforms";
  	/* (non-Javadoc)
   * @see com.novell.xpath.CustomFunctionTable#getFunction(java.lang.String)
   */
  public CustomFunction getFunction(String functionName) {
    // Each call creates a new object with the class's no-argument constructor, so instance state
    // is never shared between two lookups. An unknown name returns null before any reflection
    // happens.
    Class clazz;
    try {
      clazz = (Class)functions.get(functionName);
      if (clazz == null) return null;
      return (CustomFunction)clazz.newInstance();
    } catch (Exception ex) {
      // Any failure here becomes null, for example a class with no public no-argument constructor
      // or one that does not implement CustomFunction. Callers cannot tell this apart from an
      // unknown name except through the printed stack trace.
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * Keys are function names without a prefix and values are Class objects. Only the static block
   * below fills the map.
   */
  static TreeMap functions = new TreeMap();
  
	/**
	 * Each of these cached Class fields is null until the static block assigns it, and each is
	 * assigned at most once, by the loadClass call in its own entry.
	 */
	static Class avgFuncClass;
	static Class booleanFromStringClass;
	static Class countNonEmptyClass;
	static Class cursorFuncClass;
	static Class ifFuncClass;
	static Class maxFuncClass;
	static Class minFuncClass;
	static Class nowFuncClass;
	static Class instanceFuncClass;
	static Class propertyFuncClass;
	static Class daysFromDateFuncClass;
	static Class secondsFromDateTimeFuncClass;
	static Class secondsFuncClass;
	static Class monthsFuncClass;
	static Class currentFuncClass;

  static {
   // For example, "avg" is keyed to the AvgFunc class, so getFunction("avg") returns a new AvgFunc
   // each time.
   functions.put("avg", 
   		(avgFuncClass==null)? (avgFuncClass = loadClass("com.novell.xpath.extensions.xforms.AvgFunc")) : avgFuncClass);
   functions.put("boolean-from-string", 
   		(booleanFromStringClass==null)? (booleanFromStringClass = loadClass("com.novell.xpath.extensions.xforms.BooleanFromString")) : booleanFromStringClass);
   functions.put("count-non-empty", 
   		(countNonEmptyClass==null)? (countNonEmptyClass = loadClass("com.novell.xpath.extensions.xforms.CountNonEmpty")) : countNonEmptyClass);
   // The XPath name "index" is keyed to CursorFunc, so the lookup key and the class name differ in
   // this entry.
   functions.put("index", 
   		(cursorFuncClass==null)? (cursorFuncClass = loadClass("com.novell.xpath.extensions.xforms.CursorFunc")) : cursorFuncClass);
   functions.put("if", 
   		(ifFuncClass==null)? (ifFuncClass = loadClass("com.novell.xpath.extensions.xforms.IfFunc")) : ifFuncClass);
   functions.put("max", 
   		(maxFuncClass==null)? (maxFuncClass = loadClass("com.novell.xpath.extensions.xforms.MaxFunc")) : maxFuncClass);
   functions.put("min", 
   		(minFuncClass==null)? (minFuncClass = loadClass("com.novell.xpath.extensions.xforms.MinFunc")) : minFuncClass);
   functions.put("now", 
   		(nowFuncClass==null)? (nowFuncClass = loadClass("com.novell.xpath.extensions.xforms.NowFunc")) : nowFuncClass);
   functions.put("instance", 
   		(instanceFuncClass==null)? (instanceFuncClass = loadClass("com.novell.xpath.extensions.xforms.InstanceFunc")) : instanceFuncClass);
   functions.put("property", 
   		(propertyFuncClass==null)? (propertyFuncClass = loadClass("com.novell.xpath.extensions.xforms.PropertyFunc")) : propertyFuncClass);
   functions.put("days-from-date", 
   		(daysFromDateFuncClass==null)? (daysFromDateFuncClass = loadClass("com.novell.xpath.extensions.xforms.DaysFromDateFunc")) : daysFromDateFuncClass);
   functions.put("seconds-from-dateTime", 
   		(secondsFromDateTimeFuncClass==null)? (secondsFromDateTimeFuncClass = loadClass("com.novell.xpath.extensions.xforms.SecondsFromDateTimeFunc")) : secondsFromDateTimeFuncClass);
   functions.put("seconds", 
   		(secondsFuncClass==null)? (secondsFuncClass = loadClass("com.novell.xpath.extensions.xforms.SecondsFunc")) : secondsFuncClass);
   functions.put("months", 
   		(monthsFuncClass==null)? (monthsFuncClass = loadClass("com.novell.xpath.extensions.xforms.MonthsFunc")) : monthsFuncClass);
   functions.put("current", 
   		(currentFuncClass==null)? (currentFuncClass = loadClass("com.novell.xpath.extensions.xforms.CurrentFunc")) : currentFuncClass);
  } 

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, which can be thrown from
   * the static block. Because it is an Error, it leaves class initialization as is. The first use
   * of this table fails with it, and later uses throw NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      Class c = Class.forName(className);
      return c;
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
