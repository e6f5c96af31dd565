/*
 * Equality test used by RelationExpr, which calls compare on both operands or on one wrapped node
 * at a time.
 */
package com.novell.xpath.expr;

import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class EqExpr extends RelationExpr {
    public EqExpr (Expression e1, Expression e2) {
        super (e1,e2);     
    }
	   
    public boolean compare (XPathObject o1, XPathObject o2) {
        return o1.equals (o2);
    }
}
