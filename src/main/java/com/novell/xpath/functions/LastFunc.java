/*
 * Implements last(): returns the context size as a number. No offset is added, because a size of n
 * is already the last 1-based position.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class LastFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return new XPathNumber(context.getContextSize());
  }

}
