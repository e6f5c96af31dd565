package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class AndExpr extends BinExpr {
    public AndExpr (Expression e1, Expression e2) {
        super (e1,e2);
    }


    /**
     * Method <code>evaluate</code> will:-
     *  (1)evaluate e1 of the And Expression, if e1's value is false it returns, 
     *  else go to step 2
     *
     *  (2)evaluate e2 of the And Expression, if e2's value is false it returns 
     *  (false) , else return(true)
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        // Short-circuit: e2 is evaluated only when e1 is true, so any side effects of e2 on the
        // context are skipped when e1 is false.
        XPathObject value1 = getExpression1 (c);

        if (value1.getBoolean ()) {
            XPathObject value2 = getExpression2 (c);

            // The result is always one of the shared TRUE/FALSE constants, never a new object.
            return (value2.getBoolean ()) ? XPathBoolean.TRUE : XPathBoolean.FALSE;
        }

        return XPathBoolean.FALSE;
    }

}
