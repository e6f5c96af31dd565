/*
 * Implements normalize-space(): trims the argument, or the context node's string value when there
 * is no argument, then collapses each inner whitespace run into one space. Example: "  a \t\n b "
 * trims to "a \t\n b", which becomes "a b".
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.XMLUtils;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class NormalizeStringFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    String string;
    if (getArgumentCount() == 0) string = XPathNodeList.getString(context.getContextNode()).trim();
    else string = getStringArgument(context, 0).trim();
    StringBuffer buf = new StringBuffer();
    // Set after a space is written, so the remaining whitespace in the same run is dropped. It is
    // reset by the next non-whitespace character.
    boolean white = false;
    for (int i = 0; i < string.length(); i++) {
      char ch = string.charAt(i);
      if (XMLUtils.isWhitespace(ch)) {
        if (!white) {
          buf.append(' ');
          white = true;
        }
      } else {
        white = false;
        buf.append(ch);
      }
    }
    return new XPathString(buf.toString());
  }

}
