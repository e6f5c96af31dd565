/*
 * Implements count(): the length of the first argument after conversion by getNodeList, returned
 * as an XPath number.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class CountFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return new XPathNumber(getNodeListArgument(context, 0).getLength());
  }

}
