package com.novell.xpath.extensions.exslt.strings;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.net.URLDecoder;
import java.util.List;

/**
 * Implements str:decode-uri.
 */
public class DecodeURIFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=1) {
			throw new EvaluationException("One arguments is required. Syntax [ string str:decode-uri( string ) ]");
		}
		String str = ((XPathObject)arguments.get(0)).getString();
		// The one-argument URLDecoder.decode uses the platform default charset. A literal '+' is
		// escaped first so it is kept, and a malformed % sequence becomes an EvaluationException.
		try {
			return new XPathString(URLDecoder.decode(str.replace("+", "%2B")));
		} catch (IllegalArgumentException e) {
			throw new EvaluationException("Malformed escape sequence in argument of str:decode-uri: " + e.getMessage());
		}
	}
}
