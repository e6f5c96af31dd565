/*
 * Builds and caches the item choices of a select control from the xforms:item descendants of its
 * declaration element, in document order. Each item element is passed with the owning SelectItems'
 * binding to ActionHelper.registrateAction before being wrapped. initialize must run first: until
 * then the list is null, and the size and lookup methods throw NullPointerException.
 */
package com.novell.xforms.controls;

import com.novell.xforms.processor.XFormsProcessor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the item choices of a select control.
 */
class Choices {
  protected Element declarationElement = null;
  protected List choices = null;
  protected XFormsProcessor xformsProcessor = null;
  protected SelectItems selectItems = null;

  public Choices(Element declarationElement, SelectItems selectItems) {
    setDeclarationElement(declarationElement);
    this.selectItems = selectItems;
  }

  public void setDeclarationElement(Element declarationElement) {
    this.declarationElement = declarationElement;
  }

  public Element getDeclarationElement() {
    return declarationElement;
  }

  public void initialize(XFormsProcessor xformsProcessor) {
    this.xformsProcessor = xformsProcessor;
    bind();
  }

  /*
   ** binding an caching the choices
   */
  protected void bind() {

    // A fresh list each time, so binding again replaces earlier choices.
    choices = new ArrayList();
    NodeList nl = getDeclarationElement().getElementsByTagNameNS("http://www.w3.org/2002/xforms", "item");

    for (int i = 0; i < nl.getLength(); i++) {
      Element e = (Element)nl.item(i);

      ActionHelper.registrateAction(selectItems.getBinding(), e);
      Item item = new ChoiceItem(e);

      choices.add(item);
    }
  }

  public List getChoices() {
    return choices;
  }

  public int getSize() {
    return choices.size();
  }

  /**
   * Out-of-range indexes, negative ones included, return null instead of throwing.
   */
  public Item getItemAt(int index) {
    if (index >= 0 && index < choices.size()) {
      return (Item)choices.get(index);
    } else {
      return null;
    }
  }

  /**
   * Returns the first position whose item matches by equalValue, or -1 when none does.
   */
  public int getIndexOf(String value) {
    for (int i = 0; i < choices.size(); i++) {
      if (((Item)choices.get(i)).equalValue(value))
        return i;
    }
    return -1;
  }

}
