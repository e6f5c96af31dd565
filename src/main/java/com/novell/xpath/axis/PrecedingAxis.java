/*
 * Collects the nodes before the context node that are not its ancestors: the subtrees of its
 * previous siblings, then those of each ancestor's previous siblings, nearest sibling first. It is
 * a reverse axis, so the merged set sorts against document order.
 */
package com.novell.xpath.axis;

import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class PrecedingAxis extends AxisWalker {

    public void walk(Node contextNode, Collection currentSet)
            throws EvaluationException {
        if (contextNode.getNodeType()==Node.DOCUMENT_NODE ||
                contextNode.getNodeType()==Node.ATTRIBUTE_NODE)
            return;
        
        DocumentTraversal dom = (DocumentTraversal) contextNode.getOwnerDocument();
        // The loop ends once the parent is the document, after the document element's own previous
        // siblings have been walked.
        do {
            for(Node i = contextNode.getPreviousSibling(); i != null; i = i.getPreviousSibling()) {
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
    	return false;
    }
}
