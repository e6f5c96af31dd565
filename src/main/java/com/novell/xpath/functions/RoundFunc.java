/*
 * Implements round(): finite values go through Math.round, which rounds halves upward, so 2.5
 * gives 3 and -2.5 gives -2. NaN and infinities are returned unchanged; Math.round would map them
 * to 0 or to long limits.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class RoundFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    double num = getNumberArgument(context, 0);
    if (!Double.isInfinite(num) && !Double.isNaN(num)) num = Math.round(num);
    return new XPathNumber(num);
  }

}
