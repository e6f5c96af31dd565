package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

/**
 * ModExpr is a modulus operation on the two operands.
 */
public class ModExpr extends BinExpr {
    public ModExpr(Expression e1, Expression e2) {
        super (e1,e2);
    }


    /**
     * method <code>evaluate</code> will:-
     *  (1) get XPathObject v1 for expression 1.
     *  (2) get XPathObject v2 for expression 2.
     *  (3) getNumber of v1 and getNumber of v2.
     *  (4) compute the modulo of the operation (v1 mod v2).
     *  (5) return the value(as a XPathNumber object) of the modulo operation of 
     *      the two operands(e1 mod e2).
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate(Context c) throws EvaluationException {
        XPathObject value1 = getExpression1(c);
        // Both operands are always evaluated, left one first.
        XPathObject value2 = getExpression2(c);

        // Java's % keeps the sign of the dividend: -5 mod 2 gives -1, and 5 mod -2 gives 1.
        return new XPathNumber(value1.getNumber() % value2.getNumber());
    } 
}
