package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class MinusExpr extends BinExpr {
    public MinusExpr (Expression e1, Expression e2) {
        super (e1, e2);
    }


    /**
     * method evaluate will:-
     * <ol>
     *  <li>
     * <OL> 
     * <li>get XPathObject ov1 for expression 1
     * <li>get XPathObject ov2 for expression 2
     * <li>getNumber of ov1 and getNumber of ov2
     *</OL>
     * <li> 3. compute the subtraction of ov1 - ov2
     * <li> 4. return the value(as a XPathNumber object) of the subtraction
     *  of the two operands(e1 subtract e2).
     * </ol>
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        XPathObject value1 = getExpression1 (c);
        // Both operands are always evaluated, left one first.
        XPathObject value2 = getExpression2 (c);

        // The order matters: for example, 5 - 3 gives 2, not -2.
        return new XPathNumber (value1.getNumber () - value2.getNumber ());
    }
}
