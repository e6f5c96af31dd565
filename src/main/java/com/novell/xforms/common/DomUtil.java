/*
 * Static helpers for W3C DOM trees: namespace lookup, document-order comparison, XPath-style
 * location paths, inherited read-only and relevance flags held in node user data, text access,
 * element navigation, debug printing and a small XML writer. compareDocumentPosition lifts both
 * nodes to one depth through depth and moveToDepth, then orders siblings via sameLevelCompare and
 * childCompare. nodeToString collects in-scope prefixes with getNamespaceWithPrefix and passes
 * them through pathDownTo to getStepFor, which picks prefixes with getPrefixForURI and indexes
 * with the getPosition helpers. serialize recurses through submitElement into submitAttribute,
 * submitContent and the escapers. The only shared state is the three Class fields that getText
 * fills lazily.
 */
package com.novell.xforms.common;

import com.novell.xforms.model.Model;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.objects.NodeListImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * The DOCUMENT_POSITION_* values are distinct bits so they can be combined with |;
 * compareDocumentPosition returns one of them, a combination, or 0 for the same node, always
 * describing where its second argument lies relative to its first.
 */
public class DomUtil {

  /**
   * The node contains the reference node. A node which contains is always
   * preceding, too.
   */
  public static final short DOCUMENT_POSITION_CONTAINS            = 1 << 0;

  /**
   * The node is disconnected. Nodes belonging to the same document are
   * considered connected.
   */
  public static final short DOCUMENT_POSITION_DISCONNECTED        = 1 << 1;

  /**
   * The node is following the reference node.
   */
  public static final short DOCUMENT_POSITION_FOLLOWING           = 1 << 2;

  /**
   * The determination of preceding versus following is
   * implementation-dependent.
   */
  public static final short DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC = 1 << 3;

  /**
   * The node is contained by the reference node. A node which is contained is
   * always following, too.
   */
  public static final short DOCUMENT_POSITION_IS_CONTAINED        = 1 << 4;

  /**
   * The node is preceding the reference node.
   */
  public static final short DOCUMENT_POSITION_PRECEDING           = 1 << 5;

  //~ Constructors *************************************************************

  /**
   * Creates a new DomUtil object.
   */
  public DomUtil() {
  }

  //~ Methods ******************************************************************

  /**
   * @param node
   * @param ncname
   * @return
   */
  public static final NCName buildNCName(
                                    Node      node,
                                    String ncname) {
    // Splits at the first colon only: "xf:model" gives prefix "xf" and local name "model", while
    // "model" keeps a null prefix, which getURIForPrefix resolves to the default namespace stored
    // under the "xmlns" key.
    int    index = ncname.indexOf(':');
    String prefix = null;
    String localname = ncname;

    if (index != -1) {
      prefix = ncname.substring(0, index);
      localname = ncname.substring(index + 1, ncname.length());
    }

    return (new NCName(prefix, getURIForPrefix(node, prefix), localname));
  }

  /**
   * @param ns
   * @return
   */
  public static String getNamespace(String ns) {
    // Treats the empty string as no namespace so callers can test against null alone; any other
    // value, including whitespace, is returned unchanged.
    return (("".equals(ns)) ? null : ns);
  }

  /**
   * @param p1
   * @return
   */
  public static int depth(Node p1) {
    int level = 0;

    // A text node whose parent is an attribute, and an attribute itself, are measured from the
    // owner element because attributes have no parent node in the DOM; an attribute therefore has
    // the same depth as its element.
    if ((p1.getNodeType() == Node.TEXT_NODE) && (p1.getParentNode().getNodeType() == Node.ATTRIBUTE_NODE)) {
      p1 = p1.getParentNode();
    }

    if (p1.getNodeType() == Node.ATTRIBUTE_NODE) {
      p1 = ((Attr) p1).getOwnerElement();
    }

    // Counts the node and every ancestor up to and including the Document: a document element
    // gives 2 (itself plus the Document), one of its child elements gives 3.
    for (; p1 != null; p1 = p1.getParentNode()) {
      level++;
    }

    return (level);
  }

  /**
   * @param p
   * @param depth
   * @return
   */
  public static Node moveToDepth(
                          Node p,
                          int       depth) {
    // Applies the same attribute-to-owner-element mapping as depth, so moveToDepth(p, 0) only
    // replaces an attribute or attribute text with its element and leaves other nodes unchanged.
    if ((p.getNodeType() == Node.TEXT_NODE)
        && (p.getParentNode().getNodeType() == Node.ATTRIBUTE_NODE)) {
      p = p.getParentNode();
    }

    if (p.getNodeType() == Node.ATTRIBUTE_NODE) {
      p = ((Attr) p).getOwnerElement();
    }

    // The argument is a count of steps upward, not an absolute depth: with 2, a grandchild of the
    // document element returns the document element. The count must not exceed the number of
    // ancestors, since once p becomes null the next getParentNode call throws
    // NullPointerException.
    while (depth > 0) {
      p = p.getParentNode();
      depth--;
    }

    return (p);
  }

  /**
   * @param n1
   * @param n2
   * @return
   */
  public static short sameLevelCompare(
                                    Node n1,
                                    Node n2) {
    short retval = 0;

    // Climbs both nodes in lockstep until they are siblings, so they must be at the same depth in
    // the same tree; the common parent's child list then decides the order.
    while (n1.getParentNode() != n2.getParentNode()) {
      n1 = n1.getParentNode();
      n2 = n2.getParentNode();
    }

    NodeList children = n1.getParentNode().getChildNodes();

    retval = childCompare(children, n1, n2);

    return (retval);
  }

  /**
   * @param children
   * @param n1
   * @param n2
   * @return
   */
  public static short childCompare(
                              NodeList  children,
                              Node      n1,
                              Node      n2) {
    short retval = 0;

    // Scans in child order and stops at the first match: if n1 comes first the result is FOLLOWING
    // (n2 follows n1), if n2 comes first it is PRECEDING. When n1 and n2 are the same node it
    // counts as n1 first, and if neither is in the list the result stays 0.
    for (int i = 0; (retval == 0) && (i < children.getLength()); i++) {
      Node child = children.item(i);

      if (child == n1) {
        retval = DOCUMENT_POSITION_FOLLOWING;
      } else if (child == n2) {
        retval = DOCUMENT_POSITION_PRECEDING;
      }
    }

    return (retval);
  }

  /**
   * @param children
   * @param n1
   * @param n2
   * @return
   */
  public static short childCompare(
                              NamedNodeMap children,
                              Node         n1,
                              Node         n2) {
    short retval = 0;

    // Same scan as the NodeList version, used for the attributes of one element; the order is
    // whatever the NamedNodeMap reports, which the DOM does not tie to document order.
    for (int i = 0; (retval == 0) && (i < children.getLength()); i++) {
      Node child = children.item(i);

      if (child == n1) {
        retval = DOCUMENT_POSITION_FOLLOWING;
      } else if (child == n2) {
        retval = DOCUMENT_POSITION_PRECEDING;
      }
    }

    return (retval);
  }

  /**
   * @param n1
   * @param n2
   * @return
   */
  public static short compareDocumentPosition(
                                           Node n1,
                                           Node n2) {
    short retval = 0;
    // The same node yields 0, with no flag set.
    if (n1 == n2) {
        retval = 0;
    } else if((n1.getNodeType() == Node.ATTRIBUTE_NODE) &&
         (n2.getNodeType() == Node.ATTRIBUTE_NODE) &&
         ((Attr)n1).getOwnerElement() == ((Attr)n2).getOwnerElement()) {
        // both are attributes of the same element. Will always be
        // different when != ..
      boolean ns1 = isNamespaceNode(n1);
      boolean ns2 = isNamespaceNode(n2);
      // Between two attributes of one element, namespace declarations come first: if only n1 is a
      // declaration, n2 is reported as FOLLOWING, if only n2 is, PRECEDING; when both or neither
      // are declarations the attribute map order decides.
      if(ns1 && !ns2) {
        retval = DOCUMENT_POSITION_FOLLOWING;
      }else if(!ns1 && ns2) {
        retval = DOCUMENT_POSITION_PRECEDING;
      }else {
        // don't know if n2 follows n1 or vice versa
        NamedNodeMap children =
          ((Attr)n1).getOwnerElement().getAttributes();
        retval = childCompare(children, n1, n2);
      }
    } else {
      // For all other pairs the depths decide the path. Attributes count at their owner element's
      // depth, so an attribute compared with its own element lands on the same node at the same
      // depth, and sameLevelCompare then reports FOLLOWING.
      int m = depth(n1);
      int n = depth(n2);

      if (m == n) {
        n1 = moveToDepth(n1, 0);
        n2 = moveToDepth(n2, 0);
        retval = sameLevelCompare(n1, n2);
      }
      else if (m < n) {
        // n1 is shallower, so n2 is lifted n-m levels. If it lands on n1, n1 is an ancestor of n2
        // and the result is CONTAINS | FOLLOWING, the value 5; otherwise the lifted nodes are
        // ordered as siblings.
        n1 = moveToDepth(n1, 0);
        n2 = moveToDepth(n2, n-m);

        if(n1 == n2) {
          retval = DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_FOLLOWING;
        } else {
          retval = sameLevelCompare(n1, n2);
        }
      } else {
        // m > n

        n1 = moveToDepth(n1, (m-n));
        n2 = moveToDepth(n2, 0);

        // n1 has been lifted m-n levels; if it lands on n2, n2 is an ancestor of n1 and only
        // PRECEDING is returned, otherwise the lifted nodes are compared as siblings.
        if(n1 == n2) {
          retval = DOCUMENT_POSITION_PRECEDING;
        } else {
          retval = sameLevelCompare(n1, n2);
        }
      }
    }

    return (retval);
  }

  /**
   * @param ptr
   * @return
   */
  public static boolean isNamespaceNode(Node ptr) {
    boolean retval = false;

    if (ptr.getNodeType() == Node.ATTRIBUTE_NODE) {
        // Matches both forms of declaration: xmlns:foo through the prefix "xmlns" and the default
        // declaration through the node name "xmlns"; non-attribute nodes are never namespace
        // nodes.
        retval = "xmlns".equals(ptr.getPrefix()) ||
                 "xmlns".equals(ptr.getNodeName());
    }

    return (retval);
  }

  /**
   * @param node
   * @param prefix
   * @return
   */
  public static final String getURIForPrefix(
                                Node      node,
                                String prefix) {
    // Attributes are resolved from their owner element, which is also the node handed to
    // XPathHelper.getModel.
    Node d = (node.getNodeType() == Node.ATTRIBUTE_NODE) ?
                  ((Attr) node).getOwnerElement() : node;
    Model model = XPathHelper.getModel(d);
    Map namespaceMap = null;

    // TODO this should probably be  context specific (model , etc).
    if (model != null) {
      // When the node belongs to a model, the declarations in scope at the model's declaration
      // element form the base map; getNamespaceWithPrefix builds a new map on each call, so adding
      // to it changes nothing shared.
      namespaceMap = getNamespaceWithPrefix(model.getDeclarationElement());
    }

    // putAll lets declarations in scope at the node replace the model's binding for the same
    // prefix, so a local redeclaration wins.
    if (namespaceMap != null) {
      // Also add in the declarations in scope for the node
      namespaceMap.putAll(getNamespaceWithPrefix(d));
    } else {
      namespaceMap = getNamespaceWithPrefix(d);
    }

    // A null prefix asks for the default namespace, stored under the key "xmlns"; an undeclared
    // prefix yields null. The "xml" prefix always resolves because getNamespaceWithPrefix always
    // adds it.
    if (prefix == null) {
      return ((String) namespaceMap.get("xmlns"));
    }
    else {
      return ((String) namespaceMap.get(prefix));
    }
  }

  /**
   * @param n
   * @return
   */
  public static Element getElement(Node n) {
    // Attributes map to their owner element and elements to themselves; any other node type, such
    // as text or a Document, throws a RuntimeException whose message includes the node's path from
    // nodeToString.
    if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
      return ((Attr) n).getOwnerElement();
    }
    else if (n.getNodeType() == Node.ELEMENT_NODE) {
      return (Element) n;
    }
    else {
      throw new RuntimeException(nodeToString(n) + " cannot resolve to a element");
    }
  }

  /**
   * @param node
   * @return
   */
  public static final Map getNamespaceWithPrefix(Node node) {
    Node temp = node;
    // A TreeMap keeps prefixes sorted, which fixes the order in which getPrefixForURI later tries
    // them.
    Map namespaceDecl = new TreeMap();

    if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
      temp = ((Attr) node).getOwnerElement();
    }

    // Walks from the element up through every ancestor; the Document and other non-element nodes
    // are passed over without lookups.
    while (temp != null) {
      if (temp instanceof Element) {
        NamedNodeMap nnm = ((Element) temp).getAttributes();

        for (int i = 0; i < nnm.getLength(); i++) {
          Attr   attribute = (Attr) nnm.item(i);
          String prefix = attribute.getNodeName();

          if (prefix.startsWith("xmlns")) {
            try {
              // xmlns:foo is stored under "foo", the text after the six characters "xmlns:", and
              // the bare default declaration xmlns under the key "xmlns".
              if (prefix.length() > 5) {
                prefix = prefix.substring(6, prefix.length());
              }
              else {
                prefix = "xmlns";
              }

              // Only the first binding seen for a prefix is kept and the walk starts at the node,
              // so the nearest declaration shadows outer ones: with xmlns:a="u1" on the element
              // and xmlns:a="u2" on its parent, "a" maps to "u1".
              if (!namespaceDecl.containsKey(prefix)) {
                namespaceDecl.put(prefix, attribute.getNodeValue());
              }
            } catch (DOMException domException) {

                // TODO - log?
            }
          }
        }
      }

      temp = temp.getParentNode();
    }

    // This is implicitly defined.
    namespaceDecl.put("xml", "http://www.w3.org/XML/1998/namespace");

    // The xml prefix is put in last without the containsKey test, so it always maps to the XML
    // namespace whatever the document declares.
    return namespaceDecl;
  }

  /**
   * @param node
   * @return
   */
  public static boolean isReadOnly(Node node) {
    // Read-only state is inherited: TRUE under the user data key on the node or on any ancestor
    // makes the node read-only. An absent or FALSE value does not stop the climb, so a FALSE child
    // of a read-only parent is still read-only.
    Boolean readOnly = (Boolean) UserDataHelper.getObject(node, "novell-state-readonly");

    if ((readOnly != null) && readOnly.booleanValue()) {
      return (true);
    }

    // Attributes have no parent node, so the climb continues from the owner element.
    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
      return DomUtil.isReadOnly(((Attr) node).getOwnerElement());
    }

    if (node.getParentNode() != null) {
      return (DomUtil.isReadOnly(node.getParentNode()));
    }
      return (false);
  }

  /**
   * @param node
   * @return
   */
  public static boolean isRelevant(Node node) {
    // Relevance is inherited the other way round: only an explicit FALSE on the node or an
    // ancestor makes it non-relevant, and a tree with no flags at all is relevant.
    Boolean relevant = (Boolean) UserDataHelper.getObject(
                                  node, "novell-state-relevant");
    if ((relevant != null) && !relevant.booleanValue()) {
      return (false);
    }

    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
      return DomUtil.isRelevant(((Attr) node).getOwnerElement());
    }

    if (node.getParentNode() != null) {
      return (DomUtil.isRelevant(node.getParentNode()));
    }
    else {
      return (true);
    }
  }

  /**
   * @param from
   * @param namespaceURI
   * @return
   */
  public static final String getPrefixForNamespace(
                                Node   from,
                                String namespaceURI) {
    Node temp = from;

    // Walks outward from the node, checking each element's declarations in map order; the first
    // declaration whose value equals the URI wins. A matching default xmlns declaration returns
    // null, so null means either the default namespace or no declaration; namespaceURI must not be
    // null.
    while (temp != null) {
      if (temp.getNodeType() == Node.ELEMENT_NODE) {
        NamedNodeMap nnm = ((Element) temp).getAttributes();

        for (int i = 0; i < nnm.getLength(); i++) {
          Attr attribute = (Attr) nnm.item(i);
          String  prefix = attribute.getNodeName();

          if (prefix.startsWith("xmlns")) {

              if (namespaceURI.equals(attribute.getNodeValue())) {
                  if (prefix.length() > 5) {
                  // prefix
                     prefix = prefix.substring(6, prefix.length());

                     return (prefix);
                  } else {
                     return (null);
                  }
            }
          }
        }
      }

      // Attributes continue from their owner element, other nodes from their parent, and the walk
      // ends at the Document's null parent.
      if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
        temp = ((Attr) temp).getOwnerElement();
      } else {
              temp = temp.getParentNode();
      }
    }

    return (null);
  }

  /**
   * @param from
   * @param sprefix
   * @return
   */
  public static final String getNamespaceForPrefix(
                                Node   from,
                                String sprefix) {
    // Reverse of getPrefixForNamespace: the nearest element that declares the prefix supplies the
    // URI. A null sprefix matches the default xmlns declaration; undeclared prefixes give null,
    // and unlike getNamespaceWithPrefix the xml prefix is not added implicitly.
    Node temp = from;

    while (temp != null) {
      if (temp.getNodeType() == Node.ELEMENT_NODE) {
        NamedNodeMap nnm = ((Element) temp).getAttributes();

        for (int i = 0; i < nnm.getLength(); i++) {
          Attr attribute = (Attr) nnm.item(i);
          String prefix = attribute.getNodeName();

          if (prefix.startsWith("xmlns")) {
              if (prefix.length() > 5) {
                // prefix
                prefix = prefix.substring(6, prefix.length());

                if (prefix.equals(sprefix)) {
                  return (attribute.getNodeValue());
                }
              } else if (sprefix == null) {
                return (attribute.getNodeValue());
              }
          }
        }
      }
            if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
          temp = ((Attr) temp).getOwnerElement();
      } else {
        temp = temp.getParentNode();
    }    }

    return (null);
  }

  /**
   * @param ex
   * @return
   */
  public static String getExceptionAsString(Exception ex) {
    // The stack trace is printed into memory; StringWriter.close is declared to throw IOException,
    // so the catch is needed to compile and supplies a fallback text.
    StringWriter out = new StringWriter();

    ex.printStackTrace(new PrintWriter(out));

    try {
      out.close();

      return (out.toString());
    } catch (Exception x) {
      return ("Unable to get stacktrace");
    }
  }

  /**
   * Removes all the data from the nodes children.
   *
   * @param node The node to clear.
   */
  public static final void clearNode(Node node) {
    // Works in two passes: the iterator first collects every element of the subtree, including
    // node itself when it is an element, in document order; they are then blanked from the stack
    // in reverse document order. The owner document must implement DocumentTraversal, and node
    // must not be a Document, whose owner document is null.
    Stack stack = new Stack();
    NodeIterator iter = ((DocumentTraversal) node.getOwnerDocument()).createNodeIterator(node,
                            NodeFilter.SHOW_ELEMENT, null, true);

    try {
      Element element;

      while ((element = (Element) iter.nextNode()) != null) {
          stack.push(element);
      }
    } finally {
      // detach in finally releases the iterator even when a cast or traversal call throws.
      iter.detach();
    }

    while (stack.size() > 0) {
      Element cnode = (Element) stack.pop();

    NamedNodeMap map = cnode.getAttributes();

    for (int j = 0; j < map.getLength(); j++) {
      // Each attribute keeps its name while its first child, the text that holds its value, is set
      // to empty.
      map.item(j).getFirstChild().setNodeValue("");
    }

    NodeList children = cnode.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);

      // Only direct Text children are emptied; CDATA sections, comments and the element structure
      // stay, and deeper text is handled when its own element is popped.
      if (child.getNodeType() == Node.TEXT_NODE) {
        child.setNodeValue("");
      }
    }
  }
  }

  /**
   * Gets the parent Element using DOM4J style. If the parent is not an Element, then null is returned.
   *
   * @param node the node to find the parent of
   *
   * @return the parent Element or null if there is no parent.
   */
  public static Element getParentElementAsDom4J(Node node) {
    // Unlike getParentElement, an attribute yields its owner element; for other nodes a
    // non-element parent such as the Document gives null, so a document element has no parent
    // element here.
    Node res = null;
    switch (node.getNodeType()) {
      case Node.ATTRIBUTE_NODE :
        res = ((Attr) node).getOwnerElement();
      break;
      default :
          res = node.getParentNode();
        if( res != null && res.getNodeType() != Node.ELEMENT_NODE) {
          res = null;
        }
    }
    return (Element)res;
  }

  /**
   * @param node
   * @return
   */
  public static Document getDocument(Node node) {
    // A Document stands for itself, since getOwnerDocument returns null for it.
    return (node.getNodeType() == Node.DOCUMENT_NODE) ? (Document) node : node.getOwnerDocument();
  }

  /**
   * @param parent
   * @param filter
   * @return
   */
  public static NodeList getChildNodes(Node parent, NodeFilter filter) {
      return new NodeFilterList(parent, filter);
  }

  /**
   * Import namespaces declared in from to the to element.
   *
   * @param from namespaces declared in from will be declared in to
   * @param to returned element will be the argument, with added namespaces.
   */
  public static void importNamespaceDeclaration(Element from, Element to) {
    // Takes every declaration in scope at from, including those on its ancestors, not only from's
    // own attributes. The implicit xml entry is dropped since it needs no declaration.
    Map prefixes = DomUtil.getNamespaceWithPrefix(from);
    prefixes.remove("xml");

    Iterator ip = prefixes.keySet().iterator();

    while (ip.hasNext()) {
      String prefix = (String) ip.next();


      // addPrefix skips prefixes already declared directly on to, so declarations to already has
      // are kept; the default namespace travels under the "xmlns" key and becomes a plain xmlns
      // attribute.
      DomUtil.addPrefix(to, prefix, (String) prefixes.get(prefix));
    }
  }

  /**
   * adds a namespace declaration to a root node.
   * @param root Root node where the namespace should be defined
   * @param prefix Prefix for the namespace. This is what is used in
   * xpath, etc.
   * @param namespace The actual namespace URI
   * @return Returns false if it already existed.
   */
  public static boolean addPrefix(Element root, String prefix, String namespace) {
    // Only root's own attributes are checked, not declarations inherited from its ancestors. The
    // prefix "xmlns" stands for the default namespace, as in the maps built by
    // getNamespaceWithPrefix; any other prefix becomes xmlns:prefix.
    boolean doit = true;
    if(prefix.equals("xmlns")) {
      if(root.getAttributeNode("xmlns") != null) {
        doit = false;
      }
    } else {
      if(root.getAttributeNode("xmlns:"+prefix) != null) {
        doit = false;
      }
    }
    if(doit) {
      Attr at = null;
      if(!prefix.equals("xmlns")) {
        // The declaration is created with createAttribute, by qualified name only, which matches
        // the by-name getAttributeNode lookup above.
        at = root.getOwnerDocument().createAttribute("xmlns:"+ prefix);
      } else {
        at = root.getOwnerDocument().createAttribute("xmlns");
      }
      at.setValue(namespace);
      root.setAttributeNode(at);
    }
    return doit;
  }

  /**
   * Returns the position of node in the DOM tree structure as the
   * sibling indexes of node and each of its ancestors that has a parent,
   * concatenated from the top down without separators.
   *
   * @param node
   * @return node placement
   */
  public static String getPlacement(Node node) {
    StringBuffer buf = new StringBuffer();
    Node temp = node;
    int depth = 0;

    while (temp != null) {
      temp = temp.getParentNode();
      depth++;
    }

    temp = node;
    synchronized (buf) {
      // For each level the previous siblings are counted, then the walk moves to the parent; an
      // index is recorded only when a parent exists, so the Document adds nothing. Example: the
      // second child of the document element, with no nodes before the document element, gives 1
      // then 0, yielding "01". Indexes of ten or more run into their neighbours since no separator
      // is added, and an attribute, having no parent node, gives an empty string.
      while (temp != null) {
        int height = 0;

        while (temp.getPreviousSibling() != null) {
          temp = temp.getPreviousSibling();
          height++;
        }

        temp = temp.getParentNode();
        depth--;

        if (temp != null) {
          buf.insert(0, height);
        }
      }
    }

    return (buf.toString());
  }

  /**
   * @param event
   * @return
   */
  public static Node getModifiedNode(Event event) {
    // For DOMAttrModified the node reported is the event's related node, the changed attribute,
    // rather than the element target; for DOMCharacterDataModified it is the parent of the changed
    // character data; any other type reports the target itself.
    Node modifiedNode = (Node) event.getTarget();
    String type = event.getType();

    if ("DOMAttrModified".equals(type)) {
      modifiedNode = ((MutationEvent) event).getRelatedNode();
    } else if ("DOMCharacterDataModified".equals(type)) {
      modifiedNode = modifiedNode.getParentNode();
    }
    return modifiedNode;
  }

  /**
   * output node as a formatted string.
   * @param node
   * @return
   */
  public static final String nodeToString(Node node) {
    // Prefixes are those in scope at the node, so the path uses the names the document declares
    // there. A Document gives "/"; anything else gives "/" plus the path from the owner document,
    // e.g. "/root/item[2]" for the second of several item children of an unnamespaced root.
    Map namespaceContext = getNamespaceWithPrefix(node);

    if (node.getNodeType() == Node.DOCUMENT_NODE) {
      return ("/");
    } else {
      return ("/" + pathDownTo(node.getOwnerDocument(),
            node,
            namespaceContext));
    }
  }

  /**
   * @param ancestor
   * @param child
   * @param namespaceContext a map of prefixes to namespace URIs
   * @return
   */
  public static String pathDownTo(
                           Node   ancestor,
                           Node   child,
                           Map namespaceContext) {
    // Null ends give null and identical ends give ".".
    if ((ancestor == null) || (child == null)) {
      return null;
    }

    if (ancestor.equals(child)) {
      return ".";
    } else {
      // The path is built bottom-up: the child's step first, then each ancestor's step and a slash
      // inserted in front, stopping below ancestor, which is itself never included. If ancestor is
      // not above child, every ancestor up to the topmost one is included, and a Document
      // contributes the step "*".
      StringBuffer path = new StringBuffer(getStepFor(child, namespaceContext));
      Node parent = (child.getNodeType() == Node.ATTRIBUTE_NODE)
                       ? ((Attr) child).getOwnerElement()
                       : child.getParentNode();

      while ((parent != null) && !ancestor.equals(parent)) {
        path.insert(0, '/');
        path.insert(0, getStepFor(parent, namespaceContext));

        // Stops if a node reports itself as its own parent, which would otherwise loop forever.
        if (parent == parent.getParentNode()) {
          break;
        }

        parent = parent.getParentNode();
      }

      return (path.toString());
    }
  }

  /**
   * @param namespaces a map of prefixes to namespace URIs
   * @param uri
   * @return
   */
  public static String getPrefixForURI(
                              Map namespaces,
                              String     uri) {
    // The XML namespace always maps to "xml", whatever the map holds.
    if ("http://www.w3.org/XML/1998/namespace".equals(uri)) {
      return ("xml");
    }

    // Returns the first prefix, in the map's iteration order, bound to the URI, or null if none
    // is; with the sorted maps from getNamespaceWithPrefix, if "a" and "b" both map to it, "a" is
    // returned. uri must not be null.
    for (
      Iterator i = namespaces.keySet().iterator();
        i.hasNext();) {
      String prefix = (String) i.next();

      if (uri.equals(namespaces.get(prefix))) {
        return (prefix);
      }
    }

    return (null);
  }

  /**
   * @param child
   * @param evenIfOnlyChild
   * @return
   */
  private static int getPositionByQualifiedName(
                                       Node child,
                                       boolean evenIfOnlyChild) {
    // Gives the 1-based position of child among element siblings that share its local name and
    // namespace URI; the == test matches two null URIs. Returns -1 when child has no parent or is
    // the document element, and when it is the only such sibling and evenIfOnlyChild is false, so
    // getStepFor omits the predicate: b in <a><b/><c/></a> gives -1, the second b in
    // <a><b/><b/></a> gives 2.
    String childName = child.getLocalName();
    String childURI = child.getNamespaceURI();
    int    position = -1;
    int    count = 0;

    Node parent = child.getParentNode();

    if ((parent == null) || (parent.getNodeType() == Node.DOCUMENT_NODE)) {
      return -1;
    }

    for (int i = 0; i < parent.getChildNodes().getLength(); i++) {
      Node ch = parent.getChildNodes().item(i);

      if (ch.getNodeType() == Node.ELEMENT_NODE) {
        if (ch.getLocalName().equals(childName)) {
          if (
            (ch.getNamespaceURI() == childURI)
              || ((ch.getNamespaceURI() != null) && ch.getNamespaceURI().equals(childURI))) {
            count++;

            if (ch.equals(child)) {
              position = count;
            }
          }
        }
      }
    }

    if ((position == 1) && (count == 1) && (evenIfOnlyChild == false)) {
      position = -1;
    }

    return (position);
  }


  /**
   * @param child
   * @param evenIfOnlyChild
   * @return
   */
  private static int getPositionByLocalName(
                                    Node child,
                                    boolean evenIfOnlyChild) {
    // Counts by local name alone, ignoring namespaces, so the index agrees with the
    // *[local-name()='x'] step getStepFor pairs it with, which selects same-named elements in any
    // namespace. The -1 rules match getPositionByQualifiedName.
    String childName = child.getLocalName();
    int    position = -1;
    int    count = 0;

    Node parent = child.getParentNode();

    if ((parent == null) || (parent.getNodeType() == Node.DOCUMENT_NODE)) {
      return (-1);
    }

    NodeList elements = parent.getChildNodes();
    for (int i = 0; i < elements.getLength(); i++) {
      Node ch = elements.item(i);

      if (ch.getNodeType() == Node.ELEMENT_NODE) {
        if (ch.getLocalName().equals(childName)) {
          count++;

          if (ch.equals(child)) {
            position = count;
          }
        }
      }
    }

    if ((position == 1) && (count == 1) && (evenIfOnlyChild == false)) {
      position = -1;
    }

    return (position);
  }

  /**
   * @param child
   * @param evenIfOnlyChild
   * @param type
   * @return
   */
  private static int getPositionByType(
                                Node   child,
                                boolean      evenIfOnlyChild,
                                int          type) {
    // Counts siblings of the given node type only, such as text nodes; the Document-parent
    // exclusion applies only when type is ELEMENT_NODE.
    int    position = -1;
    int    count = 0;
    Node   parent = child.getParentNode();

    if ((parent == null) || ((type == Node.ELEMENT_NODE) && (parent.getNodeType() == Node.DOCUMENT_NODE))) {
      return -1;
    }

    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {

      Node ch = children.item(i);

      if (ch.getNodeType() == type) {
        count++;

        if (ch.equals(child)) {
          position = count;
        }
      }
    }

    if ((position == 1) && (count == 1) && (evenIfOnlyChild == false)) {
      position = -1;
    }

    return (position);
  }

  /**
   * @param node
   * @param namespaceContext
   * @return
   */
  public static String getStepFor(
                           Node   node,
                           Map namespaceContext) {
    short type = node.getNodeType();

    // Ordinary attributes become @name without a namespace, @prefix:name when namespaceContext has
    // a prefix for the URI, and the local-name() form otherwise.
    if ((type == Node.ATTRIBUTE_NODE) && !node.getNodeName().startsWith("xmlns")) {
      String uri = node.getNamespaceURI();
      String name = node.getLocalName();
      String step;

      if ((uri != null) && (uri.length() > 0)) {
        String prefix = getPrefixForURI(namespaceContext, uri);

        if (prefix != null) {
          step = "@" + prefix + ":" + name;
        } else {

          // namespace is not in scope,since we cannot use * in non path steps we have to do this
          step = "@*[local-name()='" + name + "']";
        }
      } else {
        step = "@" + name;
      }

      return (step);
    }

    // Namespace declarations map to the namespace axis: xmlns:foo gives namespace::foo, while the
    // default declaration, having no prefix to name, is selected by its URI value.
    if ((type == Node.ATTRIBUTE_NODE) && node.getNodeName().startsWith("xmlns")) {
      String prefix = (node.getNodeName().length() > 5) ? node.getNodeName().substring(6) : null;

      if ((prefix != null) && (prefix.length() > 0)) {
        return ("namespace::" + prefix);
      } else {
        return ("namespace::*[. = '" + node.getNodeValue() + "']");
      }
    }

    // Elements get a prefixed or plain name, or *[local-name()='x'] when the namespace has no
    // non-empty prefix, followed by [n] only when another sibling shares the name as counted for
    // that form of step.
    if (type == Node.ELEMENT_NODE) {
      String uri = node.getNamespaceURI();
      String name = node.getLocalName();
      String step;
      int    position;

      if ((uri != null) && (uri.length() > 0)) {
        String prefix = getPrefixForURI(namespaceContext, uri);

        if ((prefix != null) && (prefix.length() > 0)) {
          step = prefix + ":" + name;
          position = getPositionByQualifiedName(node, false);
        } else {
          step = "*[local-name()='" + name + "']";
          position = getPositionByLocalName(node, false);
        }
      } else {
        step = name;
        position = getPositionByQualifiedName(node, false);
      }

      if (position != -1) {
        step = step + "[" + position + "]";
      }

      return (step);
    }

    // Comments and processing instructions get no position predicate, so among several siblings of
    // that kind the step matches all of them.
    if (type == Node.COMMENT_NODE) {
      return ("comment()");
    }

    if (type == Node.PROCESSING_INSTRUCTION_NODE ) {
          return ("processing-instruction('"+node.getNodeName ()+"')");
      }

    // Text nodes get text()[n] when the parent has more than one text child, e.g. text()[2] for
    // "y" in <a>x<b/>y</a>; any other node type, including CDATA and Document, falls through to
    // "*".
    if (type == Node.TEXT_NODE) {

      int position = getPositionByType(node, false, Node.TEXT_NODE);

      if (position != -1) {
        return ("text()" + "[" + position + "]");
      } else {
        return ("text()");
      }
    }

    return ("*");
  }

  /**
   * @param buf
   * @param element
   */
  public static final void printElement(
                             StringBuffer buf,
                             Element      element) {
    // Writes a debug form, not XML: the start tag with its attributes from printAttribute, then
    // after the closing bracket a [prefix=uri] note for a prefixed element, e.g.
    // <xf:model>[xf=uri]. No children or end tag are written.
    String  prefix = element.getPrefix();
    boolean hasPrefix = (prefix != null) && !"".equals(prefix);

    buf.append('<');

    if (hasPrefix) {
      buf.append(prefix);
      buf.append(':');
    }

    buf.append(element.getLocalName());

    NamedNodeMap map = element.getAttributes();

    for (int i = 0; i < map.getLength(); i++) {
      buf.append(' ');
      printAttribute(buf, (Attr) map.item(i));
    }

    buf.append('>');

    if (hasPrefix) {
      buf.append('[');
      buf.append(prefix);
      buf.append('=');
      buf.append(element.getNamespaceURI());
      buf.append(']');
    }

  }

  /**
   * @param buf
   * @param cdata
   */
  public static final void printCData(
                           StringBuffer  buf,
                           CDATASection cdata) {
    try {
      // The data is read before anything is appended, so a DOMException from getData leaves buf
      // unchanged.
      String data = cdata.getData();

      buf.append("<![CDATA[");
      buf.append(data);
      buf.append("]]>");
    } catch (DOMException domException) {
      // TODO - log?
    }
  }

  /**
   * @param buf
   * @param attribute
   */
  public static final void printAttribute(
                               StringBuffer buf,
                               Attr         attribute) {
    try {
      // Produces name='value' with the value unescaped, followed by [prefix=uri] for prefixed
      // attributes; unprefixed ones print getNodeName, which also covers attributes created
      // without namespace support.
      String  prefix = attribute.getPrefix();
      boolean hasPrefix = (prefix != null) && !"".equals(prefix);

      if (hasPrefix) {
          buf.append(prefix);
          buf.append(':');
      }

      buf.append(hasPrefix ? attribute.getLocalName() : attribute.getNodeName());
      buf.append("='");
      buf.append(attribute.getNodeValue());
      buf.append('\'');

      if (hasPrefix) {
        buf.append('[');
        buf.append(prefix);
        buf.append('=');
        buf.append(attribute.getNamespaceURI());
        buf.append(']');
      }
    } catch (DOMException domException) {
      // TODO - log?
    }
  }

  /**
   * @param buf
   * @param text
   */
  public static final void printText(
                          StringBuffer buf,
                          Text         text) {
    try {
      // Shows the text as #TEXT[data] without escaping.
      buf.append("#TEXT[");
      buf.append(text.getData());
      buf.append("]");
    } catch (DOMException domException) {
      // TODO - log?
    }
  }

  /**
   * @param buf
   * @param comment
   */
  public static final void printComment(
                             StringBuffer buf,
                             Comment      comment) {
    try {
      buf.append("<!--");
      buf.append(comment.getData());
      buf.append("-->");
    } catch (DOMException domException) {
      // TODO - log?
    }
  }

  /**
   * Getting an attribute value. Returns null if the node is not an element
   * or the attribute is absent.
   *
   * @param declarationElement
   * @param attributeName
   *
   * @return String value
   */
  public static String getAttributeValue(
                               Node declarationElement,
                               String     attributeName) {
    String attrvalue = null;

    if (declarationElement.getNodeType() == Node.ELEMENT_NODE) {
      attrvalue = ((Element) declarationElement).getAttribute(attributeName);

      // DOM getAttribute returns "" for a missing attribute, so an empty result is checked with
      // hasAttribute: null means absent or not an element, "" means present but empty.
      if ("".equals(attrvalue)
          && (((Element) declarationElement).hasAttribute(attributeName) == false)) {
        attrvalue = null;
      }
    }

    return (attrvalue);
  }

  /**
   * Get QName for node
   *
   * @param node
   *
   * @return QName
   */
  public static QName getQName(Node node) {
    String nURI = node.getNamespaceURI();

    if ((node.getNodeType() == Node.ATTRIBUTE_NODE) && (nURI == null)) {
      nURI = null;
    }

    // Builds the QName from namespace URI and local name; QName turns a null URI into the empty
    // namespace, and a node without a local name, as created by non-namespace DOM methods, makes
    // the constructor throw IllegalArgumentException.
    QName returnNode = new QName(nURI, node.getLocalName());

    return (returnNode);
  }

  /**
   * Method indexOfElements
   *
   * @param parent
   * @param child
   *
   * @return Index
   */
  public static int indexOfElements(
                         Element parent,
                         Element child) {
    // Zero-based index of child among parent's element children only, compared by identity; -1 for
    // a null parent or a child not found. In <p>text<a/><b/></p>, b has index 1.
    int index = -1;

    if (parent != null) {
      NodeList children = DomUtil.getElementNodeList(parent);

      for (int i = 0; (index == -1) && (i < children.getLength()); i++) {
        if (child == children.item(i)) {
          index = i;
        }
      }

    }
    return (index);
  }


  /**
   * Method getSubList
   *
   * @param element
   * @param start
   * @param end
   *
   * @return List
   */
  public static List getSubList(
                         Element element,
                         int     start,
                         int     end) {
    // Returns element children from start inclusive to end exclusive, clipped to how many exist;
    // end below start makes the ArrayList constructor throw IllegalArgumentException.
    NodeList list = getElementNodeList(element);
    ArrayList sub = new ArrayList(end - start);

    for (int i = start; (i < list.getLength()) && (i < end); i++) {
      sub.add(list.item(i));
    }

    return (sub);
  }


  /**
   * Getting an attribute value.
   *
   * @param declarationElement
   * @param attributeName
   * @param defaultValue
   *
   * @return String value
   */
  public static String getAttributeValue(
                               Node declarationElement,
                               String     attributeName,
                               String     defaultValue) {
    String value = DomUtil.getAttributeValue(declarationElement, attributeName);


    // defaultValue is used only when the attribute is absent or the node is not an element; an
    // attribute present with an empty value still returns "".
    if (value == null) {
      value = defaultValue;
    }

    return (value);
  }

  /**
   * Method setText
   *
   * @param cNode
   * @param value
   */
  public static void setText(
                     Node   cNode,
                     String value) {
    // The value is trimmed before any branch, so "  a  " is stored as "a" on attributes, text
    // nodes and elements alike.
    if (value != null) {
      value = value.trim();
    }

    if (cNode instanceof Attr) {
      ((Attr) cNode).setValue(value);
    } else if (cNode instanceof Text) {
      ((Text) cNode).setData(value);
    } else {
        // TODO: I need to normalize here as it might be  <text> text <elem/> text </text>

        Node fChild = cNode.getFirstChild();

      // For other nodes only the first child is touched. A leading text or CDATA child gets the
      // new value in place; otherwise a non-empty value is inserted as a new first text node and
      // an empty one changes nothing. Later text children, as in <a>x<b/>y</a>, keep their
      // contents.
      if (value != null) {
        if ((fChild != null)
            && ((fChild.getNodeType() == Node.TEXT_NODE)
                  || (fChild.getNodeType() == Node.CDATA_SECTION_NODE))) {
          // in place change
          fChild.normalize();
          fChild.setNodeValue(value);
        }else if("".equals(value)) {
          // don't insert empty nodes....
        } else {

              // no text
          cNode.insertBefore(cNode.getOwnerDocument().createTextNode(value), cNode.getFirstChild());
        }
      } else {

        // remove node
        if ((fChild != null) && (fChild.getNodeType() == Node.TEXT_NODE)) {
            // A null value removes the first child only when it is a plain text node; a leading
            // CDATA section stays.
            cNode.removeChild(fChild);
          }
      }
    }
  }

  /**
   * Method serialize
   *
   * @param out
   * @param doc
   *
   * @throws IOException
   */
  public static void serialize(OutputStream out, Document doc)
          throws IOException {
      // Writes only the document element and its subtree, with no XML declaration, doctype or
      // nodes outside the root. PrintStream encodes characters with the platform default charset
      // and is not closed here, so out stays open for the caller.
      submitElement(new PrintStream( out), doc.getDocumentElement());
  }

  /**
   * Method submitAttribute
   *
   * @param out
   * @param element
   *
   * @throws IOException
   */
  private static void submitAttribute(PrintStream out, Attr element)
          throws IOException {
      // Attributes are written by node name, so namespace declarations appear as stored, and
      // values go in double quotes after escaping.
      out.print(' ');
      out.print(element.getNodeName());
      out.print("=\"");
      submitEscapedAttrbutes(out, element.getValue ());
      out.print('\"');
  }

  /**
   * Method submitElement
   *
   * @param out
   * @param element
   *
   * @throws IOException
   */
  private static void submitElement(PrintStream out, Element element)
          throws IOException {
   // normalize merges adjacent text nodes and removes empty ones in the live document before
   // writing, so serializing changes the DOM being written.
   element.normalize();

      out.print("<" + element.getNodeName());

      NamedNodeMap attributes = element.getAttributes();

      for (int i = 0; i < attributes.getLength(); i++)
          submitAttribute(out, (Attr) attributes.item(i));

      // An element with no children is written as <name/>; one whose children are only whitespace
      // text still has children, so it becomes <name></name> with nothing between.
      if (element.hasChildNodes()) {
          out.print(">");

          NodeList children = element.getChildNodes();

          for (int i = 0; i < children.getLength(); i++) {
           Node child = children.item(i);

              // Only text, CDATA and element children are written; comments, processing
              // instructions and entity references are dropped.
              switch (child.getNodeType()) {
              case Node.CDATA_SECTION_NODE :
              case Node.TEXT_NODE :
                  // CDATASection extends Text, so one cast serves both cases.
                  submitContent(out, (Text)child);
                  break;
              case Node.ELEMENT_NODE :
                  submitElement(out, (Element) child);
                  break;
              }
          }

          out.print("</" + element.getNodeName() + ">");
      } else {
          out.print("/>");
      }
  }

  /**
   * Method submitContent
   *
   * @param out
   * @param element
   *
   * @throws IOException
   */
  private static void submitContent(PrintStream out, Text element)
          throws IOException {
      String text = element.getData();

      // Text is trimmed, so leading and trailing whitespace is lost and whitespace-only nodes
      // vanish: "  a b  " is written as "a b".
      text = text.trim();

   if (text.length() == 0) {
          return;
      }

   // CDATA content is written raw inside a CDATA section; other text is escaped.
   if (element.getNodeType() == Node.CDATA_SECTION_NODE) {
          out.print("<![CDATA[");
          out.print(text);
          out.print("]]>");
      } else {
          submitEscaped(out, text);
      }
  }

  /**
   * Method submitEscaped
   *
   * @param out
   * @param text
   */
  private static void submitEscaped(PrintStream out, String text) {
      // Escapes the five XML special characters, e.g. a<b & 'c' becomes a&lt;b &amp;
      // &apos;c&apos;; every other character passes through unchanged.
      for (int i = 0; i< text.length(); i++) {
          char c = 0;

          switch ( c = text.charAt(i)) {
            case '<' :
              out.print( "&lt;");
              break;
            case '>' :
              out.print( "&gt;");
              break;
            case '&' :
              out.print( "&amp;");
              break;
            case '\'' :
              out.print( "&apos;");
              break;
            case '\"' :
              out.print( "&quot;");
              break;
            default :
              out.print( c);
              break;
          }
      }
  }

  /**
   * Method submitEscapedAttrbutes
   *
   * @param out
   * @param text
   */
  private static void submitEscapedAttrbutes(PrintStream out, String text) {
      // Same as submitEscaped except that a single quote passes through, so it's stays it's.
      for (int i = 0; i< text.length(); i++) {
          char c = 0;

          switch ( c = text.charAt(i)) {
            case '<' :
              out.print( "&lt;");
              break;
            case '>' :
              out.print( "&gt;");
              break;
            case '&' :
              out.print( "&amp;");
              break;
            case '\"' :
              // attribute values are written in double quotes
              out.print( "&quot;");
              break;
            default :
              out.print( c);
              break;
            }
      }
  }

  /**
   * String value from an element
   *
   * @param e
   * @param rt
   *
   * @return
   */
  public static String getText(
                    Node    e,
                    boolean rt) {
    String text = null;

    // Each test fills its cached Class field through loadClass on first use, then checks whether
    // e's class implements that DOM interface; Element is tried first, then Attr, then Text, and
    // any other node kind leaves text null.
    if ((elementClass == null) ? ((elementClass = DomUtil.loadClass("org.w3c.dom.Element"))).isAssignableFrom(e.getClass())
                                 : elementClass.isAssignableFrom(e.getClass())) {

      // An element's text is its first direct text child, falling back to the first CDATA child;
      // descendants and later text children are ignored, so <a>x<b/>y</a> gives "x".
      Node n = DomUtil.getFirstChildNodeOfType(e, Node.TEXT_NODE);

      if (n == null) {
        n = DomUtil.getFirstChildNodeOfType(e, Node.CDATA_SECTION_NODE);
      }

      // CDATASection extends Text, so the instanceof test also accepts the CDATA fallback.
      if (n instanceof Text) {
        text = ((Text) n).getNodeValue();
      }

    } else
      if ((attrClass == null) ? ((attrClass = DomUtil.loadClass("org.w3c.dom.Attr"))).isAssignableFrom(e.getClass())
                        : attrClass.isAssignableFrom(e.getClass())) {
      text = e.getNodeValue();
    } else
      if ((textClass == null) ? ((textClass = DomUtil.loadClass("org.w3c.dom.Text"))).isAssignableFrom(e.getClass())
                        : textClass.isAssignableFrom(e.getClass())) {
      text = e.getNodeValue();
    }

        // With rt true the text is trimmed and a missing text stays null; with rt false whitespace
        // is kept and null becomes "", so an element without text gives null or "" respectively.
        if ((text != null) && rt) {
            text = text.trim ();
        }

    if ((text == null) && (!rt)) {
      text = "";
    }

    return (text);
  }

  /**
   * String value from an element
   *
   * @param e
   *
   * @return
   */
  public static String getText(Node e) {
    // Trims, so a missing text comes back as null rather than "".
    return DomUtil.getText(e, true);
  }

  /**
   * Element getPreviousSiblingElement
   *
   * @param e
   *
   * @return
   */
  public static Element getPreviousSiblingElement(Element e) {
    Element ret = null;

    // Skips text, comments and other non-element siblings; null if no element precedes.
    Node n = e.getPreviousSibling();

    while ((n != null) && (n.getNodeType() != Node.ELEMENT_NODE)) {
      n = n.getPreviousSibling();
    }

    if (n != null) {
      ret = (Element) n;
    }

    return (ret);
  }

  /**
   * Element getNextSiblingElement
   *
   * @param e
   *
   * @return
   */
  public static Element getNextSiblingElement(Element e) {
    Element ret = null;

    // Mirror of getPreviousSiblingElement toward later siblings; null if no element follows.
    Node n = e.getNextSibling();

    while ((n != null) && (n.getNodeType() != Node.ELEMENT_NODE)) {
      n = n.getNextSibling();
    }

    if (n != null) {
      ret = (Element) n;
    }

    return (ret);
  }

  /**
   * getChildElementCount
   *
   * @param parent
   * @param namespaceURI
   * @param name
   *
   * @return Returns a count of the number of child elements with the
   * argument tag name.
   */
  public static int getChildElementCount(
                         Element parent,
                         String  namespaceURI,
                         String  name) {
    NodeList children = parent.getChildNodes();
    int      count = 0;

    for (int i = 0; i < children.getLength(); i++) {
      // Counts element children whose local name equals name and whose namespace URI equals
      // namespaceURI, with two nulls matching; a null name counts nothing. For <p><x/><x/><y/></p>
      // without namespaces and name "x", the result is 2.
      if ((children.item(i).getNodeType() == Node.ELEMENT_NODE)
          && ((name != null) && name.equals(children.item(i).getLocalName()))
          && ((namespaceURI == children.item(i).getNamespaceURI())
                || ((namespaceURI != null)
                      && namespaceURI.equals(children.item(i).getNamespaceURI())))) {
          count++;
        }
      }

    return (count);
  }

  /**
   * Returns the first element child with the given local name whose namespace URI equals the
   * parent element's own namespace, not one passed by the caller; children in other namespaces are
   * skipped, and null means no match.
   */
  public static Element getChildElement(
                               Element element,
                               String  name) {
    Element ret = null;

    NodeList nl = element.getChildNodes();

    int nchilds = nl.getLength();

    for (int i = 0; i < nchilds; i++) {
        Node n = nl.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
              if (n.getLocalName().equals(name)) { // these are ncnames
                // The == test covers both URIs being null; the equals branch covers equal non-null
                // strings.
                if (element.getNamespaceURI() == n.getNamespaceURI()) {
                  ret = (Element) n;
                } else {
                  if ((n.getNamespaceURI() != null)
                      && n.getNamespaceURI().equals(element.getNamespaceURI())) {
                      ret = (Element) n;
                    }
                }
              }

            if (ret != null) {
              break;
            }
      }
    }

    return (ret);
  }

  /**
   * Returns the first direct child of the given node type, or null when there is none; only
   * children are searched, not deeper descendants.
   */
  public static Node getFirstChildNodeOfType(
                                    Node  node,
                                    short type) {
    Node found = null;

    if (node.hasChildNodes()) {
      NodeList list = node.getChildNodes();

      for (int i = 0; (found == null) && (i < list.getLength()); i++) {
        if (type == list.item(i).getNodeType()) {
          found = list.item(i);
        }
      }
    }

    return (found);
  }

  /**
   *
   * @param node
   *
   * @return Returns the first child Element of a Node.
   */
  public static Element getFirstChildElement(Node node) {
    return (Element) DomUtil.getFirstChildNodeOfType(node, Node.ELEMENT_NODE);
  }

  /**
   *
   * @param node
   *
   * @return Returns the first child Text node of the Node.
   */
  public static Text getFirstChildText(Node node) {
    return (Text) DomUtil.getFirstChildNodeOfType(node, Node.TEXT_NODE);
  }

  /**
   * @param n
   * @return
   */
  public static Element getParentElement(Node n) {
    // An attribute gives null here because its parent node is null, whereas
    // getParentElementAsDom4J reaches the owner element; a non-element parent such as the Document
    // also gives null.
    n = n.getParentNode();

    if (n instanceof Element) {
    } else {
      n = null;
    }

    return (Element) n;
  }

  /**
   * Method getElementChildIterator
   *
   * @param current
   *
   * @return Returns an Iterator over the child elements of current
   */
  public static Iterator getElementChildIterator(Node current) {
    // The element children are copied into a list first, so the iterator reflects the children at
    // call time and later DOM changes do not alter it.
    ArrayList impl = new ArrayList();
    NodeList  list = current.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
        impl.add(list.item(i));
      }
    }

    return (impl.iterator());

  }
  /**
   * Method getElementNodeList
   * @param current
   * @return
   */
  public static NodeList getElementNodeList(Node current) {
    // Fills a NodeListImpl with the element children; indexOfElements and getSubList index into
    // this list, so their positions count elements only.
    NodeListImpl impl = new NodeListImpl();
    NodeList list = current.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
        impl.add(list.item(i));
      }
    }

    return (impl);

  }

  /**
   * Takes the current node and gets all of its child element nodes.
   * @param current The current node to take the child element nodes from.
   * @return An List of the Elements or an empty list, but never null.
   */
  public static List getElements(Node current) {
    // Same element-only selection as getElementNodeList, returned as an ArrayList; a node with no
    // element children yields an empty list, never null.
    ArrayList impl = new ArrayList();
    NodeList list = current.getChildNodes();

    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
        impl.add(list.item(i));
      }
    }

    return (impl);
  }

  /**
   * @param node
   * @return
   */
  public static Set getAttributes(Node node) {
      // Collections.EMPTY_SET is shared and immutable, so callers must not add to the result when
      // the node has no attributes. Attributes whose names start with xmlns are left out, so a
      // node carrying only declarations returns an empty HashSet.
      Set set = Collections.EMPTY_SET;

      if (node.hasAttributes()) {
          set = new HashSet();

          NamedNodeMap nnm = node.getAttributes();

          for (int i = 0; i < nnm.getLength(); i++) {
              if (!nnm.item(i).getNodeName().startsWith("xmlns")) {
                  set.add(nnm.item(i));
              }
          }

          return (set);
      }

      return (set);
  }
  /**
   * Method booleanValue
   * @param value
   * @return
   */
  public static boolean booleanValue(String value) {
    // Only "true" in any case and "1" count as true; "yes", "0", null and anything else are false.
    return ("true".equalsIgnoreCase(value) || "1".equals(value));
  }

  /**
   * @param e1
   * @param e2
   * @return
   */
  public static boolean sameAttributes(Element e1, Element e2) {
      boolean same = false;

      NamedNodeMap nm1 = e1.getAttributes();
      NamedNodeMap nm2 = e2.getAttributes();

      // Attributes are compared position by position, so both maps must list the attributes in the
      // same order for them to match.
      if (nm1.getLength() == nm2.getLength()) {
          same = true;
          for (int i = 0; (i < nm1.getLength()) && same; i++) {
              Node a1 = nm1.item(i);
              Node a2 = nm2.item(i);

              same = same && equalNodes(a1, a2);
          }
      }

      return (same);
  }

  /**
   * @param e1
   * @param e2
   * @return
   */
  public static boolean sameChildren(Element e1, Element e2) {
      boolean same = false;

      NodeList nl1 = e1.getChildNodes();
      NodeList nl2 = e2.getChildNodes();

      // Children are compared pairwise in order, including whitespace text and comments, so <a>
      // <b/></a> and <a><b/></a> differ.
      if (nl1.getLength() == nl2.getLength()) {
          same = true;
          for (int i = 0; (i < nl1.getLength()) && same; i++) {
              Node c1 = nl1.item(i);
              Node c2 = nl2.item(i);

              same = same && equalNodes(c1, c2);
          }
      }

      return (same);

  }

  /**
   * @param n1
   * @param n2
   * @return
   */
  public static boolean equalNodes(Node n1, Node n2) {
      boolean equal = false;

      // Nodes of different types are never equal. Text, CDATA and comments compare by value;
      // elements by local name, namespace URI, attributes and children, recursing through
      // sameAttributes and sameChildren; attributes by local name, namespace URI and value. Any
      // other type, such as a processing instruction, returns false even for the same node.
      if (n1.getNodeType() == n2.getNodeType()) {
          switch (n1.getNodeType()) {
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
          case Node.COMMENT_NODE:
              equal = n1.getNodeValue().equals(n2.getNodeValue());
              break;

          case Node.ELEMENT_NODE:
              equal = n1.getLocalName().equals(n2.getLocalName());
              // Namespace URIs match when both are null or are equal strings.
              equal = equal && (((n1.getNamespaceURI() == null) && (n2.getNamespaceURI() == null))
                                || ((n1.getNamespaceURI() != null)
                                    && n1.getNamespaceURI().equals(n2.getNamespaceURI())));
              equal = equal && sameAttributes((Element) n1, (Element) n2);
              equal = equal && sameChildren((Element) n1, (Element) n2);
              break;

          case Node.ATTRIBUTE_NODE:

              equal = n1.getLocalName().equals(n2.getLocalName());
              equal = equal && (((n1.getNamespaceURI() == null) && (n2.getNamespaceURI() == null))
                                || ((n1.getNamespaceURI() != null)
                                    && n1.getNamespaceURI().equals(n2.getNamespaceURI())));
              equal = equal && n1.getNodeValue().equals(n2.getNodeValue());
              break;

          default:
          }
      }

      return (equal);
  }

  /**
   * Method loadClass
   * @param className
   * @return
   */
  static Class loadClass(String className) {
    // Turns a missing class into NoClassDefFoundError, an unchecked error, so getText need not
    // handle ClassNotFoundException.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  //~ Static fields/initializers ***********************************************

  /** Field elementClass */
  static Class elementClass;

  /** Field attrClass */
  static Class attrClass;

  /** Field textClass */
  static Class textClass;
}
