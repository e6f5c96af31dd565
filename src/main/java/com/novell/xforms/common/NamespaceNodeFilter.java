/*
 * Node filter that accepts nodes in one namespace and skips the rest; FILTER_SKIP, unlike
 * FILTER_REJECT, still lets a TreeWalker visit the skipped node's children.
 */
package com.novell.xforms.common;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class NamespaceNodeFilter implements NodeFilter {

	String namespaceURI = null;

	
	public NamespaceNodeFilter(String namespaceURI)	{
		this.namespaceURI = namespaceURI;
	}

	public short  acceptNode(Node n) {	
		return namespaceURI.equals(n.getNamespaceURI()) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_SKIP;
	}		           
}
