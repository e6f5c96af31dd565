/*
 * Implements name() with the DOM node name of the context node, or of the first node in the
 * node-set argument. An empty node-set gives "". The DOM name keeps any prefix, as in "xf:input",
 * and text nodes give "#text".
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    Node nd;
    if (getArgumentCount() == 0) nd = context.getContextNode();
    else {
      NodeList list = getNodeListArgument(context, 0);
      if (list.getLength() == 0) return XPathString.EMPTY;
      nd = list.item(0);
    }
    return new XPathString(nd.getNodeName());
  }

}
