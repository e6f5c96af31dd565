/*
 * Implements set:difference: the nodes of the first node-set that are not in the second. Both
 * arguments must be node lists; if either is not, an empty node list comes back instead of an
 * error, while a wrong argument count throws EvaluationException.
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

public class DifferenceFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=2) {
			throw new EvaluationException("Two arguments is required. Syntax [ node-set set:difference( node-set, node-set ) ]");
		}
		XPathObject arg1 = (XPathObject)arguments.get(0);
		XPathObject arg2 = (XPathObject)arguments.get(1);
		if ( arg1.getType() != XPathObject.NODELIST || arg2.getType() != XPathObject.NODELIST ) {
			return XPathNodeList.EMPTY;
		}
		// The TreeSet sorts by AxisWalker.FORWARD and drops duplicates, so the result comes out in
		// that comparator's order, not the order of the first list.
		Set nodes = new TreeSet(AxisWalker.FORWARD);
		NodeList nodes1 = arg1.getNodeList();
		NodeList nodes2 = arg2.getNodeList();
		
		for (int i=0; i<nodes1.getLength(); i++) {
			nodes.add(nodes1.item(i));
		}
		// Removal matches through the same comparator, so any node it reports equal to one already
		// held is taken out, and nodes missing from the set are ignored.
		for (int i=0; i<nodes2.getLength(); i++) {
			nodes.remove(nodes2.item(i));
		}
		
		return new XPathNodeList(new NodeListImpl(nodes));
	}

}
