/*
 * Treats a primary expression as a step. The node-set result for each context position becomes
 * that position's nodes, which are filtered by predicates and merged into a document-ordered set.
 */
package com.novell.xpath.axis;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * primary-expression
 */
public class PrimaryExprAxis extends AxisWalker {
	Expression expression;
	
	public PrimaryExprAxis(Expression expression)
	{
		this.expression = expression;
	}

	/**
	 * Replaces the inherited walk loop, so walk is not used here.
	 */
	public void doWalk(Context context, int start, int end, Set axisSet) throws EvaluationException {
		
		for(int i=start;i<end;i++) {
			// A fresh list per position keeps predicate positions in the expression's own list
			// order.
			LinkedList steps = new LinkedList();
			context.setContextPosition(i);
			XPathObject result = expression.evaluate(context);
			// only a node-set result contributes nodes
			if (result.getType()==XPathObject.NODELIST) {
				NodeList list = result.getNodeList();
				for(int j=0;j<list.getLength();j++)
					steps.add(list.item(j));
			}
			filterPredicates(context,steps);	
			axisSet.addAll(steps);
		}
	}
	

	public void walk(Node contextNode,Collection currentSet) throws EvaluationException
	{
	}
	
	public boolean isForwardAxes() {
		return true;
	}
	
}
