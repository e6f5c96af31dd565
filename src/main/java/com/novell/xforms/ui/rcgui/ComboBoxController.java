/*
 * Binds a JComboBox to a single-choice Select. addGUIListeners installs a UIListModel over the
 * control's items and makes the box editable when the select is open. User actions flow through
 * actionPerformed to updateModelValue, which stores either the chosen index or, for free text, the
 * editor's content. updateViewValue pushes the model back with the listener detached, and
 * refreshValues reloads the items into the same list model.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Item;
import com.novell.xforms.controls.Select;
import com.novell.xforms.controls.SelectItems;
import com.novell.xforms.controls.SelectOne;

import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxController extends ControlController
{
	public ComboBoxController(JComboBox combobox, Select control)
	{
		super(combobox, control);
	}

	public JComboBox getComboBox()
	{
		return (JComboBox)component;
	}

	public void addGUIListeners()
	{
		super.addGUIListeners();
		// A fresh model is built on each attach, so its items reflect the control at that moment.
		ComboBoxModel model = new UIListModel((Select) getControl());
		getComboBox().setModel(model);
		getComboBox().setRenderer(new ListItemRenderer());
		getComboBox().setEditable(((Select)getControl()).isOpen());
		getComboBox().addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The event's source becomes the active component before the model is updated.
		component = (JComponent) e.getSource();

		updateModelValue();
	}

	public void removeGUIListeners()
	{
		super.removeGUIListeners();
		getComboBox().removeActionListener(this);
	}

	public void updateViewValue()
	{
		super.updateViewValue();

		try 
		{
			// detached while syncing so the view change doesn't feed back into the model
			getComboBox().removeActionListener(this);

			int index = ((SelectOne)getControl()).getSelectedIndex();
			// Only a valid index that differs from the box's current one is applied; for example,
			// model index 2 with the box at 0 selects item 2, while index -1 on an open select
			// shows the raw value in the editor.
			if (index > -1 && index != getComboBox().getSelectedIndex()) {
				Item item = ((Select)getControl()).getSelectItems().getItemAt(index);
				getComboBox().getModel().setSelectedItem(item);
				getComboBox().setSelectedIndex(index);
			} else if(((Select)getControl()).isOpen()) {
				getComboBox().getEditor().setItem(getControl().getValue());
			}
		} finally 
		{
			getComboBox().addActionListener(this);
		}
	}

	public void updateModelValue()
	{
		if (!getControl().getReadOnly())
		{
			int index = getComboBox().getSelectedIndex();
			super.updateModelValue();
			// Index -1 on an open select means typed text, which is stored as the value; otherwise
			// the index, even -1, is passed to the select.
			if (index == -1 && ((Select)getControl()).isOpen())
			{
				getControl().setValue(getComboBox().getEditor().getItem().toString());
			}
			else
			{
				((SelectOne)getControl()).setSelectedIndex(index);
			}
		}
		else
		{
			// A read-only control rejects the change by restoring the view from the model.
			updateViewValue();
		}
	}

	public void setReadOnly(boolean readonly)
	{
	}

	public void refreshValues()
	{
		setComponent();
		((Select)getControl()).refreshChoices();
		// Relies on the model installed in addGUIListeners being a UIListModel.
		UIListModel model = (UIListModel) getComboBox().getModel();
		SelectItems si = ((Select)getControl()).getSelectItems();
		model.newItems(si);
		super.refreshValues();
	}
}
