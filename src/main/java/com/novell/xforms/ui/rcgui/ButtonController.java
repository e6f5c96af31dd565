/*
 * Binds a JButton to a button control: clicks arrive through the action listener, and the button's
 * text is taken from the control's label on each view update.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Button;
import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.LabeledControl;

import javax.swing.JButton;

public class ButtonController extends ControlController
{
	public ButtonController(JButton button, Control control)
	{
		super(button, control);

		this.uic = control;

		setModel(uic);
	}

	public void addGUIListeners()
	{
		super.addGUIListeners();
		getButton().addActionListener(this);
	}

	public void removeGUIListeners()
	{
		super.removeGUIListeners();
		getButton().removeActionListener(this);
	}
	
	/**
	 * Also listens on the label component, so the label's events reach this controller along with
	 * the control's own.
	 */
	public void addListeners()
	{
		super.addListeners();
		((Button)uic).getLabel().addUIEventListener(this);
	}	
	
	public void removeListeners()
	{
		super.removeListeners();
		((Button)uic).getLabel().removeEventListener(this);
	}	

	public JButton getButton()
	{
		return (JButton)component;
	}

	public void updateViewValue()
	{
		super.updateViewValue();
		getButton().setText(((LabeledControl) uic).getLabel().getValue());
	}
	/**
	 * Left empty so the button is not switched to read-only.
	 */
	public void setReadOnly(boolean readonly)
	{
	}
}
