/*
 * Adds the siblings after the context node, nearest first, which is document order.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * following-sibling.
 */
public class FollowingSiblingAxis extends AxisWalker {

	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
		contextNode = contextNode.getNextSibling();
		if (contextNode == null)
			return;

		// Attributes have no siblings in DOM, so they yield nothing.
		while (contextNode!=null) {
			if (acceptNodeTest(contextNode))
				currentSet.add(contextNode);
			contextNode = contextNode.getNextSibling();
		}
	}

	
	public boolean isForwardAxes() {
		return true;
	}

}
