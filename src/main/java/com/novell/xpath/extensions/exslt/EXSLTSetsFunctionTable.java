/*
 * Maps the six EXSLT set function names to implementation classes and returns a new object for
 * each lookup. The static block loads each class once into the shared TreeMap when the class is
 * initialized; getFunction only reads that map, and a class that cannot be found aborts
 * initialization of the whole table.
 */
package com.novell.xpath.extensions.exslt;

import com.novell.xpath.CustomFunction;
import com.novell.xpath.CustomFunctionTable;

import java.util.TreeMap;

public class EXSLTSetsFunctionTable implements CustomFunctionTable 
{
	public static final String NAMESPACE = "http://exslt.org/sets";
	
	/**
	 * Null means either an unregistered name or an Exception during lookup or construction, which
	 * is printed; callers cannot tell the two apart.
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
	
	static Class differenceFuncClass;
	static Class distinctFuncClass;
	static Class hasSameNodeFuncClass;
	static Class intersectionFuncClass;
	static Class leadingFuncClass;
	static Class trailingFuncClass;

	static {
		functions.put("difference", differenceFuncClass == null ? differenceFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.DifferenceFunc") : differenceFuncClass);
		functions.put("distinct", distinctFuncClass == null ? distinctFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.DistinctFunc") : distinctFuncClass);
		// The key keeps its hyphens, so only the exact string has-same-node matches.
		functions.put("has-same-node", hasSameNodeFuncClass == null ? hasSameNodeFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.HasSameNodeFunc") : hasSameNodeFuncClass);
		functions.put("intersection", intersectionFuncClass == null ? intersectionFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.IntersectionFunc") : intersectionFuncClass);
		functions.put("leading", leadingFuncClass == null ? leadingFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.LeadingFunc") : leadingFuncClass);
		functions.put("trailing", trailingFuncClass == null ? trailingFuncClass = loadClass("com.novell.xpath.extensions.exslt.sets.TrailingFunc") : trailingFuncClass);
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, which escapes the static initializer
	 * untouched.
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
