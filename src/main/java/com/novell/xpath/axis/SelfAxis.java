/*
 * Yields the context node itself if it passes the node test; as a forward axis, its set sorts in
 * document order.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Self axis.
 * 
 */
public class SelfAxis extends AxisWalker {

	public SelfAxis() {
	}

	public void walk(Node contextNode, Collection currentSet) throws EvaluationException
	{
		if (acceptNodeTest(contextNode))
			currentSet.add(contextNode);
	}

	public boolean isForwardAxes() {
		return true;
	}
	
}
