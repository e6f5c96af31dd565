package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class OrExpr extends BinExpr {

    public OrExpr (Expression e1, Expression e2) {
        super (e1,e2);
    }
    /**
     * Method evaluate will:-
     * <ol>
     *  <li>
     *      (1)evaluate e1 of the Or Expression, if e1's value is (false)
     *      go onto 
     *          step2 else return.
     *      <li>
     *      (2)evaluate e2 of the Or Expression, if e2's value is false
     *      return(false) ,else return(true)
     * </ol>
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        XPathObject value1 = getExpression1 (c);

        // Short-circuit: e2 is evaluated only when e1 is false, so once e1 is true, e2's side
        // effects on the context never happen.
        if (!value1.getBoolean ()) {
            XPathObject value2 = getExpression2 (c);

            return (value2.getBoolean ()) ? XPathBoolean.TRUE : XPathBoolean.FALSE;
        }

        // Returns the shared TRUE constant without evaluating e2.
        return XPathBoolean.TRUE;
    } 
}
