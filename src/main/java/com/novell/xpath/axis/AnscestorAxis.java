/*
 * Collects the ancestors of a context node by climbing parent nodes, using the owner element above
 * an attribute, and can include the node itself. Matches are added nearest first, and the axis
 * reports itself as reverse.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class AnscestorAxis extends AxisWalker {
    boolean self;

	public AnscestorAxis(boolean self) {
        this.self = self;
    }
	
	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
	    // Attributes are excluded here because DOM gives them no parent node, even though their
	    // owner element is above them.
	    boolean atRoot = (contextNode.getParentNode()==null&&contextNode.getNodeType()!=Node.ATTRIBUTE_NODE);
	    
	    if (self) {
	        if (atRoot) {
	            if (acceptNodeTest(contextNode))
	                currentSet.add(contextNode);
	            return;
	        }
	    } else {
	        // Without self, the climb starts one level up.
	        if (contextNode.getNodeType() != Node.ATTRIBUTE_NODE) {
	            contextNode = contextNode.getParentNode();
	        } else 
	            contextNode = ((Attr)contextNode).getOwnerElement();
	    }

	    if (contextNode == null)
	        return;
	    
	    for(;contextNode != null;contextNode = (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)
	            ? ((Attr)contextNode).getOwnerElement() : contextNode.getParentNode()) {
            if (acceptNodeTest(contextNode))
                currentSet.add(contextNode);
        }
	}

    public boolean isForwardAxes() {
    	return false;
    }
}
