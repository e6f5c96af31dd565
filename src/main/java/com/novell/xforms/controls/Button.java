/*
 * A labeled control that is bound only when it has binding attributes.
 */
package com.novell.xforms.controls;

public class Button extends LabeledControl {

  public Button() {
    super();
    componentType = 10;
  }

  public boolean isBound() {
    return hasBindAttributes();
  }

}
