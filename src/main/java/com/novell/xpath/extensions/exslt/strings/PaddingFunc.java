/*
 * Implements str:padding, repeating a string, a single space by default, to a given length and
 * cutting the last copy short.
 */
package com.novell.xpath.extensions.exslt.strings;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

public class PaddingFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()<1 || arguments.size()>2) {
			throw new EvaluationException("Onr or two arguments is required. Syntax [ string str:padding( number, string ) ]");
		}
		// The cast truncates toward zero, so 3.9 becomes 3 and NaN becomes 0.
		int length  = (int)((XPathObject)arguments.get(0)).getNumber();
		String value = " ";
		if (arguments.size()==2) {
			value = ((XPathObject)arguments.get(1)).getString();
		}
		StringBuffer buf = new StringBuffer();
		// Whole copies are appended until the length is reached; an empty value skips the loop, so
		// the result is empty.
		while(value.length()>0 && buf.length()<length) {
			buf.append(value);
		}
		// Trims overshoot: length 5 with "ab" builds "ababab" and returns "ababa"; max(0, ...)
		// turns a negative length into the empty string.
		return new XPathString(buf.toString().substring(0, Math.max(0, Math.min(length, buf.length()))));
	}

}
