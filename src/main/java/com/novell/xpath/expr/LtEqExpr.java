package com.novell.xpath.expr;

import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class LtEqExpr  extends RelationExpr{
    Expression e1 = null;
    Expression e2 = null;

    public LtEqExpr (Expression expr1, Expression expr2) {
        super (expr1,expr2);
    }

    /** 
     * Returns true when o1.compareTo(o2) is zero or positive, false otherwise.
     *
     * @param o1 
     * @param o2 
     * @return 
     */
    public boolean compare (XPathObject o1, XPathObject o2) {
        // The result depends on the sign convention of XPathObject.compareTo.
        return o1.compareTo (o2) >= 0;
    }
}
