/*
 * Adds the siblings before the context node, nearest first, and marks the axis as reverse so its
 * set sorts against document order.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * preceding-sibling axis.
 */
public class PrecedingSiblingAxis extends AxisWalker {

    public void walk(Node contextNode, Collection currentSet) throws EvaluationException
    {
        contextNode = contextNode.getPreviousSibling();
        if (contextNode == null)
            return;
        // An attribute has no siblings in DOM, so nothing is added for it.
        while (contextNode != null) {
            if (acceptNodeTest(contextNode))
            	currentSet.add(contextNode);
            contextNode = contextNode.getPreviousSibling();
        }
        return;
    }
    
	public boolean isForwardAxes() {
		return false;
	}

}
