package com.novell.xforms.schema.handler;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides Externalized Resource Bundle Methods
 * 
 * ( HafniumSchemaStrings )
 * 
 */
public class HfoSchemaPropertyUtil {

	private static final String bundle = "com/novell/xforms/resources/HafniumSchemaStrings";

	private static ResourceBundle b;

	private static ClassLoader cl;

	/**
	 * Get a resource string with the default application locale.
	 * 
	 * @param key
	 * @return the value resource
	 */
	public static String getString(String key) {
		// The bundle is loaded once and cached. The context class loader is used unless
		// setClassLoader supplied one.
		if (b == null) {
			if (cl == null) {
				b = java.util.ResourceBundle.getBundle(bundle, Locale.getDefault(), Thread.currentThread()
						.getContextClassLoader());
			} else {
				b = java.util.ResourceBundle.getBundle(bundle, Locale.getDefault(), cl);
			}
		}
		if (b != null) {
			// ResourceBundle.getString throws MissingResourceException for an unknown key.
			return b.getString(key);
		} else {
			return new StringBuffer().append("<<resource: ").append(key).append(">>").toString();
		}
	}

	/**
	 * Set the default class loader.
	 * 
	 * @param cl
	 *            the class loader to use
	 */
	public static void setClassLoader(ClassLoader cl) {
		HfoSchemaPropertyUtil.cl = cl;
		// Clearing the cached bundle forces a reload through the new loader on the next getString
		// call.
		b = null;
	}
}
