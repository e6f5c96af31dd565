/*
 * Layered pane whose add(Component, Object) overload discards the component, so no
 * constraint-based addition reaches the container.
 */
package com.novell.xforms.ui.rcgui;

import java.awt.Component;

import javax.swing.JLayeredPane;

public class KPanel extends JLayeredPane {
	public void add(Component comp, Object constraints) {
		// Added components are ignored.
	}

}
