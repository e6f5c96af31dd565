/*
 * Resolves namespace prefixes from the prefix-to-URI map that DomUtil.getNamespaceWithPrefix
 * builds for a context node.
 */
package com.novell.xpath;

import com.novell.xforms.common.DomUtil;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DefaultNamespaceResolver implements NamespaceResolver {

    Map namespaces;


    /**
     * Leaves the map null, so setContextNode must be called before getNamespaceURI.
     */
    public DefaultNamespaceResolver() {
    }
    public DefaultNamespaceResolver(Node node) {
      setContextNode(node);
    }


   /**
   * Resolve a namespace prefix into a namespace URI.

   */
  public String getNamespaceURI(String prefix) {
    return (String)namespaces.get(prefix);
  }

  public void setContextNode(Node node) {
    // Attribute and document nodes are replaced by their owner element and document element before
    // the map is built.
    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
                node = ((Attr) node).getOwnerElement();
    }
    if (node.getNodeType() == Node.DOCUMENT_NODE) {
                node = ((Document) node).getDocumentElement();
    }
    namespaces = DomUtil.getNamespaceWithPrefix(node);
  }

}
