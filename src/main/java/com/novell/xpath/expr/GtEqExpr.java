/*
 * Relation for RelationExpr that holds when o1.compareTo(o2) is zero or negative; a result of -1
 * gives true.
 */
package com.novell.xpath.expr;

import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class GtEqExpr extends RelationExpr {
    public GtEqExpr (Expression e1, Expression e2) {
        super (e1, e2);
    }
	    
    public boolean compare (XPathObject o1, XPathObject o2) {
        return o1.compareTo (o2) <= 0;
    }
}
