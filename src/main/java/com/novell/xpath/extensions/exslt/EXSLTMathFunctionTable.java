/*
 * Maps the EXSLT math function names to implementation classes and creates a new function object
 * for each lookup. The static initializer runs once, when the class is initialized, and loads each
 * class through loadClass into the shared TreeMap. getFunction reads only that map, so every table
 * instance sees the same eighteen entries, and any class that fails to load makes the whole table
 * unusable rather than leaving a gap.
 */
package com.novell.xpath.extensions.exslt;

import com.novell.xpath.CustomFunction;
import com.novell.xpath.CustomFunctionTable;

import java.util.TreeMap;

public class EXSLTMathFunctionTable implements CustomFunctionTable 
{
	public static final String NAMESPACE = "http://exslt.org/math";
	
	/**
	 * Unknown names give null; a found class is built through its no-argument constructor, and any
	 * Exception on the way, such as a null name or a class that cannot be instantiated or cast, is
	 * printed and also turns into null.
	 */
	public CustomFunction getFunction (String funcName)
	{
		try {
			Class funcCls = (Class) functions.get(funcName);
			CustomFunction func = null;
			if (funcCls == null)
				return func;
			
			// Every call builds a separate instance, so two lookups of the same name never share
			// one function object.
			func = (CustomFunction) funcCls.newInstance();
			return func;
		} catch (Exception ex) {ex.printStackTrace(); return null;}
	}
	
	/**
	 * Filled only in the static block and afterwards only read; keys are the exact lowercase
	 * names, so a lookup of "Abs" finds nothing.
	 */
	static TreeMap functions = new TreeMap();
	
	/**
	 * These holders are still null when the static block runs, so each conditional there takes the
	 * loadClass branch and stores the loaded class here.
	 */
	static Class absFuncClass;
	static Class acosFuncClass;
	static Class asinFuncClass;
	static Class atan2FuncClass;
	static Class atanFuncClass;
	static Class constantFuncClass;
	static Class cosFuncClass;
	static Class expFuncClass;
	static Class highestFuncClass;
	static Class logFuncClass;
	static Class lowestFuncClass;
	static Class maxFuncClass;
	static Class minFuncClass;
	static Class powerFuncClass;
	static Class randomFuncClass;
	static Class sinFuncClass;
	static Class sqrtFuncClass;
	static Class tanFuncClass;


	static {
		// Registers eighteen names; a load failure in any entry stops initialization, so the map
		// ends up with all entries or the class is never usable.
		functions.put("abs", absFuncClass == null ? absFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.AbsFunc") : absFuncClass);
		functions.put("acos", acosFuncClass == null ? acosFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.AcosFunc") : acosFuncClass);
		functions.put("asin", asinFuncClass == null ? asinFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.AsinFunc") : asinFuncClass);
		functions.put("atan2", atan2FuncClass == null ? atan2FuncClass = loadClass("com.novell.xpath.extensions.exslt.math.Atan2Func") : atan2FuncClass);
		functions.put("atan", atanFuncClass == null ? atanFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.AtanFunc") : atanFuncClass);
		functions.put("constant", constantFuncClass == null ? constantFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.ConstantFunc") : constantFuncClass);
		functions.put("cos", cosFuncClass == null ? cosFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.CosFunc") : cosFuncClass);
		functions.put("exp", expFuncClass == null ? expFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.ExpFunc") : expFuncClass);
		functions.put("highest", highestFuncClass == null ? highestFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.HighestFunc") : highestFuncClass);
		functions.put("log", logFuncClass == null ? logFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.LogFunc") : logFuncClass);
		functions.put("lowest", lowestFuncClass == null ? lowestFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.LowestFunc") : lowestFuncClass);
		functions.put("max", maxFuncClass == null ? maxFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.MaxFunc") : maxFuncClass);
		functions.put("min", minFuncClass == null ? minFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.MinFunc") : minFuncClass);
		functions.put("power", powerFuncClass == null ? powerFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.PowerFunc") : powerFuncClass);
		functions.put("random", randomFuncClass == null ? randomFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.RandomFunc") : randomFuncClass);
		functions.put("sin", sinFuncClass == null ? sinFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.SinFunc") : sinFuncClass);
		functions.put("sqrt", sqrtFuncClass == null ? sqrtFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.SqrtFunc") : sqrtFuncClass);
		functions.put("tan", tanFuncClass == null ? tanFuncClass = loadClass("com.novell.xpath.extensions.exslt.math.TanFunc") : tanFuncClass);
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError; since it is an Error it passes
	 * straight out of the static initializer.
	 */
	static Class loadClass (String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
