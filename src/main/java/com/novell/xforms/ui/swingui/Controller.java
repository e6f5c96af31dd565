/*
 * Links a UIComponent to its Swing widget; refresh copies state through the Control given by
 * setControl and does nothing before that.
 */
package com.novell.xforms.ui.swingui;

import com.novell.xforms.controls.UIComponent;

import javax.swing.JComponent;

public class Controller {

	UIComponent uicomponent = null;
	Control control = null;

	JComponent component = null;
	
	public Controller(UIComponent uicomponent, JComponent component) {
		this.uicomponent = uicomponent;
		this.component = component;
	}
	
	public void setControl(Control control) {
		this.control = control;
	}
	
	public void refresh() {
		if (control != null)
			control.updateControlState(uicomponent);
	}
	
	/**
	 * The result is not stored here, so pass it (null when the factory has no case for the sum) to
	 * setControl.
	 */
	public Control createControl() {
		return ControlFactory.createControl(uicomponent, ControlFactory.CONCONVALUE);
	}
}
