/*
 * Collects every node after the context node in document order that is not its descendant: the
 * subtrees of its following siblings, then those of each ancestor's following siblings. Documents
 * and attributes yield nothing.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class FollowingAxis extends AxisWalker {


    public void walk(Node contextNode, Collection currentSet)
            throws EvaluationException {
        if (contextNode.getNodeType()==Node.DOCUMENT_NODE ||
                contextNode.getNodeType()==Node.ATTRIBUTE_NODE)
            return;
        
        DocumentTraversal dom = (DocumentTraversal) contextNode.getOwnerDocument();
        // Climbing stops once the parent is the document, after the siblings of the document
        // element have been walked. For element e inside root r, e's siblings are visited, then
        // r's.
        do {
            for(Node i = contextNode.getNextSibling(); i != null; i = i.getNextSibling()) {
                NodeIterator walker =
                    dom.createNodeIterator(i, NodeFilter.SHOW_ALL,null, true); 
	            Node node;
	            while( (node = walker.nextNode()) != null) {
	                if (acceptNodeTest(node))
	                	currentSet.add(node);
	            }
                walker.detach();
            }
            contextNode = contextNode.getParentNode();
            
        } while(contextNode.getNodeType()!=Node.DOCUMENT_NODE);
    }

    
    public boolean isForwardAxes() {
    	return true;
    }

}
