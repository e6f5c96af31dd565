/*
 * Maps a component type plus a subtype offset to a Control: only 12 + CONCONVALUE (1012) yields a
 * TextfieldControl, and every other sum returns null.
 */
package com.novell.xforms.ui.swingui;

import com.novell.xforms.controls.UIComponent;

public class ControlFactory {
	
	public static final int CONCONVALUE = 1000;

	public static final int CONCONREPEATITEM = 2000;

	static public Control createControl(UIComponent uc, int subtype) {
		
		Control control = null;

		switch (uc.getComponentType() + subtype) {
		case 12 + CONCONVALUE:
			control = new TextfieldControl();	
			break;
		}
		return control;
	}
}
