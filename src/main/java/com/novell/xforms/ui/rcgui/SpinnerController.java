package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.Range;
import com.novell.xforms.controls.format.AgConvert;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controller of a compact integer range (xf:range), shown as a JSpinner. The spinner holds
 * the bound value itself, and its arrows step by the range's step between start and end.
 */
public class SpinnerController extends ControlController implements ChangeListener {

	public SpinnerController(JSpinner component, Control uic) {
		super(component, uic);		
	}

  public void addGUIListeners() {
    super.addGUIListeners();

    Range range = getRange();
    // The setters, unlike the constructor, take bounds that the current value may lie outside.
    SpinnerNumberModel model = new SpinnerNumberModel();
    model.setMinimum(AgConvert.toInteger(range.getStart()));
    model.setMaximum(AgConvert.toInteger(range.getEnd()));
    Integer step = AgConvert.toInteger(range.getStepSize());
    if (step != null)
      model.setStepSize(step);
    getJSpinner().setModel(model);
    updateViewValue();

    getJSpinner().addChangeListener(this);
  }

  public void removeGUIListeners() {
    super.removeGUIListeners();
    getJSpinner().removeChangeListener(this);
  }

  public JSpinner getJSpinner() {
    return (JSpinner) component;
  }

  public Range getRange() {
    return (Range) this.uic;
  }

  public void updateModelValue() {
    if (!getRange().getReadOnly()) {
      super.updateModelValue();
      getRange().setValue(getJSpinner().getValue().toString());
    }
  }

  public void updateViewValue() {
    super.updateViewValue();
    // A value that is not an integer leaves the spinner where it is.
    Integer value = AgConvert.toInteger(getRange().getValue());
    if (value != null)
      getJSpinner().setValue(value);
  }

  public void stateChanged(ChangeEvent e) {
    updateModelValue();
  }
}
