/*
 * Presents a Select's items as a combo box model; size and elements come from the current
 * SelectItems, and the selection is held apart from them.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Select;
import com.novell.xforms.controls.SelectItems;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The items of a select as a combo box model.
 */
public class UIListModel extends AbstractListModel implements ComboBoxModel
{
	protected SelectItems items;
	protected Object selected;

	public UIListModel(Select select)
	{
		items = select.getSelectItems();
	}

	/**
	 * Shows the new items of the select.
	 */
	public void newItems(SelectItems items)
	{
		this.items = items;
		// Math.max makes an empty list report the range 0 to 0.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}

	public int getSize()
	{
		return items.getSize();
	}

	public Object getElementAt(int index)
	{
		return items.getItemAt(index);
	}

	public void setSelectedItem(Object item)
	{
		selected = item;
		// A -1 to -1 range signals a selection change, as in DefaultComboBoxModel.
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem()
	{
		return selected;
	}
}
