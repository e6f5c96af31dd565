package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.model.Binding;
import com.novell.xforms.processor.XFormsProcessor;

import org.w3c.dom.Element;

/**
* Base class for containers that can carry a label.
*/
public class LabeledContainer extends Container {

	private Label label;

	/**
	 * Does nothing here; a subclass such as Group calls it and then adds its own binding.
	 */
	public void bind() {

	}
  
  /**
  * Get the Label object for the control. If it has not been already
  * created then create the object and return it. 
  */ 
	public Label getLabel() {
		// Created lazily from the first direct label child and cached. With no label child, null
		// is returned and the lookup runs again on every call.
		if (label == null) {
			Element e = DomUtil.getChildElement(getDeclarationElement(), "label");
			if (e != null) {
				label = new Label();
				label.setDeclarationElement(e);
			}
		}
		return label;
	}
  
  public void initialize(XFormsProcessor xformsProcessor) {
    super.initialize(xformsProcessor);
    // After this container is initialized, its label is attached as a child and initialized with
    // the same processor.
    if (getLabel() != null) {
      getLabel().setParent(this);
      getLabel().initialize(xformsProcessor);
    }
  }
 
  /**
   * Handle relevant change
   */
  public void relevantChanged(Binding source, boolean relevant, int index) {
    // The container's own state is updated first, then the change is forwarded to the label.
    super.relevantChanged(source, relevant, index);
    if (getLabel() != null) {
      getLabel().relevantChanged(source, relevant, index);
      return;
    }
  }

  /**
   * Handle readonly change
   */
  public void readOnlyChanged(Binding source, boolean relevant, int index) {
    // Same order as relevantChanged: own state first, then the label.
    super.readOnlyChanged(source, relevant, index);
    if (getLabel() != null) {
      getLabel().readOnlyChanged(source, relevant, index);
      return;
    }
  }
  /**
   * Handle required change
   */
  public void requiredChanged(Binding source, boolean relevant, int index) {
    // Same order as relevantChanged: own state first, then the label.
    super.requiredChanged(source, relevant, index);
    if (getLabel() != null) {
      getLabel().requiredChanged(source, relevant, index);
      return;
    }
  }
}
