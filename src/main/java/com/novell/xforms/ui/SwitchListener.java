package com.novell.xforms.ui;

/**
 * Listener for notifying a component of a select or deselect on a case
 * component.
 */
public interface SwitchListener {
	/**
	 * The id names the case being selected or deselected.
	 */
	public void select(String id);
	public void deselect(String id);
}
