/*
 * Maps the seven EXSLT string function names to implementation classes and creates a fresh
 * function object on every lookup. Loading happens once in the static block, which fills the
 * shared TreeMap through loadClass; getFunction afterwards only reads it. Because a missing class
 * throws an Error during initialization, the table either holds all seven entries or cannot be
 * used at all.
 */
package com.novell.xpath.extensions.exslt;

import com.novell.xpath.CustomFunction;
import com.novell.xpath.CustomFunctionTable;

import java.util.TreeMap;

public class EXSLTStringFunctionTable implements CustomFunctionTable 
{
	public static final String NAMESPACE = "http://exslt.org/strings";
	
	/**
	 * A name absent from the map gives null, as does any Exception from lookup or from the
	 * no-argument construction, for example a null name; the trace is printed before returning.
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
	
	/**
	 * Holds names in their exact case and hyphenation, so decode-uri matches but decodeURI does
	 * not.
	 */
	static TreeMap functions = new TreeMap();
	
	/**
	 * Each holder is null when the static block runs, so every conditional there calls loadClass
	 * and keeps the result here.
	 */
	static Class alignFuncClass;
	static Class concatFuncClass;
	static Class decodeURIFuncClass;
	static Class encodeURIFuncClass;
	static Class paddingFuncClass;
	static Class splitFuncClass;
	static Class tokenizeFuncClass;

	static {
		functions.put("align", alignFuncClass == null ? alignFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.AlignFunc") : alignFuncClass);
		functions.put("concat", concatFuncClass == null ? concatFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.ConcatFunc") : concatFuncClass);
		functions.put("decode-uri", decodeURIFuncClass == null ? decodeURIFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.DecodeURIFunc") : decodeURIFuncClass);
		functions.put("encode-uri", encodeURIFuncClass == null ? encodeURIFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.EncodeURIFunc") : encodeURIFuncClass);
		functions.put("padding", paddingFuncClass == null ? paddingFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.PaddingFunc") : paddingFuncClass);
		functions.put("split", splitFuncClass == null ? splitFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.SplitFunc") : splitFuncClass);
		functions.put("tokenize", tokenizeFuncClass == null ? tokenizeFuncClass = loadClass("com.novell.xpath.extensions.exslt.strings.TokenizeFunc") : tokenizeFuncClass);
	}

	/**
	 * A ClassNotFoundException is rethrown as NoClassDefFoundError, which getFunction's catch of
	 * Exception would not intercept.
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
