/*
 * Adds the parent of the context node if it passes the node test: the owner element for an
 * attribute, otherwise the DOM parent, so a document contributes nothing.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class ParentAxis extends AxisWalker {
    
	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
        // DOM gives attributes no parent node.
        if (contextNode.getNodeType()==Node.ATTRIBUTE_NODE) {
            Node parent = ((Attr)contextNode).getOwnerElement();
            if (acceptNodeTest(parent))
                currentSet.add(parent);
        } else
            if (contextNode.getParentNode() != null && acceptNodeTest(contextNode.getParentNode()))
                currentSet.add(contextNode.getParentNode());     
    }

    
    public boolean isForwardAxes() {
    	return true;
    }
}
