package com.novell.xforms.ui.swingui;

import com.novell.xforms.controls.Input;
import com.novell.xforms.controls.UIComponent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/* A Control is responsible for creating component for matching UIComponent, update its state.
 * It should not listen on state events 
 */
public class TextfieldControl extends Control {

	/**
	 * Must run before updateControlState, which casts component to JTextField.
	 */
	public JComponent createComponent() {
		component = new JTextField();
		return component;
	}
				
	/* (non-Javadoc)
	 * @see com.novell.xforms.ui.swingui.Control#updateControlState(com.novell.xforms.controls.UIComponent)
	 */
	public void updateControlState(UIComponent uicomponent) {
		// Only Input components are accepted, and any other UIComponent fails this cast.
		Input input = (Input) uicomponent;
		((JTextField) component).setText(input.getValue());
		((JTextField) component).setEditable(!input.getReadOnly());
		((JTextField) component).setEnabled(input.getRelevant());
	}

}
