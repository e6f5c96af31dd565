package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * child axis.
 */
public class ChildAxis extends AxisWalker {

	public ChildAxis() {
	}

	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
		// Attributes have no children on this axis, although DOM gives them text children.
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)
			return;
		for (Node child = contextNode.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (acceptNodeTest(child))
				currentSet.add(child);
		}
	}

	public boolean isForwardAxes() {
		return true;
	}
}
