/*
 * Wraps a root expression with its source xpath text and hands evaluation straight to it. Any
 * EvaluationException thrown during evaluation is tagged with that xpath text before it is thrown
 * on to the caller.
 */
package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class BaseExpr implements Expression {
    Expression startExpression = null;
    String xpath;

    public BaseExpr (Expression e, String xpath) {
        startExpression = e;
        this.xpath = xpath;
    }

    /**
     * Evaluates the start expression, attaching the xpath string to any
     * EvaluationException before rethrowing it.
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        try {
            return startExpression.evaluate (c);
        } catch (EvaluationException ex) {
            // The same exception object is rethrown after tagging, so the details it already holds
            // are kept.
            ex.setExpression (xpath);
            throw ex;
        }
    }
    
    public void setPosition(int columnNumber, int offset) {}

    public String getExpressionString() {
        return xpath;
    }
    
}
