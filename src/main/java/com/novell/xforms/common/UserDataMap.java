package com.novell.xforms.common;

import java.util.LinkedHashMap;

import org.w3c.dom.Node;

/**
 * A map of user data kept on a node, such as the computed CSS properties. Entries keep the order
 * they were put in. Two maps are equal only when they are the same map, since they stand as
 * nodes in tree paths.
 */
public class UserDataMap extends LinkedHashMap implements UserDataObject {

  private Node node;

  public UserDataMap() {
  }

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  public boolean hasChildren() {
    return !isEmpty();
  }

  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }
}
