/*
 * Binds a single-line JTextField to a form control, converting in both directions through the
 * control's formatted value in the JVM default locale. The controller registers itself as the
 * field's action listener while GUI listeners are attached, so pressing Enter in the field reaches
 * it.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;

import java.util.Locale;

import javax.swing.JTextField;

public class TextfieldController extends ControlController
{
    public TextfieldController (JTextField textField, Control control) {
        super (textField, control);
    }

    public void addGUIListeners ()
    {
        super.addGUIListeners ();
        getTextField().addActionListener (this);
    }

    public void removeGUIListeners ()
    {
        super.removeGUIListeners ();
        getTextField().removeActionListener (this);
    }

    public JTextField getTextField ()
    {
        return (JTextField) component;
    }

    public void updateViewValue ()
    {
        super.updateViewValue ();
        getTextField().setText (getControl ().getFormattedValue (Locale.getDefault()));
        // Moves the caret to the start so a value longer than the field shows its beginning rather
        // than its end.
        getTextField().setCaretPosition (0);
    }

    public void updateModelValue ()
    {
        super.updateModelValue ();
        getControl ().setFormattedValue (getTextField ().getText (), Locale.getDefault());
   }

    public void setReadOnly (boolean readonly)
    {
        super.setReadOnly (readonly);
        getTextField().setEditable (!readonly);
    }
}
