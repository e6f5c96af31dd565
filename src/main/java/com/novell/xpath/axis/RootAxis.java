/*
 * Yields the document that contains the context node when it passes the node test; several context
 * nodes collapse to that one node in the sorted set.
 */
package com.novell.xpath.axis;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * The axis may be only one node. 
 */
public class RootAxis extends AxisWalker {
	
	public void walk(Node contextNode, Collection currentSet)
	throws EvaluationException {
        contextNode = DomUtil.getDocument(contextNode);
        if (acceptNodeTest(contextNode))
        	currentSet.add(contextNode);
	}

	public boolean isForwardAxes() {
		return true;
	}

}
