/*
 * Implements number(): converts the first argument to a number. With no arguments it converts the
 * context node through XPathNodeList.getNumber.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class NumberFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getArgumentCount() == 0) return new XPathNumber(XPathNodeList.getNumber(context.getContextNode()));
    return new XPathNumber(getNumberArgument(context, 0));
  }

}
