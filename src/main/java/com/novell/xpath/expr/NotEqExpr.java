package com.novell.xpath.expr;

import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class NotEqExpr  extends RelationExpr{
    public NotEqExpr (Expression e1, Expression e2) {
        super (e1,e2);
    }

    /**
     *
     *
     * Method <code>compare</code> will:-
     * <ol>
     *   <li>Compares o1 !equals o2, returning (true) if the two expressions are 
     *   not equal, else returns false</li>
     * </ol>
     * @param o1 
     * @param o2 
     * @return 
     */
    public boolean compare(XPathObject o1, XPathObject o2) {
        // Always the exact negation of EqExpr for the same pair, so exactly one of = and != holds.
        return !o1.equals(o2);
    }
}
