/*
 * Group container with component type 2; after the inherited bind, it binds a single node and
 * listens to it only when a ref is present.
 */
package com.novell.xforms.controls;

/**
* The group container control.
*/ 

public class Group extends LabeledContainer {
	
	public Group() {
		componentType = 2;
	}

  public void bind() {
    super.bind();
    if(getRef() != null) {
      binding = getModel().getSingleNodeBinding(getParentBinding(), declarationElement);
      binding.addBindingListener(this);
    }
  }

}
