/*
 * Looks up message strings by key in a single resource bundle, which is loaded once when the class
 * initializes.
 */
package com.novell.xpath;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XPathMessages
{
	private static final String BUNDLE_NAME = "com.novell.xpath.xpath";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private XPathMessages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped instead of throwing, so FOO yields !FOO!.
			return '!' + key + '!';
		}
	}
}
