/*
 * Implements str:encode-uri by passing the string argument to URLEncoder.encode.
 */
package com.novell.xpath.extensions.exslt.strings;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.net.URLEncoder;
import java.util.List;

public class EncodeURIFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=1) {
			throw new EvaluationException("One arguments is required. Syntax [ string str:encode-uri( string ) ]");
		}
		String str = ((XPathObject)arguments.get(0)).getString();
		// The one-argument URLEncoder.encode uses the platform default charset and form-encoding
		// rules, so a space becomes '+'.
		return new XPathString(URLEncoder.encode(str));
	}

}
