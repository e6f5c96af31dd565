/*
 * Maps the six EXSLT dynamic function names to implementation classes and hands out a new object
 * for each lookup. A static initializer loads every class by name into one shared TreeMap when the
 * table class is first initialized, and getFunction only reads that map, so all table instances
 * share the same registry.
 */
package com.novell.xpath.extensions.exslt;

import com.novell.xpath.CustomFunction;
import com.novell.xpath.CustomFunctionTable;

import java.util.TreeMap;

public class EXSLTDynFunctionTable implements CustomFunctionTable 
{
	public static final String NAMESPACE = "http://exslt.org/dynamic";
	
	/**
	 * Returns null for a name not in the map, and also for any Exception during lookup or
	 * construction (for example a null name, which TreeMap rejects), after printing the stack
	 * trace.
	 */
	public CustomFunction getFunction (String funcName)
	{
		try {
			Class funcCls = (Class) functions.get(funcName);
			CustomFunction func = null;
			if (funcCls == null)
				return func;
			
			func = (CustomFunction) funcCls.newInstance();
			return func;
		} catch (Exception ex) {ex.printStackTrace(); return null;}
	}
	
	static TreeMap functions = new TreeMap();
	
	static Class closureFuncClass;
	static Class evaluateFuncClass;
	static Class maxFuncClass;
	static Class minFuncClass;
	static Class sumFuncClass;
	static Class mapFuncClass;

	static {
		functions.put("closure", closureFuncClass == null ? closureFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.ClosureFunc") : closureFuncClass);
		functions.put("evaluate", evaluateFuncClass == null ? evaluateFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.EvaluateFunc") : evaluateFuncClass);
		functions.put("max", maxFuncClass == null ? maxFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.MaxFunc") : maxFuncClass);
		functions.put("min", minFuncClass == null ? minFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.MinFunc") : minFuncClass);
		functions.put("sum", sumFuncClass == null ? sumFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.SumFunc") : sumFuncClass);
		functions.put("map", mapFuncClass == null ? mapFuncClass = loadClass("com.novell.xpath.extensions.exslt.dyn.MapFunc") : mapFuncClass);
	}

	/**
	 * A missing class becomes a NoClassDefFoundError, an Error that the catch in getFunction would
	 * not stop and that aborts the static initializer.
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
