/*
 * Implements str:tokenize, splitting a string with StringTokenizer and wrapping each token in a
 * new token element created in the context node's document. The pattern is read as a set of single
 * delimiter characters, not a substring, and runs of delimiters produce no empty tokens.
 */
package com.novell.xpath.extensions.exslt.strings;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TokenizeFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()<1 || arguments.size()>2) {
			throw new EvaluationException("One or two arguments is required. Syntax [ node-set str:tokenize(string, string?) ]");
		}
		Node node = context.getContextNode();
		// A Document node has no owner document, so it is used directly.
		Document doc = (node.getNodeType()==Node.DOCUMENT_NODE) ? (Document)node : node.getOwnerDocument();
		
		String str = ((XPathObject)arguments.get(0)).getString();
		String pattern = null;
		if (arguments.size()==2) {
			pattern = ((XPathObject)arguments.get(1)).getString();
		}
		StringTokenizer parser;
		// With no pattern, StringTokenizer splits on space, tab, newline, carriage return and form
		// feed.
		if (pattern==null) {
		    parser = new StringTokenizer(str);
		} else {
		    // Each character of the pattern is a delimiter: "a, b;c" with ", ;" gives a, b and c.
		    // An empty pattern leaves a non-empty string as one token.
		    parser = new StringTokenizer(str, pattern);
		}
		NodeListImpl result = new NodeListImpl();
		// An empty string, or one made only of delimiters, yields an empty node list.
		while (parser.hasMoreTokens()) {
			Element el = doc.createElement("token");
			DomUtil.setText(el, parser.nextToken());
			result.add(el);
		}
		return new XPathNodeList(result);
	}

}
