/*
 * Renders an InputMethod list entry by its name; other values, null included, go to the default
 * renderer unchanged.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.ui.InputMethod.InputMethod;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the name of an upload's input method.
 */
public class InputMethodCellRenderer extends DefaultListCellRenderer
{
	public Component getListCellRendererComponent(JList list, Object value, int index,
	                                              boolean isSelected, boolean cellHasFocus)
	{
		// Swapping the value before the super call keeps the default's colors and borders.
		Object text = value instanceof InputMethod ? ((InputMethod) value).getName() : value;
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
