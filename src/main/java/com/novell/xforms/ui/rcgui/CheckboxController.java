/*
 * Keeps a JCheckBox in step with a control holding a boolean: the view is set from booleanValue,
 * and the model receives the string "true" or "false" from the box's state.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;

import javax.swing.JCheckBox;

public class CheckboxController extends ControlController
{
	public CheckboxController(JCheckBox checkbox, Control control)
	{
		super(checkbox, control);
	}

	public void addGUIListeners()
	{
		super.addGUIListeners();
		getCheckBox().addActionListener(this);
	}

	public void removeGUIListeners()
	{
		super.removeGUIListeners();
		getCheckBox().removeActionListener(this);
	}

	public JCheckBox getCheckBox()
	{
		return (JCheckBox)component;
	}

	public void updateViewValue()
	{
		super.updateViewValue();
		getCheckBox().setSelected(getControl().booleanValue());
		getCheckBox().validate();
	}

	public void updateModelValue()
	{
		super.updateModelValue();
		// The value is written as text, so a cleared box stores "false" rather than an empty
		// value.
		getControl().setValue(getCheckBox().isSelected() ? "true" : "false");
	}
	
	public void setReadOnly(boolean readonly)
	{
		super.setReadOnly(readonly);
	}
}
