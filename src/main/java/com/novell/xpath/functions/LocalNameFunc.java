/*
 * Implements local-name() for the context node when there is no argument. Otherwise it uses the
 * first node of the node-set argument. An empty node-set, or a node whose DOM local name is null,
 * gives the empty string.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import org.w3c.dom.NodeList;

public class LocalNameFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getArgumentCount() == 0) {
      if (context.getContextNode().getLocalName() != null) return new XPathString(context.getContextNode().getLocalName());
      return XPathString.EMPTY;
    }
    NodeList list = getNodeListArgument(context, 0);
    // Only the first node in list order counts; any later nodes are ignored.
    if (list.getLength() > 0 && list.item(0).getLocalName() != null) return new XPathString(list.item(0).getLocalName());
    return XPathString.EMPTY;
  }

}
