/*
 * An empty Swing component with no fields, methods or painting of its own.
 */
package com.novell.xforms.ui.controls;

import javax.swing.JComponent;

public class JDatePicker extends JComponent {	
}
