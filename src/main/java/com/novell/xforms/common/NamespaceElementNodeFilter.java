/*
 * DOM traversal filter that accepts elements whose namespace matches and whose local name is in a
 * fixed list, with further filters chained behind it as alternatives.
 */
package com.novell.xforms.common;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class NamespaceElementNodeFilter extends NamespaceNodeFilter {
	
	protected String[] elementNames;
	protected NamespaceElementNodeFilter next;
	
	public NamespaceElementNodeFilter(String URI, String[] elementNames) {
		super(URI);
		this.elementNames = elementNames;
	}
	
	/**
	 * Appends at the tail of the chain by recursion, so the filters are consulted in the order
	 * they were added.
	 */
	public void addNamespaceElementNodeFilter(NamespaceElementNodeFilter filter) {
		if (next == null) next = filter;
		else next.addNamespaceElementNodeFilter(filter);
	}

	/**
	 * A node that fails this filter's namespace or name test is handed to the next link, and it is
	 * skipped only when no link accepts it.
	 */
	public short acceptNode(Node n) {
		if (super.acceptNode(n) == NodeFilter.FILTER_ACCEPT) {
			String nodeName = n.getLocalName();
			for (int i=0;i< elementNames.length;i++)
				if (elementNames[i].equals(nodeName)) return NodeFilter.FILTER_ACCEPT;
		}
		if (next != null ) return next.acceptNode(n);
		return NodeFilter.FILTER_SKIP;
	}
}
