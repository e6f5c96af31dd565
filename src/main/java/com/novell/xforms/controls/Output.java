/*
 * Output control, component type 13, that ignores setValue and never takes focus. bind uses a
 * single-node binding for a ref or bind attribute, otherwise a value-expression binding from the
 * value attribute. With neither attribute it has no binding and registers no listener.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;

/**
* The output control; displays a value and takes no input.
*/ 
public class Output extends LabeledControl {
	
	public Output() {
		componentType = 13;
	}

  public void setValue(String s) {
  }  
  
  public String getValueRef() {
  	return DomUtil.getAttributeValue(getDeclarationElement(), "value");
  }
  
  public void bind() {
    if(getRef() != null || getBindId() != null)
      binding = getModel().getSingleNodeBinding(getParentBinding(), declarationElement);
    else if(getValueRef() != null) 
      binding = getModel().getValueBinding(getParentBinding(), declarationElement);

	if(binding != null) 
      binding.addBindingListener(this);
  }
  
  public boolean canHaveFocus() {
    return false;
  }
  
}
