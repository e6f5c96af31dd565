package com.novell.xpath.axis;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class PredicateTest implements Expression {

	Expression predicateExpression;
	public PredicateTest next;

	public PredicateTest(Expression pred) {
		predicateExpression = pred;
	}
	
	public void setPosition(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}
	
	/**
	 * Predicates on one step form a chain through next. AxisWalker.setPredicate reads that chain
	 * into a list.
	 */
	public void setNextExpression(PredicateTest ex) {
		next = ex;
	}
	public PredicateTest getNextExpression() {
		return next;
	}

	
	/**
	 * Context positions are 0-based, so a numeric result of 2 keeps only the node at position 1. Any
	 * other result is converted to a boolean that keeps or drops the node regardless of position.
	 */
	public XPathObject evaluate(Context context) throws EvaluationException {
		context.pushNodeList();
		XPathObject result = predicateExpression.evaluate(context);
		context.popNodeList();
		// boolean, string or node-set result
		if (result.getType() != XPathObject.NUMBER) {
			if (result.getBoolean()) 
				return XPathBoolean.TRUE;
			else
				return XPathBoolean.FALSE;
		}
		// a number is compared with the 1-based position
		if (result.getNumber() == context.getContextPosition()+1)
			return XPathBoolean.TRUE;
		else
			return XPathBoolean.FALSE;
	}
	int offset, length;
	
}
