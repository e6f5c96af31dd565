/*
 * Wraps one item element of a select control and reads the label and value text from the first
 * xforms label and value descendants on every call. Nothing is cached, so later edits to the
 * element show up.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;

import org.w3c.dom.Element;

public class ChoiceItem implements Item {
  protected Element declarationElement = null;

  public ChoiceItem(Element declarationElement) {
    setDeclarationElement(declarationElement);
  }

  public void setDeclarationElement(Element declarationElement) {
    this.declarationElement = declarationElement;
  }

  public Element getDeclarationElement() {
    return declarationElement;
  }

  public String getLabel() {
    Element e = (Element)declarationElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "label").item(0);

    return DomUtil.getText(e);
  }

  public String getValue() {
    Element e = (Element)declarationElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "value").item(0);

    return DomUtil.getText(e);
  }

  // Value Field might be different dtypes(String, int...)
  public boolean equalValue(Object value) {
    // Plain String.equals, so an Integer 5 does not match a value text of "5".
    return getValue().equals(value);
  }

  public String toString() {
    return getLabel();
  }
}
