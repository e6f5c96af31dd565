package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

/**
 * DivExpr is a floating point division of the operands 
 * (e1) div (e2).
 */
public class DivExpr extends BinExpr {
    /**
     * Division of the numeric values of both operands.
     */
    public DivExpr (Expression e1, Expression e2) {
        super (e1, e2);
    }
	    
    /**
     * Method <code>evaluate</code> will:
     * <ol>
     *   <li>
     *      (1) get XPathObject v1 for expression 1.<br>
     *      (2) get XPathObject v2 for expression 2.<br>
     *      (3) getNumber of v1 and getNumber of v2.<br>
     *      (4) compute the float division of v1 div v2.<br>
     *      (5) return the value (as a XPathNumber object)<br>  
     *          of the division of the two operands (e1 div e2).
     *   </li>
     * </ol>
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        // Both operands are always evaluated, even when the divisor turns out to be zero.
        XPathObject value1 = getExpression1 (c);
        XPathObject value2 = getExpression2 (c);

        // With floating-point numbers, a zero divisor gives infinity or NaN rather than an
        // exception.
        return new XPathNumber (value1.getNumber () / value2.getNumber ());
    } 
    
}
