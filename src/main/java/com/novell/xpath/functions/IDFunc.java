/*
 * Implements id(), which finds elements by ID in the context node's document. For a node-set
 * argument, the string value of each node is looked up and every match is collected in node order.
 * Any other value is converted to one string and looked up once. When nothing matches, the shared
 * empty node list is returned.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IDFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    Node contextNode = context.getContextNode();
    // A Document context node is used directly, because the DOM gives a null owner document for a
    // document node.
    Document document = contextNode.getNodeType() == Node.DOCUMENT_NODE ? (Document)contextNode : contextNode.getOwnerDocument();
    XPathObject id = getArgument(context, 0);
    // A node-set argument: the string value of each node is looked up
    if (id.getType() == XPathObject.NODELIST) {
      NodeListImpl list = null;
      NodeList l = id.getNodeList();
      for (int i = 0; i < l.getLength(); i++) {
        // DOM getElementById only finds attributes that the document declares or marks as IDs.
        Element element = document.getElementById(XPathNodeList.getString(l.item(i)));
        if (element != null) {
          if (list == null) list = new NodeListImpl();
          list.add(element);
        }
      }
      // The list is created only on the first match, so a node-set with no matches falls through
      // to the shared empty result.
      if (list != null) return new XPathNodeList(list);
    } else {
      Element element = document.getElementById(id.getString());
      if (element != null) return new XPathNodeList(new NodeListImpl.SingleNodeList(element));
    }
    return XPathNodeList.EMPTY;
  }

}
