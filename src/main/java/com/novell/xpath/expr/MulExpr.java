package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class MulExpr extends BinExpr {
    public MulExpr (Expression e1, Expression e2) {
        super (e1,e2); 
    }

    /**
     *
     * method <code>evaluate</code> will: 
     * <ol>
     *  <li>
     *      get XPathObject v1 for expression 1.
     *      <li>get XPathObject v2 for expression 2
     *      <li>getNumber of v1 and getNumber of v2
     *      <li>compute the multiplication of (v1 * v2).
     *      <li>return the value(as a XPathNumber object) of the 
     *          multiplication of the two operands(e1 mult e2).
     *  </ol>
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        XPathObject value1 = getExpression1 (c);
        // Both operands are always evaluated, left one first.
        XPathObject value2 = getExpression2 (c);

        // Multiplication by a value that converts to NaN makes the whole result NaN.
        return new XPathNumber (value1.getNumber () * value2.getNumber ());
    }
}
