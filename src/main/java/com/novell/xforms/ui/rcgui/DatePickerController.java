/*
 * Binds a JDatePicker view to a form control, using ControlController's handling unchanged.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;
import com.novell.xforms.ui.controls.JDatePicker;

public class DatePickerController extends ControlController
{
   public DatePickerController(JDatePicker datepicker,Control control)
   {
      super(datepicker,control);
   }
}
