package com.novell.xforms.common;

import org.w3c.dom.Node;

/**
 * Stands for user data that a node does not carry.
 */
public class EmptyUserDataObject implements UserDataObject {

  private Node node;

  public EmptyUserDataObject(Node node) {
    this.node = node;
  }

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  public boolean hasChildren() {
    return false;
  }
}
