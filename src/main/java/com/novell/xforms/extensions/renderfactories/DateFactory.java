/*
 * Maps render keys to the Swing date-picker controller and component classes, which the static
 * initializer loads once. getRenderClass joins contentType and type with a dot, so
 * "application/swing" with "controller" yields the controller class and any other key yields null.
 */
package com.novell.xforms.extensions.renderfactories;

import com.novell.xforms.ui.RenderFactory;

import java.util.HashMap;
import java.util.Map;

public class DateFactory implements RenderFactory
{
	protected static Map map;	

	static Class datePickerControllerClass = null;
	static Class jDatePickerClass = null;
	
	static
	{
		map = new HashMap();
		map.put("application/swing.controller", 
			datePickerControllerClass != null ? 
			datePickerControllerClass : 
			(datePickerControllerClass = classForName("com.novell.xforms.ui.rcgui.DatePickerController")));

		map.put("application/swing.component", 
			jDatePickerClass != null ? 
			jDatePickerClass : 
			(jDatePickerClass = classForName("com.novell.xforms.ui.controls.JDatePicker")));
	}
	
	public Class getRenderClass(String contentType, String type)
	{
		return (Class)map.get(contentType + "." + type);
	}

	static Class classForName(String className)
	{
		try
	    {
			return Class.forName(className);
	    }
		catch (ClassNotFoundException e)
	    {
		    // A missing class surfaces as an Error, so it fails static initialization of this
		    // factory.
		    throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
