/*
 * Binds a JSlider to a Range control. addGUIListeners copies the range's numeric start, end and
 * value into the slider with one-unit snapping, then listens for changes. Each change writes the
 * slider value back unless the range is read-only. updateViewValue pushes the model value into the
 * slider; when that value differs, the slider's change event writes it back.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.Range;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is a Abstract UI Controller for Range UI Controls (xf:range).
 * The Range is allways represented by the JSlider component, and the value is
 * adjusted accordingly.
 */

public class SliderController extends ControlController implements ChangeListener {
    
    public SliderController(JSlider slider, Control control) {
      super(slider, control);
    }
    
  public void addGUIListeners() {
    super.addGUIListeners();
    
    JSlider slider = getJSlider();
    Range range = getRange();

    slider.setPaintTicks(true);         
	slider.setPaintTrack(true);	
    slider.setMinimum(range.getNumericalStart());
    slider.setMaximum(range.getNumericalEnd());
    // The value is set after the bounds so the default 0–100 bounds cannot clamp it. With start
    // 200 and value 250, setting the value first would yield 100.
    slider.setValue(range.getNumericalValue());    
    // Tick spacing 1 with snapping keeps the slider on whole numbers.
    slider.setMinorTickSpacing(1);
    slider.setSnapToTicks(true);
                     
    // Attached last, so configuring the slider above does not trigger updateModelValue.
    slider.addChangeListener(this);
  }
  
  public void removeGUIListeners() {
    super.removeGUIListeners();
    getJSlider().removeChangeListener(this);
  }
  
  public JSlider getJSlider() {
    return (JSlider) component;
  }  
  
  public Range getRange() {
    return (Range) this.uic;
  }
  
  public void updateModelValue() {
		if (!getRange().getReadOnly()) {						  
	  super.updateModelValue();
      getRange().setNumericalValue(getJSlider().getValue());
		}
  }
  
  public void updateViewValue() {
    super.updateViewValue();
    getJSlider().setValue(getRange().getNumericalValue());             
  }  
  
  public void stateChanged(ChangeEvent e) {
    updateModelValue();
  }

  public void setReadOnly(boolean readonly) {
  }
}
