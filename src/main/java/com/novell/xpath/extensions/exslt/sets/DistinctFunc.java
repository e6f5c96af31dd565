/*
 * Implements set:distinct, keeping the first node for each distinct string value, in input order.
 * For nodes whose values are a, b, a, the result holds the first two nodes.
 */
package com.novell.xpath.extensions.exslt.sets;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.NodeList;

public class DistinctFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=1) {
			throw new EvaluationException("One arguments is required. Syntax [ node-set set:distinct( node-set ) ]");
		}
		XPathObject arg = (XPathObject)arguments.get(0);
		NodeList nodes = arg.getNodeList();
		Set vals = new HashSet();
		NodeListImpl nl = new NodeListImpl();
		for (int i=0;i<nodes.getLength();i++) {
			String value = XPathNodeList.getString(nodes.item(i));
			// HashSet.add returns false for a string already seen, so each later node with that
			// value is skipped.
			if (vals.add(value)) {
				nl.add(nodes.item(i));
			}
		}
		return new XPathNodeList(nl);
	}
}
