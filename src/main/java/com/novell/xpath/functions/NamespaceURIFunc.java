/*
 * Implements namespace-uri() for the context node, or for the first node of the node-set argument.
 * An empty node-set gives the empty string. So does a node whose DOM namespace URI is null, which
 * includes any node without a namespace.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import org.w3c.dom.NodeList;

public class NamespaceURIFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getArgumentCount() == 0) {
      if (context.getContextNode().getNamespaceURI() != null) return new XPathString(context.getContextNode().getNamespaceURI());
      return XPathString.EMPTY;
    }
    NodeList list = getNodeListArgument(context, 0);
    if (list.getLength() > 0 && list.item(0).getNamespaceURI() != null) return new XPathString(list.item(0).getNamespaceURI());
    return XPathString.EMPTY;
  }

}
