package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;

import java.util.Locale;

import javax.swing.JLabel;

/**
 * This is a GUI Controller class used for displaying label UI components.
 */

public class LabelController extends ControlController {
    public LabelController(JLabel label, Control control) {
      super(label, control);
    }
    
  public JLabel getLabel() {
    return (JLabel) component;
  }

  public void updateViewValue() {
    super.updateViewValue();

    // The displayed text is the control value formatted for the JVM default locale.
    getLabel().setText(getControl().getFormattedValue(Locale.getDefault()));
  }

  /**
   * Parses the displayed, locale-formatted text back into the control value.
   */
  public void updateModelValue() {
    super.updateModelValue();
    // the model is updated even though the label is read only
    getControl().setFormattedValue(getLabel().getText(), Locale.getDefault());
  } 

  /**
   * Takes no action: a label has no editable state.
   */
  public void setReadOnly(boolean readonly) {
  }
 
}
