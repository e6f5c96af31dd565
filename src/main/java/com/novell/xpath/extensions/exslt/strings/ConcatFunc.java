/*
 * Implements str:concat, joining the string values of all nodes in the node-set argument, in list
 * order, into one string.
 */
package com.novell.xpath.extensions.exslt.strings;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

import org.w3c.dom.NodeList;

public class ConcatFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=1) {
			throw new EvaluationException("One arguments is required. Syntax [ string str:concat( node-set ) ]");
		}
		XPathObject arg = (XPathObject)arguments.get(0);
		NodeList nodes = arg.getNodeList();
		StringBuffer buf = new StringBuffer();
		// An empty node-set skips the loop and yields the empty string.
		for (int i=0;i<nodes.getLength();i++) {
			buf.append(XPathNodeList.getString(nodes.item(i)));
		}
		return new XPathString(buf.toString());
	}
}
