package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.NodeList;

abstract public class RelationExpr  extends BinExpr {
    public RelationExpr (Expression e1, Expression e2) {
        super (e1,e2);   
    }

    /**
     *
     *
     * Method <code>evaluate</code> will:-
     * <ol>
     *  <li>
     *       <ul>
     *          <li>get XPathObject o1 for operand1.</li>
     *          <li>get XPathObject o2 for operand2.</li>
     *          <li>if an operand is a node-set, report its node list as 
     *              selected to the context </li>
     *          <li>compare relation between o1 and o2 using a compare method 
     *              provided by subclass .</li>
     *          <li>returns (true) if the relation exists between o1 and o2 and 
     *              return(false) otherwise
     *      </ul>
     *  </li>
     * </ol>
     *
     * @param c 
     * @return 
     * @exception EvaluationException 
     */
    public XPathObject evaluate (Context c) throws EvaluationException {
        // Unlike And/Or, both operands are always evaluated; there is no short-circuit.
        XPathObject o1 = getExpression1 (c);
        XPathObject o2 = getExpression2 (c);

        if (o1.getType () == XPathObject.NODELIST) {
            c.fireSelectedNodeList (o1.getNodeList ());
        }

        if (o2.getType () == XPathObject.NODELIST) {
            c.fireSelectedNodeList (o2.getNodeList ());
        }

        // A node-set against a number or string holds when it holds for any of its nodes.
        if ((o1.getType () == XPathObject.NODELIST) != (o2.getType () == XPathObject.NODELIST) && o1.getType () != XPathObject.BOOLEAN && o2.getType () != XPathObject.BOOLEAN) {
            NodeList list = (o1.getType () == XPathObject.NODELIST ? o1 : o2).getNodeList ();
            for (int i = 0; i < list.getLength (); i++) {
                XPathObject node = new XPathNodeList (new NodeListImpl.SingleNodeList (list.item (i)));
                if (o1.getType () == XPathObject.NODELIST ? compare (node, o2) : compare (o1, node)) {
                    return XPathBoolean.TRUE;
                }
            }
            return XPathBoolean.FALSE;
        }

        // Subclasses supply only compare; the shared TRUE/FALSE constants are returned.
        if (compare (o1,o2)) {
            return XPathBoolean.TRUE;
        } else {
            return XPathBoolean.FALSE;
        }
    }

    /**
     *
     *
     * method compare will:-
     *  (1) compares o1 relation o2
     *
     * @param o1 
     * @param o2 
     * @return 
     */
    abstract public boolean compare (XPathObject o1, XPathObject o2);
}
