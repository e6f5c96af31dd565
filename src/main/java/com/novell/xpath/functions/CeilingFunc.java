/*
 * Implements ceiling() with Math.ceil on the first argument as a number, so 1.2 gives 2 and -1.2
 * gives -1.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class CeilingFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return new XPathNumber(Math.ceil(getNumberArgument(context, 0)));
  }

}
