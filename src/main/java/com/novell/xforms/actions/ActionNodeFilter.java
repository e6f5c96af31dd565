/*
 * Accepts what the parent namespace-and-name filter accepts, and also turns a skipped element into
 * an accepted one when its owner document has an extension action registered under that element's
 * namespace URI and local name.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.NamespaceElementNodeFilter;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class ActionNodeFilter extends NamespaceElementNodeFilter
{
    public ActionNodeFilter(String URI, String elementNames[]) 
    {
        super(URI, elementNames);
    }
    
    public short acceptNode(Node node) {
        short res = super.acceptNode(node);
        
        // Only a parent FILTER_SKIP can be promoted; a FILTER_REJECT is returned unchanged.
        if (res == NodeFilter.FILTER_SKIP && node.getNodeType() == Node.ELEMENT_NODE &&
            ActionFactory.hasExtensionAction(node, node.getNamespaceURI(), node.getLocalName())) 
        {
            res = NodeFilter.FILTER_ACCEPT;
        }

        return res;
    }
}
