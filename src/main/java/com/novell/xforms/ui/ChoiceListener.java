/*
 * Callbacks reporting row ranges added to or deleted from a SelectItems, and a choice change at
 * one row.
 */
package com.novell.xforms.ui;

import com.novell.xforms.controls.SelectItems;

public interface ChoiceListener {
	public void intervalDeleted(SelectItems select, int startRow, int endRow);
	public void intervalAdded(SelectItems select, int startRow, int endRow);
	public void choiceChange(SelectItems select, int row);
}
