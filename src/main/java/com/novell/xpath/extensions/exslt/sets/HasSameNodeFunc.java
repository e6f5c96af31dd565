/*
 * Implements set:has-same-node, returning true when some node appears in both node-sets and false
 * otherwise, including when either set is empty.
 */
package com.novell.xpath.extensions.exslt.sets;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HasSameNodeFunc implements CustomFunction {

	public XPathObject execute(Context context, List arguments)
			throws EvaluationException {
		if (arguments.size()!=2) {
			throw new EvaluationException("Two arguments is required. Syntax [ node-set set:has-same-node( node-set, node-set ) ]");
		}
		XPathObject arg1 = (XPathObject)arguments.get(0);
		XPathObject arg2 = (XPathObject)arguments.get(1);
		NodeList nodes1 = arg1.getNodeList();
		NodeList nodes2 = arg2.getNodeList();
		// The nested scan costs up to length1 times length2 comparisons and stops at the first
		// match.
		for (int i=0; i<nodes1.getLength(); i++) {
			Node node = nodes1.item(i);
			for (int j=0; j<nodes2.getLength();j++) {
				// This tests identity, so two distinct nodes with equal content do not match.
				if (node == nodes2.item(j)) {
					return XPathBoolean.TRUE;
				}
			}
		}
		return XPathBoolean.FALSE;
	}

}
