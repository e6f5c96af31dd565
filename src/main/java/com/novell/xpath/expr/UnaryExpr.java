/*
 * Leaf expression holding a fixed XPathObject that every evaluate call returns unchanged, whatever
 * the context, so all evaluations share one instance.
 */
package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

public class UnaryExpr implements Expression {
    XPathObject value;
    int offset, length ;

    public UnaryExpr (XPathObject value) {
        this.value = value;
    }

    public XPathObject evaluate (Context context) throws EvaluationException {
        return value;
    }

    public XPathObject getValue() {
        return value;
    }
    
    /**
     * The column goes into offset and the second argument into length.
     */
    public void setPosition(int columnNumber, int offset) {
        this.offset=columnNumber;
        this.length=offset;
    }

}
