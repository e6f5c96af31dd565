package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

/**
 * Base for two-operand expressions; subclasses decide how the two evaluated operands combine.
 */
abstract public class BinExpr implements Expression {
    Expression e1 = null;
    Expression e2 = null;
    int offset, length ;

    /**
     * The first argument is stored in offset and the second in length.
     */
    public void setPosition(int columnNumber, int offset) {
        this.offset = columnNumber;
        this.length = offset;
    }

    public BinExpr (Expression expr1, Expression expr2) {
        e1=expr1;
        e2=expr2;
    }

    /**
     * Method getExpression1 will:-
     *  (1)pushnodelist that are specified by the axis within the predicates of 
     *  a location step
     *  (2)evaluate the expression object corresponding to e1 of the BinExpr object.
     *  (3)pop the nodelist from the stack, returning the e1 expression object 
     *  evaluated.
     *
     * @param c
     * @return 
     * @exception EvaluationException
     */
    public XPathObject getExpression1 (Context c) throws EvaluationException {
        // Each operand is evaluated between a push and a pop, so the node-list stack is back to
        // its prior depth when evaluate returns normally.
        c.pushNodeList ();

        // e1 is always evaluated before e2 in every subclass shown, so side effects on the context
        // happen in that order.
        XPathObject o = e1.evaluate (c);

        c.popNodeList ();

        return o;
    }


    /**
     * Method getExpression2 will:-
     *  (1)Push the nodelist that is specified by the axis within the predicates 
     *  of a location step
     *  (2)Evaluate the expression object corresponding to the e2 of the BinExpr 
     *  object.
     *  (3)Pop the nodeList from the stack, within the predicates,returning the 
     *  e2 expression object evaluated.
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject getExpression2 (Context c) throws EvaluationException {
        c.pushNodeList ();

        XPathObject o = e2.evaluate (c);

        c.popNodeList ();

        return o;
    }

    /**
     * <code>getExpression1</code> method returns the Expression
     *
     * @return 
     */
    public Expression getExpression1 () {
        return e1;
    }

    /**
     * <code>setExpression1</code> Sets the first Expression to be compared.
     *
     * @param e 
     */
    public void setExpression1 (Expression e) {
        // Replaces the operand for later evaluations; nothing already evaluated is affected.
        e1 = e;
    }

    /**
     * <code>getExpression2</code> returns expression to be compared 
     *
     * @return 
     */
    public Expression getExpression2 () {
        return e2;
    }
    
    /**
     * <code>setExpression2</code>sets the second Expression to be compared
     *
     * @param e 
     */
    public void setExpression2 (Expression e) {
        e2 = e;
    }
}
