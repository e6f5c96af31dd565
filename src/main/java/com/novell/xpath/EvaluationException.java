/*
 * A CompilerException raised during evaluation, whose expression text and position can be set
 * after it is created; -1 marks an unknown offset and length.
 */
package com.novell.xpath;

public class EvaluationException extends CompilerException {
    public EvaluationException(String msg) {
        super(msg, null, -1, -1);
    }

    public EvaluationException(String msg, String expr, int offset, int length) {
        super(msg, expr, offset, length);
    }

    public void setPosition(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public void setExpression(String expr) {
        this.expression = expr;
    }
}
