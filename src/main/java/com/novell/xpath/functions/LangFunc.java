/*
 * Implements lang(): finds the nearest xml:lang value for the context node and compares it with
 * the argument. The comparison ignores case and also accepts sublanguages. If no xml:lang is
 * found, the result is false and the argument is never evaluated.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LangFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    String langStr = getNearstLang(context.getContextNode());
    if (langStr == null) return XPathBoolean.FALSE;
    String lang = getStringArgument(context, 0);
    // Case-insensitive match: "EN" matches "en", and "en-US" matches "en" as a sublanguage.
    if (langStr.equalsIgnoreCase(lang)) return XPathBoolean.TRUE;
    // Example: langStr "en-US" with lang "en". The length 5 is greater than 2, the character at
    // index 2 is '-', and the first two characters match ignoring case, so the result is true.
    // "english" fails because index 2 is 'g'.
    if (langStr.length() > lang.length() && langStr.charAt(lang.length()) == '-' && langStr.regionMatches(true, 0, lang, 0, lang.length())) return XPathBoolean.TRUE;
    return XPathBoolean.FALSE;
  }


  /**
   * Text, comment and similar nodes start from their parent; a document node has no parent, so it
   * gives null. An attribute named xml:lang returns its own value; any other attribute continues
   * from its owner element. The walk then climbs ancestors up to, but not including, the document.
   * It tests getAttributeNode, so xml:lang="" yields "" rather than continuing upward.
   */
  public static String getNearstLang(Node nd) {
    if (nd.getNodeType() != Node.ELEMENT_NODE && nd.getNodeType() != Node.ATTRIBUTE_NODE) nd = nd.getParentNode();
    if (nd == null) return null;

    if (nd.getNodeType() == Node.ATTRIBUTE_NODE) {
      if (nd.getNodeName().equals("xml:lang")) return nd.getNodeValue();
      nd = ((Attr)nd).getOwnerElement();
    }
    while (nd != null && nd.getNodeType() != Node.DOCUMENT_NODE) {
      if (((Element)nd).getAttributeNode("xml:lang") != null) return ((Element)nd).getAttribute("xml:lang");
      nd = nd.getParentNode();
    }

    return null;
  }

}
