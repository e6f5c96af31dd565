/*
 * Collects the nodes below a context node in document order with a DOM NodeIterator, optionally
 * including the node itself. Without predicates, the result set keeps insertion order instead of
 * sorting with the comparator.
 */
package com.novell.xpath.axis;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class DescendantAxis extends AxisWalker {
	boolean self;
	
	public DescendantAxis(boolean self) {
		this.self = self;
	}

	
	public XPathObject evaluate(Context context) throws EvaluationException {
		// The replacement set stays in this field for later evaluations as well.
		if (predicates == null)
			axisSet = new LinkedHashSet();
		return super.evaluate(context);
	}

	public void  walk(Node contextNode, Collection currentSet) throws EvaluationException
	{
    	boolean hasChildren = contextNode.hasChildNodes();
    	if (self) {
    		// A context node without children is not added at this point.
    		if (hasChildren && acceptNodeTest(contextNode))
    			currentSet.add(contextNode);
    		
            // A document creates its own iterators; any other node uses its owner document.
            DocumentTraversal dom =  (DocumentTraversal)((contextNode.getNodeType()==Node.DOCUMENT_NODE)?contextNode:contextNode.getOwnerDocument());
            // An iterator rooted at a node returns that node first, so this loop also visits the
            // context node.
            NodeIterator walker = 
                    dom.createNodeIterator(contextNode, NodeFilter.SHOW_ALL,null, true); 
            
            for(;(contextNode = (Node)walker.nextNode()) != null;) {
                if (acceptNodeTest(contextNode))
                	currentSet.add(contextNode);
            }
            walker.detach();
            
        } else {
            DocumentTraversal dom = (DocumentTraversal) DomUtil.getDocument(contextNode);
            NodeIterator walker = 
                dom.createNodeIterator(contextNode, NodeFilter.SHOW_ALL,null, true); 
            try {
	            // the first node returned is the context node itself
	            if (walker.nextNode() == null)
	            	return;
	            for(;(contextNode = (Node)walker.nextNode()) != null;) {
	                if (acceptNodeTest(contextNode))
	                	currentSet.add(contextNode);
	            }
            } finally {
	            // Detaching in finally releases the iterator even when a node test throws.
	            walker.detach();
            }
        }
	}

	public boolean isForwardAxes() {
		return true;
	}
	
}
