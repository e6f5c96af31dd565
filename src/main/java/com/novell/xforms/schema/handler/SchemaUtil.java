/*
 * Static helpers over W3C DOM nodes. They resolve namespace prefixes and URIs by walking up
 * ancestor declarations, read and write text and attribute values, and collect child elements and
 * attributes while skipping nodes flagged not relevant in user data. They also render nodes as
 * debug strings and write an element tree to a stream as XML. The only shared state is the three
 * Class objects that getText caches lazily. isRelevant is the common filter behind the element
 * lists, the attribute set and the first-child lookups, so indexes passed to indexOfElements and
 * getSubList count relevant elements only.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.model.Model;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.objects.NodeListImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/**
 * This class has a set of utility functions
 */

public class SchemaUtil {

    /**
     * Class objects for the DOM Element, Attr and Text interfaces. getText fills them through
     * classForName on first use and reads them on every later call.
     */
    static Class elementClass, attrClass, textClass;;


    public static String getNamespace(String ns)
    {
        // An empty string is mapped to null so callers can treat "no namespace" one way; any other
        // value, null included, is returned unchanged.
        if ("".equals(ns)) return null;
        else return ns;
    }

    /** Get Namespace URI for the prefix.
     * @param node Node.
     * @param prefix Prefix.
     * @return URI for the prefix, or <CODE>null</CODE>
     * if not declared.
     */
    public static final String getURIForPrefix(Node node, String prefix)
    {
       // An Attr has no parent node in the DOM, so resolution starts from its owner element;
       // otherwise getNamespaceWithPrefix would see only the xml binding.
       Node d = node;
       if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
          d = ((Attr) node).getOwnerElement();
       }
       // When the node belongs to a model, the declarations in scope at the model's declaration
       // element form the base map, and putAll then lets the node's own in-scope declarations
       // replace any prefix they both bind.
       Model model = XPathHelper.getModel(d);
       Map namespaceMap = null;
       if (model != null) {
          namespaceMap = getNamespaceWithPrefix(model.getDeclarationElement());
       }
       if (namespaceMap != null) {
          namespaceMap.putAll(getNamespaceWithPrefix(d));
       } else {
          namespaceMap = getNamespaceWithPrefix(d);
       }
       // A null prefix asks for the default namespace, which getNamespaceWithPrefix stores under
       // the key "xmlns"; an undeclared prefix yields null.
       if (prefix == null) {
          return (String) namespaceMap.get("xmlns");
       }
       return (String) namespaceMap.get(prefix);
    }

    /**
     * Resolves a node to the element it belongs to: an attribute gives its owner element, an
     * element gives itself, and any other node type throws a RuntimeException whose message is
     * built with nodeToString.
     */
    public static Element getElement(Node n) {
        if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
            return ((Attr) n).getOwnerElement();
        }
        else if (n.getNodeType() == Node.ELEMENT_NODE) {
            return (Element) n;
        } else {
            throw new RuntimeException(nodeToString(n)+" cannot resolve to a element");
        }
    }

    /**
    * Return a map of all namespaces in scope for the supplied node
    *
    * @param node the node to inspect for namespace declarations
    * @return a map containing all of the namespace previously statically defined
    */
    public static final Map getNamespaceWithPrefix(Node node)
    {
       Node temp = node;
       // The TreeMap keeps prefixes sorted. The walk goes from the starting node outward, so the
       // first declaration seen for a prefix is the innermost one in scope.
       Map namespaceDecl = new TreeMap();
       while (temp != null)
           {
           if (temp instanceof Element)
              {
              Element element = (Element) temp;
              NamedNodeMap nnm = element.getAttributes();
              for (int i=0; i < nnm.getLength(); i++)
                 {
                 Attr attribute = (Attr) nnm.item(i);
                 String prefix = attribute.getNodeName();
                 // Any attribute whose name begins with "xmlns" counts as a declaration. For
                 // "xmlns:xf" (length 8) substring(6) gives "xf"; a bare "xmlns" is stored under
                 // the key "xmlns".
                 if (prefix.startsWith("xmlns")) {
                    try {
                       if (prefix.length() > 5) {
                          prefix = prefix.substring(6, prefix.length());
                       } else {
                          prefix = "xmlns";
                       }
                       // Only the first, innermost, binding of a prefix is kept, so inner
                       // declarations shadow outer ones.
                       if (!namespaceDecl.containsKey(prefix)) {
                          namespaceDecl.put(prefix, attribute.getNodeValue());
                       }
                    } catch (DOMException domException) /*NOPMD*/
                       {
                       /* Ignore attribute */
                       }
                    }
                 }
              }

           // Getting to the Document ends the loop on the next step, because its parent is null.
           temp = temp.getParentNode();
           }

       /* The xml prefix is always bound to the XML namespace */
       namespaceDecl.put("xml", "http://www.w3.org/XML/1998/namespace");
       // The xml entry is put after the walk, so it replaces any explicit declaration of that
       // prefix.
       return namespaceDecl;
    }

    /*
     * Check if the current model item is set to relevant
     */
    public static boolean isRelevant(org.w3c.dom.Node node) {
        // The flag is user data attached under a fixed key; a node that never had it set counts as
        // relevant, and only an explicit Boolean false makes it irrelevant.
        Boolean relevant = (Boolean)UserDataHelper.getObject(
                node, "novell-state-relevant");
        return (relevant == null || relevant.booleanValue());
    }

    /**
     * Returns the prefix of the first declaration, searching outward from the node, whose value
     * equals namespaceURI; namespaceURI must not be null because equals is called on it.
     */
    public static final String getPrefixForNamespace(Node from, String namespaceURI)
    {
        Node temp = from;
        while (temp != null)
           {
           if (temp.getNodeType() == Node.ELEMENT_NODE)
              {
              Element element = (Element) temp;
              NamedNodeMap nnm = element.getAttributes();
              for (int i=0; i < nnm.getLength(); i++)
                 {
                 Attr attribute = (Attr) nnm.item(i);
                 String prefix = attribute.getNodeName();
                 if (prefix.startsWith("xmlns"))
                    {
                    // Within one element, attributes are checked in NamedNodeMap order, and the
                    // first match on any ancestor level ends the search.
                    if (namespaceURI.equals(attribute.getNodeValue()))
                       {
                       if (prefix.length() > 5)
                          {
                          prefix = prefix.substring(6, prefix.length());
                          return prefix;
                          }
                       else
                          {
                          // A default declaration ("xmlns") that matches returns null, so a null
                          // result means either a default-namespace binding or no binding at all.
                          return null;
                          }
                       }
                    }
                 }
              }

           // Starting from an attribute, the first pass scans nothing because it is not an
           // element; the walk then moves to the owner element.
           if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
              temp = ((Attr)temp).getOwnerElement();
           }
           else
              temp = temp.getParentNode();
           }

        return null;
    }

    /**
     * Retrieve the namespace URI
     * @param from Node object
     * @param sprefix prefix string. Can be <CODE>null</CODE> for matching unprefixed elements
     * @return the namespace URI
     */
    public static final String getNamespaceForPrefix(Node from, String sprefix)
    {
        // Searches outward from the node and returns the value of the innermost declaration of
        // sprefix. A null sprefix matches the default "xmlns" declaration, and null is returned if
        // nothing matches.
        Node temp = from;
        while (temp != null)
        {
            if (temp.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element) temp;
                NamedNodeMap nnm = element.getAttributes();
                for (int i=0; i < nnm.getLength(); i++)
                {
                    Attr attribute = (Attr) nnm.item(i);
                    String prefix = attribute.getNodeName();
                    if (prefix.startsWith("xmlns"))
                    {
                        if (prefix.length() > 5)
                        {
                            prefix = prefix.substring(6, prefix.length());
                            // For sprefix "xf", an attribute "xmlns:xf" is reduced to "xf" and
                            // matches. A prefixed declaration never matches a null sprefix,
                            // because "xf".equals(null) is false.
                            if (prefix.equals(sprefix))
                            {
                                return attribute.getNodeValue();
                            }
                        }
                        else if (sprefix == null)
                        {
                            return attribute.getNodeValue();
                        }
                    }
                }
            }

            if (temp.getNodeType() == Node.ATTRIBUTE_NODE) {
                temp = ((Attr)temp).getOwnerElement();
            }
            else {
                temp = temp.getParentNode();
            }
        }

        return null;
    }

    /**
     * Gives the element that directly contains the node. For an attribute this is its owner
     * element; for other nodes it is the parent, but only if that parent is an element.
     */
    public static Element getParentElementAsDom4J(Node node)
    {
       Node res = null;
       switch(node.getNodeType())
            {
            case Node.ATTRIBUTE_NODE:
                 res = ((Attr) node).getOwnerElement();
                 break;
            default:
                 break;
            }
       // Non-attribute nodes fall through to getParentNode, and an attribute without an owner
       // element also falls through, where its null parent leaves the result null.
       if (res == null) res = node.getParentNode();
       // A parent that is a Document or another non-element node gives null, so the root element
       // has no parent element here.
       if (res != null && res.getNodeType() != Node.ELEMENT_NODE)
           res = null;
       return (Element)res;
    }

    /*
     * Returns the node itself if it is a document, otherwise its owner document.
     */
    public static Document getDocument(Node node) {
        // This is needed because getOwnerDocument returns null when called on a Document itself.
        return node.getNodeType() == Node.DOCUMENT_NODE ?
                (Document)node : node.getOwnerDocument();
    }

    public static String getPlacement(Node node)
    {
       Node temp = node;
       int depth = 0;
       while (temp != null)
       {
          temp = temp.getParentNode();
          depth++;
       }
       StringBuffer buf = new StringBuffer();
       temp = node;

       synchronized(buf)
          {
          // Builds the path from the top down. At each level it counts all preceding siblings of
          // any node type, then moves up, and it adds that count in front of the buffer.
          while (temp != null) {
             int height = 0;
             while (temp.getPreviousSibling() != null)
             {
                temp = temp.getPreviousSibling();
                height++;
             }

             temp = temp.getParentNode();
             depth -= 1;
             if (temp != null)
             {
                // The count is added only when a parent exists, so the top node (usually the
                // Document) adds nothing. The third child of the root element, where the root has
                // no preceding siblings, gives "2" and then "0", so the result is "02".
                buf.insert(0, height);
             }
          }
       }
       return buf.toString();
    }

    /**
     * get the modified node. The event target is not always the
     * node that was actually modified.
     */
    public static Node getModifiedNode(Event event) {
        // Only the two mutation event types tested below change the result; for any other type the
        // event target is returned as is.
        Node modifiedNode = (Node)event.getTarget();
        String type = event.getType();
        /*
         * For attribute modifications the target is the owner element,
         * so use the related attribute node instead.
         */
         if ("DOMAttrModified".equals(type))
            modifiedNode = ((MutationEvent)event).getRelatedNode();
         else if ("DOMCharacterDataModified".equals(type))
            modifiedNode = modifiedNode.getParentNode();

        return modifiedNode;
    }

  /**
    * String representation of the current node.
    *
    * @param node the node to get a string representation of.
    * @return String The string representation of the node.
    */
   public static final String nodeToString(Node node)
       {
       // Null gives "Node was NULL". Node types not listed in the switch, such as Document or
       // processing instructions, give an empty string.
       StringBuffer buf = new StringBuffer();

       try
          {
          synchronized(buf)
             {
             if (node != null)
                {
                switch(node.getNodeType())
                   {
                   case Node.ELEMENT_NODE :
                      printElement(buf, (Element) node);
                      break;
                   case Node.ATTRIBUTE_NODE :
                      printAttribute(buf, (Attr) node);
                      break;
                   case Node.TEXT_NODE :
                      printText(buf, (Text) node);
                      break;
                   case Node.CDATA_SECTION_NODE :
                      printCData(buf, (CDATASection) node);
                      break;
                   case Node.COMMENT_NODE :
                      printComment(buf, (Comment) node);
                      break;
                   }
                }
             else
                buf.append("Node was NULL");
             }
          }
       catch (DOMException ex /*NOPMD*/ )
          {
          }

       return buf.toString();
       }

    /**
     * Renders only the start tag and its attributes, never the children. An element xf:model with
     * id="m" becomes "<xf:model id='m'>" followed by "[xf=" plus its namespace URI and "]".
     */
    public static final void printElement(StringBuffer buf, Element element)
       {
       String prefix = element.getPrefix();
       boolean hasPrefix = prefix != null && !"".equals(prefix);

       buf.append('<');
       if (hasPrefix)
          {
          buf.append(prefix);
          buf.append(':');
          }
       buf.append(element.getLocalName());

       NamedNodeMap map = element.getAttributes();
       // Attributes are printed in NamedNodeMap order, each preceded by a space, so namespace
       // declarations appear as ordinary attributes.
       for (int i=0; i < map.getLength(); i++)
          {
          buf.append(' ');
          printAttribute(buf, (Attr) map.item(i));
          }

       buf.append('>');
       if (hasPrefix)
          {
          buf.append('[');
          buf.append(prefix);
          buf.append('=');
          buf.append(element.getNamespaceURI());
          buf.append(']');
          }
       }

    public static final void printCData(StringBuffer buf, CDATASection cdata)
       {
       try
          {
          // The data is read before any marker is appended, so a DOMException here adds nothing to
          // the buffer.
          String data = cdata.getData();
          buf.append("<![CDATA[");
          buf.append(data);
          buf.append("]]>");
          }
       catch (DOMException domException) /*NOPMD*/
          {
          /* Ignore */
          }
       }

    /**
     * Renders an attribute as name='value', with the value written raw. Unprefixed attributes use
     * the full node name, so "xmlns" or "xmlns:xf" declarations print under their whole name.
     */
    public static final void printAttribute(StringBuffer buf, Attr attribute)
       {
       try
          {
          String prefix = attribute.getPrefix();
          boolean hasPrefix = prefix != null && !"".equals(prefix);
          if (hasPrefix)
             {
             buf.append(prefix);
             buf.append(':');
             }
          buf.append(hasPrefix ? attribute.getLocalName() : attribute.getNodeName());
          buf.append("='");
          buf.append(attribute.getNodeValue());
          buf.append('\'');
          // A prefixed attribute is followed by "[prefix=namespaceURI]"; the prefix is printed
          // before the local name, so "[" is the first thing written after the value.
          if (hasPrefix)
             {
             buf.append('[');
             buf.append(prefix);
             buf.append('=');
             buf.append(attribute.getNamespaceURI());
             buf.append(']');
             }
          }
       catch (DOMException domException) /*NOPMD*/
          {
          /* Ignore attribute */
          }
       }

    public static final void printText(StringBuffer buf, Text text)
       {
       try
          {
          // Text prints as "#TEXT[data]", so whitespace-only text is still visible in the bracket.
          buf.append("#TEXT[");
          buf.append(text.getData());
          buf.append("]");
          }
       catch (DOMException domException) /*NOPMD*/
          {
          /* Ignore */
          }
       }

    public static final void printComment(StringBuffer buf, Comment comment)
       {
       try
          {
          // The comment data is appended without checking its content.
          buf.append("<!--");
          buf.append(comment.getData());
          buf.append("-->");
          }
       catch (DOMException domException) /*NOPMD*/
          {
          /* Ignore */
          }
        }


    /*
     * Method return the value of the attribute for the given <code>
     * declarationElement</code> or null if there is no attribute of the
     * supplied name.
     */
    public static String getAttributeValue(Node declarationElement,
            String attributeName) {
        String attrvalue = null;
        // Non-element nodes, including attributes, always give null.
        if (declarationElement.getNodeType() == Node.ELEMENT_NODE) {
            attrvalue = ((Element)declarationElement).getAttribute(attributeName);
            // getAttribute returns "" for an absent attribute, so hasAttribute tells an absent
            // attribute (null) from one that is present but empty (stays "").
            if ("".equals(attrvalue) && ! ((Element)declarationElement).hasAttribute(attributeName)) {
                attrvalue = null;
            }
        }
        return attrvalue;
    }

    /*
     * Get a QName for a node
     */
    public static javax.xml.namespace.QName getQName(Node node) {
        String nURI = node.getNamespaceURI();
        if (node.getNodeType() == Node.ATTRIBUTE_NODE && nURI == null) {
            nURI = null;
        }
        // The local name falls back to the node name for nodes created without namespace support,
        // whose getLocalName is null. QName turns a null namespace URI into the empty one.
        return new QName(nURI,node.getLocalName() != null ? node.getLocalName() :
                node.getNodeName());
    }

    /**
     * Get the index of an element in the node by reference equality
     * @param parent the parent element
     * @param child the child element to look for
     * @return the index among the relevant child elements, or -1 if not found
     */
    public static int indexOfElements(Element parent, Element child) {
        // The index is a position among the relevant element children only, so it can differ from
        // the child's DOM position. It is -1 for a null parent or a child that is absent or not
        // relevant.
        int index = -1;
        if (parent != null) {
            NodeList children = SchemaUtil.getElementNodeList(parent);
            for (int i=0; index == -1 && i < children.getLength(); i++) {
                // The test uses reference equality and stops at the first match, so an element
                // that is equal but not the same object is not found.
                if (child == children.item(i)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Returns the relevant child elements from node index 'start' up to,
     * but not including, node index 'end'.
     * @param element the element to take the child elements from
     * @param start the start element node index
     * @param end the end element node index
     * @return the new node list
     */
    public static List getSubList(Element element, int start,int end) {
        // Indexes refer to the relevant-element list from getElementNodeList. With five relevant
        // children, start 1 and end 3 give the items at 1 and 2; an end past the list is clipped,
        // and start >= end gives an empty list.
        NodeList list = SchemaUtil.getElementNodeList(element);
        // If end is less than start, the capacity is negative and ArrayList throws an
        // IllegalArgumentException.
        ArrayList sub = new ArrayList(end - start);
        for (int i=start; i < list.getLength() && i < end; i++) {
            sub.add(list.item(i));
        }
        return sub;
    }


    /*
     * Returns the default value specified if there is no attribute on the
     * supplied element or the value specified on that element.
     */
    public static String getAttributeValue(Node declarationElement,
            String attributeName, String defaultValue) {
        // The default applies only when the attribute is absent or the node is not an element; an
        // attribute that is present but empty returns "".
        String value = getAttributeValue(declarationElement,attributeName);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Set the first text node child of the node to new text
     * If the text node does not exist before , this will create it.
     * @param cNode the node to operate on
     * @param value the new text string to replace with
     */
    public static void setText(Node cNode, String value) {
        // The value is trimmed before it is stored, so "  a " is written as "a" for both
        // attributes and elements.
        if (null != value) value = value.trim();
        if (cNode instanceof Attr) {
            ((Attr)cNode).setValue(value);
        } else {
            // For non-attribute nodes only a leading text child is reused. In a element holding
            // "x", then a child element b, then "y", setting "z" gives "z", b, "y": text after a
            // non-text child is left alone.
            Node fChild = cNode.getFirstChild();
            if (value != null) {
                if (null != fChild  && fChild.getNodeType() == Node.TEXT_NODE) {
                    // Remove adjacent text nodes so the first text node is the only one
                    while (fChild.getNextSibling() != null && fChild.getNextSibling().getNodeType() == Node.TEXT_NODE) {
                        // Text siblings that directly follow the first one are removed, so after
                        // the update the first text node alone holds the run of leading text.
                        cNode.removeChild(fChild.getNextSibling());
                    }
                    fChild.setNodeValue(value);
                } else {
                    // With no leading text node, a new one goes before the first child; if there
                    // are no children at all, insertBefore with a null reference appends it.
                    cNode.insertBefore(cNode.getOwnerDocument().createTextNode(value),
                            cNode.getFirstChild());
                }
            } else if (null != fChild && fChild.getNodeType() == Node.TEXT_NODE) {
                // A null value removes only a leading text child, and leaves the node unchanged if
                // its first child is not text.
                cNode.removeChild(fChild);
            }
        }
    }


    /**
     * Writes only the document element's subtree, with no XML declaration and no nodes outside the
     * root, using the platform default encoding. The stream passed in is not closed.
     */
    public static void serialize(OutputStream out, Document doc) throws IOException{
        PrintStream ps = new PrintStream(out);
        submitElement(ps, doc.getDocumentElement());
        // PrintStream swallows IOExceptions and only sets an error flag, so checkError, which also
        // flushes, turns a write failure into an IOException.
        if (ps.checkError()) throw new IOException("Error writing serialized document");
    }

    /**
     * The node name is written with its prefix, and namespace declarations are written like any
     * other attribute. The value is double-quoted, which is why the escaping below leaves
     * apostrophes alone.
     */
    private static void submitAttribute(PrintStream out, Attr element) throws IOException{
        out.print(' ');
        out.print(element.getNodeName());
        out.print("=\"");
        submitEscapedAttrbutes(out, element.getValue());
        out.print('"');

    }

    private static void submitElement(PrintStream out, Element element) throws IOException{
        // normalize changes the document being written: it merges adjacent text nodes so each text
        // run goes through submitContent at once.
        element.normalize();
        out.print("<" + element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            submitAttribute(out,(Attr) attributes.item(i));
        }
        // Elements without children are written as empty tags
        if (element.hasChildNodes()) {

            out.print(">");
            NodeList children = element.getChildNodes();
            for (int i=0; i<children.getLength() ; i++) {
                Node child = children.item(i);
                // Elements recurse, and text and CDATA go to submitContent; comments and
                // processing instructions are left out of the output.
                switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    submitElement(out,(Element)child);
                    break;
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                    submitContent(out, (Text) child);
                default:
                }
            }
            out.print("</" + element.getNodeName() + ">");
        } else {
            // Only an element with no child nodes at all becomes an empty tag. One with
            // whitespace-only text still gets an open and close tag with nothing between them,
            // because submitContent drops that text.
            out.print("/>");
        }
    }

    private static void submitContent(PrintStream out, Text element) throws IOException{
        String text = element.getData();
        // Each text node is trimmed and whitespace-only text is dropped, so surrounding whitespace
        // in mixed content is lost. For example, "a " followed by an element b becomes "a"
        // directly before b.
        text = text.trim();
        if (text.length() == 0) return;
        // CDATA content goes out unescaped inside its markers; ordinary text is entity-escaped.
        if (element.getNodeType() == Node.CDATA_SECTION_NODE) {
            out.print("<![CDATA[");
            out.print(text);
            out.print("]]>");

        } else submitEscaped(out, text);

    }

    /**
     * Escapes all five predefined XML entities, so the result can also sit inside quoted attribute
     * values.
     */
    private static void submitEscaped(PrintStream out, String text) {
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                out.print("&lt;");
                break;
            case '>':
                out.print("&gt;");
                break;
            case '"' :
                out.print("&quot;");
                break;
            case '\'':
                out.print("&apos;");
                break;
            case '&':
                out.print("&amp;");
                break;
            default:
                out.print(c);
                break;
            }
        }

    }

    /**
     * The same as submitEscaped except for apostrophes, which can stay literal because
     * submitAttribute always uses double quotes.
     */
    private static void submitEscapedAttrbutes(PrintStream out, String text) {
        for (int i=0; i<text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                out.print("&lt;");
                break;
            case '"' :
                out.print("&quot;");
                break;
            case '>':
                out.print("&gt;");
                break;
            case '&':
                out.print("&amp;");
                break;
            default:
                out.print(c);
                break;
            }
        }

    }
    /**
     * With rt true the text is trimmed and may be null; with rt false it is left untrimmed and
     * null becomes "". CDATASection extends Text, so it matches the third branch; other node types
     * give null or "".
     */
    public static String getText(Node e, boolean rt) {
        String text = null;
        if ((elementClass == null ? ( elementClass = classForName("org.w3c.dom.Element")) : elementClass).isAssignableFrom(e.getClass())) {
            // Normalizing merges adjacent text so the first child holds the whole leading run. If
            // the first child is an element or a comment, the result is null (or "" when rt is
            // false).
            e.normalize();
            Node n = e.getFirstChild();
            if (n instanceof Text) {
                text = ((Text)n).getNodeValue();
            }
        } else if ((attrClass == null ? ( attrClass = classForName("org.w3c.dom.Attr")) : attrClass).isAssignableFrom(e.getClass())) {
            text = e.getNodeValue();
        } else if  ((textClass == null ? ( textClass = classForName("org.w3c.dom.Text")) : textClass).isAssignableFrom(e.getClass())) {
            text = e.getNodeValue();
        }
        if (null != text && rt) text = text.trim();
        if(null == text && !rt) text="";
        return text;
    }
    /**
     * Trims and returns null when there is no text.
     */
    public static String getText(Node e) {
        return getText(e,true);
    }
    /**
     * Skips text, comments and other non-element siblings. The result is null when no earlier
     * sibling is an element.
     */
    public static Element getPreviousSiblingElement(Element e) {
        Element ret = null;
        Node n = e.getPreviousSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getPreviousSibling();
        }
        if (n!= null) ret = (Element) n;
        return ret;
    }
    /**
     * The same walk as getPreviousSiblingElement, but forward; null when no later sibling is an
     * element.
     */
    public static Element getNextSiblingElement(Element e) {
        Element ret = null;
        Node n = e.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        if (n != null) ret= (Element) n;
        return ret;
    }

    /**
     * Counts direct element children with this local name, in any relevance state. A null
     * namespaceURI matches only children with no namespace, and a null name always gives 0.
     */
    public static int getChildElementCount(Element parent,String namespaceURI, String name) {
        NodeList children = parent.getChildNodes();
        int count = 0;
          for (int i=0; i<children.getLength() ; i++) {
             // The namespace is tested first by reference, which covers both being null, and then
             // with equals, so equal non-null strings also match.
             if(children.item(i).getNodeType() == Node.ELEMENT_NODE && (namespaceURI == children.item(i).getNamespaceURI()||(namespaceURI != null && namespaceURI.equals(children.item(i).getNamespaceURI()))) && name != null && name.equals(children.item(i).getLocalName())) count++;
          }
        return count;
    }

    /**
     * Returns the first child element with this local name and the same namespace as the parent
     * element, without any relevance check. Each child element must have a local name, because
     * equals is called on it.
     */
    public static Element getChildElement(Element element, String name) {
        Element ret = null;
        NodeList nl   = element.getChildNodes();
        int nchilds = nl.getLength();
        for (int i=0; i<nchilds; i++) {
            Node n = nl.item(i);
            if ( (n.getNodeType() == Node.ELEMENT_NODE) && n.getLocalName().equals(name)
            && (element.getNamespaceURI() == n.getNamespaceURI() || n.getNamespaceURI() != null && n.getNamespaceURI().equals(element.getNamespaceURI()))) {
                ret = (Element) n; break;
            }
        }
        return ret;
    }

    /**
     * Returns the first child of the given node type that is also relevant, or null; the loop
     * stops as soon as one is found.
     */
    public static Node getFirstChildNodeOfType(Node node, short type) {
        Node found = null;
        if (node.hasChildNodes()) {
            NodeList list = node.getChildNodes();
            for (int i=0; found == null && i < list.getLength(); i++) {
                // Irrelevant nodes are skipped
                if (type == list.item(i).getNodeType() && isRelevant(list.item(i)))
                    found = list.item(i);
            }
        }
        return found;
    }

    public static Element getFirstChildElement(Node node) {
        return (Element) getFirstChildNodeOfType(node, Node.ELEMENT_NODE);
    }

    /**
     * CDATA sections have their own node type, so a leading CDATA child is not returned here.
     */
    public static Text getFirstChildText(Node node) {
        return (Text) getFirstChildNodeOfType(node, Node.TEXT_NODE);
    }

    public static Element getParentElement(Node n) {
        // An attribute has no parent node, so it gives null here, whereas getParentElementAsDom4J
        // gives its owner element.
        n = n.getParentNode();
        if (! (n instanceof Element)) n = null;

        return (Element) n;
    }
    public static Iterator getElementChildIterator(Node current) {
        // The iterator runs over the list that getElements builds at call time, so later DOM
        // changes do not show up in it.
        return getElements(current).iterator();
    }

    /**
     * Get a NodeList of element nodes of a given parent.
     * @param current the parent node to find elements from
     * @return a nodelist of relevant element nodes
     */
    public static NodeList getElementNodeList(Node current) {
        // Filled once at call time with the relevant element children in document order; the same
        // filter as getElements, but returned as a NodeList.
        com.novell.xpath.objects.NodeListImpl impl = new NodeListImpl();
        NodeList list = current.getChildNodes();
        for (int i=0; i<list.getLength() ; i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node nd = list.item(i);
                if (isRelevant(nd)) impl.add(nd);
            }
        }
        return impl;
    }

    /**
     * Get a list of element nodes of a given parent.
     * @param current the parent node to find elements from
     * @return a list of relevant element nodes
     */
 public static List getElements(Node current) {
        // A new ArrayList on every call, so callers may change it without touching the DOM.
        ArrayList impl = new ArrayList();
        NodeList list = current.getChildNodes();
        for (int i=0; i<list.getLength() ; i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Node nd = list.item(i);
                if (isRelevant(nd)) impl.add(nd);
            }
        }
        return impl;
    }

 /**
  * Return the relevant attributes of the node, excluding namespace declarations.
  * @param node the node to read the attributes from
  * @return a set of attribute nodes
  */
    public static Set getAttributes(Node node) {
        // With no attributes at all, the shared immutable empty set is returned, so callers must
        // not add to it. When attributes exist but all are filtered out, a new, changeable empty
        // HashSet is returned.
        Set set = Collections.EMPTY_SET;
        if (node.hasAttributes()) {
            set = new HashSet();
            NamedNodeMap nnm  = node.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                // Any name beginning with "xmlns" is skipped, which removes both default and
                // prefixed namespace declarations.
                if (! nnm.item(i).getNodeName().startsWith("xmlns") && isRelevant(nnm.item(i)))
                    set.add(nnm.item(i));
            }
            return set;
        }
        return set;
    }


    /**
     * Boolean value is true or 1.Anything else is false
     * @param value the string to evaluate
     * @return evaluated boolean value
     */
    public static boolean booleanValue(String value) {
        // Only "true" in any case or exactly "1" is true: "TRUE" and "1" give true, while "yes", "
        // 1" and null give false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /*
     * Class.forname() convenience method
     */
    static Class classForName(String className) {
        // The checked ClassNotFoundException is turned into NoClassDefFoundError, so getText can
        // cache the DOM interface classes without declaring it.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
