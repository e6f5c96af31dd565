/*
 * Base for objects that keep a Swing component in step with a UIComponent's state.
 */
package com.novell.xforms.ui.swingui;

import com.novell.xforms.controls.UIComponent;

import javax.swing.JComponent;

public abstract class Control {

	JComponent component = null;
	
	public abstract void updateControlState(UIComponent uiComponent);
	
}
