/*
 * Implements str:align, placing a string over a padding string and returning a result exactly as
 * long as the padding. The optional third argument picks right or center alignment; a missing or
 * other value aligns left.
 */
package com.novell.xpath.extensions.exslt.strings;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

public class AlignFunc  implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()<2 || arguments.size()>3) {
			throw new EvaluationException("Two or three arguments is required. Syntax [ string str:align( string, string, string? ) ]");
		}
		String str = ((XPathObject)arguments.get(0)).getString();
		String padding = ((XPathObject)arguments.get(1)).getString();
		String align = null;
		if (arguments.size()==3) {
			align = ((XPathObject)arguments.get(2)).getString();
		}
		
		// A string longer than the padding is cut to the padding's length whatever the alignment,
		// so later branches may assume str fits.
		if (str.length()>padding.length()) {
			return new XPathString(str.substring(0,padding.length()));
		} else if ("right".equals(align)) {
			// Right alignment keeps the leading padding characters; padding "....." with "ab"
			// gives "...ab".
			return new XPathString(padding.substring(0,padding.length()-str.length())+str);
		} else if ("center".equals(align)) {
			// i is the free space; the extra odd character goes to the left: padding length 7 with
			// "ab" gives i=5, d=2, d1=3, so three padding characters, then "ab", then the last
			// two.
			int i = padding.length() - str.length();
			int d = i/2;
			int d1 = i - d;
			return new XPathString(padding.substring(0,d1)+str+padding.substring(padding.length()-d,padding.length()));
		} else {
			// Left alignment overwrites the start of the padding; padding "-----" with "ab" gives
			// "ab---".
			return new XPathString(str+padding.substring(str.length(),padding.length()));
		}
	}

}
