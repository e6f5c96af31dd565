/*
 * Implements set:intersection: the nodes found in both node-set arguments, without duplicates and
 * sorted by AxisWalker.FORWARD.
 */
package com.novell.xpath.extensions.exslt.sets;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.axis.AxisWalker;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.NodeList;

public class IntersectionFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=2) {
			throw new EvaluationException("Two arguments is required. Syntax [ node-set set:intersection( node-set, node-set ) ]");
		}
		XPathObject arg1 = (XPathObject)arguments.get(0);
		XPathObject arg2 = (XPathObject)arguments.get(1);
		NodeList nodes1 = arg1.getNodeList();
		NodeList nodes2 = arg2.getNodeList();
		// result1 holds the first set for lookups and result collects the matches; both share the
		// comparator, so matching and ordering follow it.
		Set result1 = new TreeSet(AxisWalker.FORWARD);
		Set result = new TreeSet(AxisWalker.FORWARD);
		
		for (int i=0; i<nodes1.getLength(); i++) {
			result1.add(nodes1.item(i));
		}
		for (int i=0; i<nodes2.getLength(); i++) {
			// Removing from result1 tests membership and also keeps a node listed twice in the
			// second set from matching twice.
			if (result1.remove(nodes2.item(i))) {
				result.add(nodes2.item(i));
			}
		}
		return new XPathNodeList(new NodeListImpl(result));
	}

}
