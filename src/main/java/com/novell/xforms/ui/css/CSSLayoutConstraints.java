/*
 * Holds layout data for one component: a parent component, a style declaration map and a row
 * number, with ordering by row alone.
 */
package com.novell.xforms.ui.css;

import java.awt.Component;
import java.util.Map;

public class CSSLayoutConstraints implements Comparable {
	protected Component parent = null;
	protected Map styleDeclaration = null;
	protected int row = 0;
	protected int zindex = 0;

	public CSSLayoutConstraints(Component component, Map styleDeclaration, int row) {
		this.parent = component;
		this.styleDeclaration = styleDeclaration;
		this.row = row;
	}

	public Component getParent() {
		return parent;
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	public Map getStyleDeclaration() {
		return styleDeclaration;
	}

	public void setStyleDeclaration(Map styleDeclaration) {
		this.styleDeclaration = styleDeclaration;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Orders by row only, ignoring zindex and the style map, so two constraints both on row 3
	 * compare equal; a non-CSSLayoutConstraints argument throws ClassCastException.
	 */
	public int compareTo(Object other) {
		CSSLayoutConstraints clc = (CSSLayoutConstraints)other;
		int result = 0;
		if (row > clc.row) {
			result = 1;
		} else if (row < clc.row) {
			result = -1;
		}
		return result;
	}
}
