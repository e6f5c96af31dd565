package com.novell.xpath.expr;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.axis.AxisWalker;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.TreeSet;

import org.w3c.dom.NodeList;

/**
 * UnionExpr represents a union of the two Expressions. 
 * This is an ordered set of nodes without duplicates. 
 */
public class UnionExpr implements Expression {
    Expression e1 = null;
    Expression e2 = null;
    int offset, length ;

    public UnionExpr(Expression e1, Expression e2) {
        this.e1= e1;
        this.e2= e2;
    }

    /**
     * Method <code>evaluate</code>
     * evaluates the two expressions and returns the (summing of the nodelists) 
     * of the two expressions.
     * (@see com.novell.xpath.Expression)
     */

    public XPathObject evaluate(Context c) throws EvaluationException {
        // The context position is saved so it can be restored after both operands have run.
        int cPosition = c.getContextPosition();
        // Pop and re-push reads the current node list while leaving the stack unchanged.
        NodeList list1, list = c.popNodeList();
        c.pushNodeList(list);
        XPathObject value1 = e1.evaluate(c);
        c.popNodeList();
        // Each operand starts from the same node list, so e2 does not see changes that e1 made to
        // the stack.
        c.pushNodeList(list);
        XPathObject value2 = e2.evaluate(c);
        c.popNodeList();
        c.pushNodeList(list);
        // The caller finds the stack and the position exactly as they were before the union.
        c.setContextPosition(cPosition);

        // The comparator both orders the result in forward order and drops nodes that compare
        // equal, so a node in both operands appears once.
        TreeSet nodes = new TreeSet(AxisWalker.FORWARD);

        NodeList l1 = value1.getNodeList();
        NodeList l2 = value2.getNodeList();

        for (int i = 0; i < l1.getLength(); i++) {
            nodes.add(l1.item(i));
        }
        // Nodes from e2 already added from e1 are ignored by the set.
        for (int i = 0; i < l2.getLength(); i++) {
            nodes.add(l2.item(i));
        }
        list1 = new NodeListImpl(nodes);
        return new XPathNodeList(list1);
    }
    
    public void setPosition(int line, int column) {
        this.offset=line;
        this.length=column;
    }

}
