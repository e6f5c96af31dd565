/*
 * Binds a JTextArea to a form control: the view update copies the control's value into the area
 * with word wrapping on, the model update writes the area's text back, and read-only state only
 * toggles whether the area is editable.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;

import javax.swing.JTextArea;

public class TextAreaController extends ControlController
{
    public TextAreaController (JTextArea textField, Control control) {
        super (textField, control);
    }

    public JTextArea getTextArea ()
    {
        return (JTextArea) component;
    }

    public void updateViewValue ()
    {
        super.updateViewValue ();

        getTextArea().setLineWrap (true);
        getTextArea().setWrapStyleWord( true );

        getTextArea().setText (getControl ().getValue ());
        getTextArea().validate();
    }

    public void updateModelValue ()
    {
        super.updateModelValue ();

        getControl ().setValue (getTextArea ().getText ());
   }

    public void setReadOnly (boolean readonly)
    {
        getTextArea().setEditable (!readonly);
    }
}
