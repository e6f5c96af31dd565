/*
 * Focus manager that turns Tab traversal among the master panel's direct children into
 * xforms-previous and xforms-next events on the UI's focused component. Traversal anywhere else
 * uses default Swing handling. Alt key presses are taken as shortcuts that focus the UI component
 * registered for that character.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UI;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;

public class SwingFocusManager extends DefaultFocusManager {
	JComponent master = null;
	UI ui = null;
    public SwingFocusManager(JComponent master, UI ui) {
        this.master = master;
        this.ui = ui;
    }

    public void focusPreviousComponent(Component aComponent) {
	// Only direct children of master are handled here; deeper components keep normal traversal.
	if (aComponent.getParent() == master) {
	    if (ui.getFocusedComponent() != null)
		ui.getFocusedComponent().dispatchEvent("xforms-previous");
	}
	else
            super.focusPreviousComponent(aComponent);
    }
    public void focusNextComponent(Component aComponent) {
	if (aComponent.getParent() == master) {
	    if (ui.getFocusedComponent() != null)
		ui.getFocusedComponent().dispatchEvent("xforms-next");
	}
	else
            super.focusNextComponent(aComponent);
    }
    long when = 0;
    public void processKeyEvent(Component arg0, KeyEvent arg1) {
	// Any unconsumed Alt press is consumed here, whether or not a component matches.
	if (arg1.isAltDown() && !arg1.isConsumed() && arg1.getID() == KeyEvent.KEY_PRESSED) {
	    char key = arg1.getKeyChar();
	    when = arg1.getWhen();
	    // Character codes of 30 and below are skipped, so Alt with a control character focuses
	    // nothing.
	    if (key > 30) {
		UIComponent uic = ui.getComponent(key);
		if (uic != null) uic.focus();
	    }
	    arg1.consume();
	}
	else
	    super.processKeyEvent(arg0, arg1);
    }
    
}
