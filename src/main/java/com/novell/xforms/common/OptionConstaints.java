package com.novell.xforms.common;

/**
* 
* This class define the known options
*
*/

public interface OptionConstaints
{
	/**
	 * Option key whose name and value are the same string.
	 */
	public static final String ENABLE_INITIAL_EVENTS = "ENABLE_INITIAL_EVENTS";

}
