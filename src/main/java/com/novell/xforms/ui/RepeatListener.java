/*
 * Callbacks given a row index when the cursor moves or a row is deleted or inserted.
 */
package com.novell.xforms.ui;

public interface RepeatListener {
	public void cursorMoved(int index);
	public void rowDeleted(int index);
	public void rowInserted(int index);
}
