/*
 * Implements str:split, turning a string into a node list of new token elements, each holding one
 * piece as text. The elements are created in the context node's document. An empty or missing
 * pattern splits into single characters; otherwise the string is cut at each exact occurrence of
 * the pattern.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SplitFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()<1 || arguments.size()>2) {
			throw new EvaluationException("One or two arguments is required. Syntax [ node-set str:split(string, string?) ]");
		}
		Node node = context.getContextNode();
		// A Document node has no owner document, so it is used directly.
		Document doc = (node.getNodeType()==Node.DOCUMENT_NODE) ? (Document)node : node.getOwnerDocument();
		
		String str = ((XPathObject)arguments.get(0)).getString();
		String pattern = "";
		if (arguments.size()==2) {
			pattern = ((XPathObject)arguments.get(1)).getString();
		}
		NodeListImpl result = new NodeListImpl();
		
		// One token per character; an empty input string gives no tokens at all.
		if ("".equals(pattern)) {
			for (int i=0; i<str.length(); i++) {
				Element el = doc.createElement("token");
				DomUtil.setText(el, String.valueOf(str.charAt(i)));
				result.add(el);
			}
		} else {
			int i;
			String value;
			
			// The do-while always emits at least one token, so an empty input gives one empty
			// token.
			do {
				// Adjacent or trailing separators give empty tokens: "a,,b" split on "," gives
				// "a", "", "b", and "a," gives "a", "".
				i = str.indexOf(pattern);
				if (i!=-1) {
					value = str.substring(0,i);
					str = str.substring(i+pattern.length());
				} else {
					// Once no separator remains, the rest of the string becomes the final token
					// and i=-1 ends the loop.
					value = str;
				}
				Element el = doc.createElement("token");
				DomUtil.setText(el, value);
				result.add(el);
			} while (i!=-1);
		}
		return new XPathNodeList(result);
	}

}
