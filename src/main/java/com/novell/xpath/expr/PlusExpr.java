package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

/**
 * PlusExpr is an addition of the operands (e1 + e2).
 * (@see com.novell.xpath.expr.BinExpr).
 */
public class PlusExpr extends BinExpr {
    public PlusExpr (Expression e1, Expression e2) {
        super (e1,e2);
    }

    /**
     * Method <code>evaluate</code> will:
     * <ol>
     *  <li>
     *   (1) get XPathObject v1 for expression 1.<br>
     *   (2) get XPathObject v2 for expression 2.<br>
     *   (3) getNumber of v1 and getNumber of v2.<br>
     *   (4) compute the addition of the operations (v1 + v2).<br>
     *   (5) return the value(as a XPathNumber object) of the <br>
     *       addition of the two operands(e1 + e2).
     * </ol>
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        XPathObject value1 = getExpression1 (c);
        // Both operands are always evaluated, left one first.
        XPathObject value2 = getExpression2 (c);

        // Strings that are not numbers convert to NaN here, making the sum NaN.
        return new XPathNumber (value1.getNumber () + value2.getNumber ());
    } 
}
