package com.novell.xforms.controls;

import com.novell.xforms.model.Binding;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.ValueChangedEvent;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Base class for all controls that should have labels. Can be a control
* that does not have label like output
*/
public class LabeledControl extends Control {

	protected Label label = null;

	public void initialize(XFormsProcessor xformsProcessor) {
		super.initialize(xformsProcessor);
		// After this control is initialized, its label is attached as a child and initialized with
		// the same processor.
		if (getLabel() != null) {
			getLabel().setParent(this);
			getLabel().initialize(xformsProcessor);
		}
	}

	/**
	 * Besides the control's own handling, a change on the label's binding is sent again as a
	 * value-changed notice from the label.
	 */
	public void valueChanged(Binding source, int index) {
		super.valueChanged(source, index);
		if (getLabel() != null)
			if(getLabel().getBinding() == source) {
				ValueChangedEvent vce = new ValueChangedEvent();
				vce.setIndex(index);
				getLabel().notifyValueChanged(vce);
			}
	}
   
  /**
   * Handle relevant change
   * label should be updated based on the parent's relevant changes.
   * and dispatch to the label
   */
  public void relevantChanged(Binding source, boolean relevant, int index) {
    //first update this controls binding;
    super.relevantChanged(source, relevant, index);
    if (getLabel() != null) {
      // The control's own state is already updated; the change is now forwarded to the label.
      getLabel().relevantChanged(source, relevant, index);
      return;
    }
  }

  /**
   * Handle readonly change
   */
  public void readOnlyChanged(Binding source, boolean relevant, int index) {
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
    super.requiredChanged(source, relevant, index);
    if (getLabel() != null) {
      getLabel().requiredChanged(source, relevant, index);
      return;
    }
  }

  public Label getLabel() {
    if (label == null) {
      // Searches all descendants in the XForms namespace, not only direct children, and takes the
      // first in document order.
      NodeList l = declarationElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "label");

      Element e = (Element)l.item(0);
      if (e != null) {
        label = new Label();
        label.setDeclarationElement(e);
      }
      else
        reportError("Label is required on " + getDeclarationElement().getLocalName());
    }
    return label;
  }

  /**
   * Style updates reach the label as well.
   */
  public void fireStyleUpdated() {
    super.fireStyleUpdated();
    if(getLabel() != null) {
      getLabel().fireStyleUpdated();
    }
  }
}
