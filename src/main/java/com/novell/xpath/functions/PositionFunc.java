/*
 * Implements position(): the context keeps a zero-based position and XPath counts from 1, so one
 * is added. The first node gives 1.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class PositionFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return new XPathNumber(context.getContextPosition() + 1);
  }

}
