/*
 * Implements set:leading: the nodes of the first list that come before the first node of the
 * second list. A marker absent from the first list, or an empty second list, gives an empty
 * result.
 */
package com.novell.xpath.extensions.exslt.sets;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LeadingFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=2) {
			throw new EvaluationException("Two arguments is required. Syntax [ node-set set:leading( node-set, node-set ) ]");
		}
		XPathObject arg1 = (XPathObject)arguments.get(0);
		XPathObject arg2 = (XPathObject)arguments.get(1);
		NodeList nodes1 = arg1.getNodeList();
		NodeList nodes2 = arg2.getNodeList();
		NodeListImpl result = null;
		// With an empty second list there is no marker, so an empty list is returned before
		// item(0) is read.
		if (nodes2.getLength()==0) {
			return XPathNodeList.EMPTY;
		}
		Node marker = nodes2.item(0);
		// The walk runs backward, so the marker found is its last occurrence; for [a, b, m, c]
		// with marker m the result is [a, b].
		for (int i=nodes1.getLength()-1; i>=0; i--) {
			if (result != null) {
				// Prepending at index 0 keeps the collected nodes in their original order.
				result.add(0, nodes1.item(i));
			} else if (marker == nodes1.item(i)) {
				result = new NodeListImpl();
			}
		}
		// A null result means the marker never appeared; a marker at index 0 gives an empty but
		// non-null list.
		if (result == null) {
			return XPathNodeList.EMPTY;
		}
		return new XPathNodeList(result);
	}

}
