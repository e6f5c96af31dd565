/*
 * Wraps a JList, created in the constructor, in a scroll pane and forwards look-and-feel setters
 * to that list, so styling the pane styles the list. Opacity is read from and written to the list
 * only. The null checks cover setter calls that arrive before list is assigned.
 */
package com.novell.xforms.ui.rcgui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class JScrollList extends JScrollPane {
	JList list;
	public JScrollList() {
		super(new JList());
		super.setOpaque(false);
		// The list is the viewport's only child, the one passed to super.
		list = (JList) getViewport().getComponents()[0];
	}
	public void setOpaque(boolean arg) {
		if (list != null)
		list.setOpaque(arg);
	}
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		list.setToolTipText(text);
	}
	public void setBackground(Color arg1) {
		if (list != null)
		list.setBackground(arg1);
	}
	public void setFont(Font f) {
		super.setFont(f);
		if (list != null)
			list.setFont(f);
    	}
	public void setForeground(Color arg) {
		super.setForeground(arg);
		if (list != null)
		list.setForeground(arg);
    	}
	public void setCursor(Cursor c) {
		super.setCursor(c);
		if (list != null)
			list.setCursor(c);
    	}
	public boolean isOpaque() {
		return list.isOpaque();
	}
	public void setBorder(Border b) {
		super.setBorder(b);
	}
}
