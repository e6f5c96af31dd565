package com.novell.xforms.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * The direct children of a node that a filter accepts, in document order, as they were when the
 * list was made.
 */
public class NodeFilterList implements NodeList {

  private final List nodes = new ArrayList();

  public NodeFilterList(Node parent, NodeFilter filter) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (filter == null || filter.acceptNode(child) == NodeFilter.FILTER_ACCEPT) {
        nodes.add(child);
      }
    }
  }

  public Node item(int index) {
    return (index >= 0 && index < nodes.size()) ? (Node) nodes.get(index) : null;
  }

  public int getLength() {
    return nodes.size();
  }
}
