package com.novell.xforms.common;

/**
*
* This interface contains the location of the bundled resources
*
*/

public interface ResourceConstants
{
	/**
	 * Classpath prefix ending in a slash with no leading slash, so resource names are appended
	 * directly.
	 */
	public final static String RESOURCEDIR = "com/novell/xforms/resources/";
}
