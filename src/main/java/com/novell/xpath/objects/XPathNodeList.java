package com.novell.xpath.objects;

import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XPathNodeList extends XPathObject {

    public static final  XPathNodeList EMPTY =
	    new XPathNodeList(NodeListImpl.EMPTY);

    NodeList list;

    public XPathNodeList(NodeList list) {
        this.list = list;
        type = NODELIST;
    }

    public NodeList getNodeList() {
        return list;
    }

    /**
     * Any non-empty node-set is true, whatever its nodes contain.
     */
    public boolean getBoolean() {
        return list.getLength() > 0;
    }

    public double getNumber() {
        return getNumber(getString());
    }

    /**
     * The string-value of a node-set is that of its first node in list order; an empty set gives
     * "".
     */
    public String getString() {
        if (list.getLength() > 0) {
            Node n = list.item(0);
            return getString(n);
        }
        return "";
    }

    public static double getNumber(Node n) {
        return getNumber(getString(n));
    }

    /**
     * Trims, then keeps only the text before the first space, so " 12 34 " gives 12 and blank text
     * gives NaN. Double.parseDouble also accepts forms such as 1e3 or 5d.
     */
    public static double getNumber(String s) {
        s = s.trim();
        if (s.indexOf(' ') != -1) {
            s = s.substring(0, s.indexOf(' '));
        }

        try {
            return s.length() == 0
                   ? Double.NaN
                   : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static String getString(Node n) {
        StringBuffer buffer = new StringBuffer();
        switch(n.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
            case Node.CDATA_SECTION_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.DOCUMENT_NODE:
            case Node.ELEMENT_NODE:
            case Node.TEXT_NODE: {
                // A Document has no owner document, so it serves as its own traversal factory.
                Document doc = (n.getNodeType() == Node.DOCUMENT_NODE)
                        ? (Document)n
                        : n.getOwnerDocument();
                // Requires a DOM implementation that supports DocumentTraversal, or this cast
                // throws ClassCastException.
                DocumentTraversal traversal = (DocumentTraversal)doc;
                // Concatenates text and CDATA descendants in document order, expanding entity
                // references; the root itself is included when it is text.
                NodeIterator iter = traversal.createNodeIterator(
                        n, NodeFilter.SHOW_TEXT | NodeFilter.SHOW_CDATA_SECTION,
                        null, true
                );
                while ((n = iter.nextNode()) != null) {
                    buffer.append(n.getNodeValue());
                }
                // Releases the iterator so the document stops tracking it.
                iter.detach();
                break;
            }

            default:
                // Other node types, such as comments, give their own node value.
                buffer.append(n.getNodeValue());
        }
        return buffer.toString();
    }

    /**
     * XPath 1.0 Specification
     * - 3.4 Boolean Expressions
     *   If one object to be compared is a node-set and the other is a string,
     *   then the comparison will be true if and only if there is a node in the
     *   node-set such that the result of performing the comparison on the
     *   string-value of the node and the other string is true.
     * @param   o The other object to compare to.
     * @return  true if both lists match
     */
     public boolean equals(Object o) {
         // A non-XPathObject argument throws ClassCastException here.
         XPathObject obj = (XPathObject) o;
         if (obj.getType() != NODELIST) {
             // Comparison against a non-node-set follows the other object's equals rules.
             return obj.equals(this);
         }
         // Nodes with empty string-values are skipped on both sides, so two sets holding only
         // empty nodes never match.
         HashSet set = new HashSet();
         for (int i = 0; i < list.getLength(); i++) {
             String str = getString(list.item(i));
             if (!"".equals(str)) {
                 set.add(str);
             }
         }
         NodeList il = obj.getNodeList();
         for (int i = 0; i < il.getLength(); i++) {
             String str = getString(il.item(i));
             if (!"".equals(str) && set.contains(str)) {
                 return true;
             }
         }
         return false;
     }

}
