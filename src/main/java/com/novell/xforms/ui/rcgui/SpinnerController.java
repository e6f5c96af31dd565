package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;

import javax.swing.JSpinner;

/**
 * Adds no behaviour beyond ControlController; it only narrows the component type to JSpinner.
 */
public class SpinnerController extends ControlController {

	public SpinnerController(JSpinner component, Control uic) {
		super(component, uic);		
	}

}
