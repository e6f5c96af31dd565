/*
 * Provides DOM NodeList implementations: a growable list backed by ArrayList, a shared empty list,
 * a one-node wrapper and a view over a NamedNodeMap such as an element's attributes.
 */
package com.novell.xpath.objects;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListImpl extends ArrayList implements NodeList {
    /**
     * Has length 0, and item returns null for every index.
     */
    public static final NodeList EMPTY = new NodeList() {
	public int getLength() {
	    return 0;
	}

        public Node item(int i) {
	    return null;
	}
    };

    /**
     * getLength always reports 1, even before a node is set, and item ignores its index; setSingle
     * lets one instance be reused for successive nodes.
     */
    public static class SingleNodeList implements NodeList {
	Node node;

	public SingleNodeList() {
	}

        public SingleNodeList(Node node) {
	    this.node = node;
	}

	public void setSingle(Node node) {
	    this.node = node;
	}

        public int getLength() {
	    return 1;
	}

	public Node item(int i) {
	    return node;
	}
    }

    /**
     * Delegates length and lookup straight to the wrapped map, so changes to the map show through.
     */
    public static class NamedNodeMapNodeList implements NodeList {
	NamedNodeMap node;

	public NamedNodeMapNodeList(NamedNodeMap node)
	{
	    this.node = node;
	}

        public int getLength() {
	    return node.getLength();
	}

	public Node item(int i)
	{
	    return node.item(i);
	}
    }

    public NodeListImpl(Collection c) {
	super(c);
    }

    public NodeListImpl() {
	super();
    }

    public int getLength() {
	return size();
    }

    public Node item(int index) {
	// This cast throws ClassCastException if a non-Node was added, and an index out of range
	// throws IndexOutOfBoundsException.
	return (Node)get(index);
    }
}
