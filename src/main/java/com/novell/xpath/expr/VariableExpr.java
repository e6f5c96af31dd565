/*
 * Resolves a variable reference each time it is evaluated by looking its name up in the context.
 * An unbound name fails, and a value that is not an XPathObject is turned into a string.
 */
package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class VariableExpr implements Expression {
    String variableName;
    int offset, length ;
    
    public VariableExpr (String variable) {
        this.variableName=variable;
    }

    public XPathObject evaluate (Context context) throws EvaluationException {
        Object value=context.getVariable(variableName);
        if (value == null) {
            // A null lookup is treated as an unbound name, and the error carries the position
            // stored by setPosition.
            throw new EvaluationException("Not a valid variable identifier", null, offset, length);
        }
        if (value instanceof XPathObject) {
            return (XPathObject) value;
        } else
            return new XPathString(value.toString());
    }

    public void setPosition(int columnNumber, int offset) {
        this.offset=columnNumber;
        this.length=offset;
    }

}
