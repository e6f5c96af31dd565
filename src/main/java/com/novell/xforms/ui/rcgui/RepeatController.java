/*
 * Container controller that keeps one set of child rows per repetition of a Repeat. contextChanged
 * rebuilds every row. rowInserted and rowDeleted shift the CSS layout row numbers of existing
 * children, then add or remove one row. A repeat nested in another acts only while the parent
 * repeat's index equals this controller's row.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.RepeatListener;
import com.novell.xforms.ui.css.CSSLayoutConstraints;
import com.novell.xforms.ui.css.CSSLayoutManager;

import java.awt.Component;

import javax.swing.JComponent;

public class RepeatController extends ContainerController implements RepeatListener {
	int topindex = 0;
	public RepeatController(JComponent component, Repeat repeat) {
		super(component, repeat);
		ss.styleComponent(component);
		component.setVisible(visible);
	}

	public Repeat getRepeat() {
		return (Repeat)uic;
	}
	
	public void addListeners() {
		super.addListeners();
		getRepeat().addRepeatListener(this);
	}

	public void removeListeners() {
		super.removeListeners();
		getRepeat().removeRepeatListener(this);
	}

	public void cursorMoved(int index) {
	}
	
	public void refreshValues() {
		// A top-level repeat always refreshes; a nested one only in the row matching the parent
		// repeat index. It walks every
		// repetition, setting the repeat index before each refresh, and leaves the index on the
		// last row.
		if (uic.getParentRepeat() == null || getRow() == uic.getParentRepeat().getIndex()) {
			int nreps = getRepeat().getRepetitions();
			for (int j = 0; j < nreps; j++){
				getRepeat().setIndex(j);
				super.refreshValues();
			}
		}
	}
	
	public void contextChanged(UIComponent c, int index) {
		// The index is set before each addChildren so the new children bind to row j.
		removeChildren();
		for (int j = 0; j < getRepeat().getRepetitions(); j++){
			getRepeat().setIndex(j);
			addChildren(j);
		}
	}
	
	public void rowDeleted(int deletedIndex) {
		if (inScope()) {
		removeChildren(deletedIndex);
		CSSLayoutManager clm = (
				CSSLayoutManager) getDrawComponent().getLayout();
		// Example: deleting row 1 of rows 0..2 drops row 1's components, then renumbers row 2 to
		// 1.
		Component[] cs = clm.getChildComponents(component);
		for (int i = 0; i < cs.length; i++) {
			CSSLayoutConstraints clc = clm.getConstraints(cs[i]);
			if (clc.getRow() > deletedIndex) clc.setRow(clc.getRow()-1);
		}
		rowDelete(deletedIndex);
		// If the deleted index is at or past the last repetition, the cursor moves back one
		// further. With 3 repetitions and index 2 deleted, it becomes 1.
		if (deletedIndex >= (getRepeat().getRepetitions() - 1))
			getRepeat().setCursor(getRepeat().getRepetitions() - 2);
		getRepeat().setIndex(0);
		}

					

	}


	public void rowInserted(int insertedIndex) {
		
		if (inScope()) {
		// Example: inserting at row 1 moves rows 1 and 2 to 2 and 3, freeing row 1 for the new
		// children.
		CSSLayoutManager clm = (CSSLayoutManager) getDrawComponent().getLayout();
		Component[] cs=clm.getChildComponents(component);
		for (int i=0;i<cs.length;i++) {
			CSSLayoutConstraints clc = clm.getConstraints(cs[i]);
			if (clc.getRow()>=insertedIndex) clc.setRow(clc.getRow()+1);
		}
		rowInsert(insertedIndex);
    		getRepeat().setIndex(insertedIndex);
		addChildren(insertedIndex);		
		}
		
	}


	public void childFocusGained(Controller c) {
		// The parent is told this repeat gained focus; the repeat index and cursor then follow the
		// focused child's row.
		super.childFocusGained(this);
		int viewIndex = c.getViewIndex();
		getRepeat().setIndex(viewIndex);
		getRepeat().setCursor(viewIndex);
	}	

	public void setIndex(int i) {
		// On the DOM we set all indexes starting from the top
		if (getParent()!=null) getParent().setIndex(getRow());
		getRepeat().setIndex(i);
	}

	public boolean inScope() {
		boolean scope = super.inScope();
		// A nested repeat is out of scope whenever the parent repeat is on another row.
		if ((uic.getParentRepeat() != null) && 
				(uic.getParentRepeat().getIndex() != row)) scope = false;
		return scope;
	}
	
	public int getViewIndex() {
		return row;
	}		
	
}
