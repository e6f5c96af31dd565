/*
 * Input control, component type 12, that requires a binding and marks only the base64Binary and
 * hexBinary datatypes as restricted.
 */
package com.novell.xforms.controls;

/**
* The input control; binary datatypes are restricted.
*/ 
public class Input extends LabeledControl {
  
  public Input() {
    componentType = 12;
    bindingRequired = true;
    bindrestriction = true;
  }

  protected boolean isRestricted(String datatypename) {
    return "base64Binary".equals(datatypename) || 
           "hexBinary".equals(datatypename);
  }

}
