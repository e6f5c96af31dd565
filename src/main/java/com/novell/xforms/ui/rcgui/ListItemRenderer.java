/*
 * Renders a select Item in a list by its label; other values, null included, go to the default
 * renderer unchanged.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Item;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the label of a select's item.
 */
public class ListItemRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
	                                              boolean isSelected, boolean cellHasFocus)
	{
		// Only the shown text changes; the default still applies selection and focus styling.
		Object text = value instanceof Item ? ((Item) value).getLabel() : value;
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
