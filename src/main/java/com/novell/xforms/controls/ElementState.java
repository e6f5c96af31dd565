/*
 * Holds per-element state: a cursor object and a list of CSS states, created empty. getCursorIndex
 * returns the cursor's current row, or -1 when no cursor is set.
 */
package com.novell.xforms.controls;

import com.novell.xforms.xpath.CursorObject;

import java.util.ArrayList;
import java.util.List;

public class ElementState {

	protected CursorObject cursorObject = null;
	protected java.util.List cssStates = null;

	/** 
	* Constructor for element state
	*/
	public ElementState() {
		cssStates = new ArrayList();
	}


  public void setCursorObject(CursorObject obj) {
  	cursorObject = obj;
  }
  
  public CursorObject getCursorObject() {
  	return cursorObject;
  }
  
  public int getCursorIndex() {
    int cursorIndex = -1;
    if (cursorObject != null) {
      cursorIndex = cursorObject.getCurrentRow();
    }
    return cursorIndex;
  }

}
