package com.novell.xforms.resources;

import com.novell.xforms.common.UserDataHelper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Provides helper methods for displaying Messages within the XForms API. 
 */
public class
ResourceHelper implements
	ResourceConstants
{
	// Performs the default initialization of the default locale
	static { setDefaultLocale( Locale.getDefault() ); }

	/**
	 * Returns a message with the selected identifier and has no parameters
	 * associated with the message. The method uses the default local language to
	 * select the appropriate message.
	 * 
	 * @param   messageIdentifier The message identifier associated with the message 
	 * to be displayed.
	 * @return A String continaing the message.
	 */
	public static String getMessage( String messageIdentifier )
	{
		return getMessage( (Node)null, messageIdentifier, null );
	}

	/**
	 * Returns a message with the selected identifier and the indicated parameters
	 * associated with the message. The method uses the default local language to
	 * select the appropriate message.
	 * @param messageIdentifier The message identifier associated with the message 
	 * to be displayed.
	 * @param parameters The parameters to be inserted into the message.
	 * @return A String continaing the message.
	 */
	public static String getMessage( String messageIdentifier, Object[] parameters )
	{
		return getMessage( (Node)null, messageIdentifier, parameters );
	}

	/**
	 * Builds a message with the selected identifier and
	 * associated with that message. The method uses the local language of the 
	 * selected context to select the appropriate message.
	 * 
	 * @param messageIdentifier The message identifier associated with the message 
	 * to be displayed.
	 * @param  context The processor context to be referenced when selecting
	 *                 local language.
	 * @return A String continaing the message.
	 */
	public static String getMessage( Node context,
                                	 String messageIdentifier )
	{
		return getMessage( context, messageIdentifier, null );
	}

	/**
	 * Builds a message with the selected identifier and the indicated parameters
	 * associated with that message. The method uses the local language of the 
	 * selected context to select the appropriate message.
	 * 
	 * @param messageIdentifier The message identifier associated with the message 
	 * to be displayed.
	 * @param parameters The parameters to be inserted into the message.
	 * @param  context The processor context to be referenced when selecting
	 *                 local language.
	 * @return A String continaing the message.
	 */
	public static String getMessage( Node context,
                                	 String messageIdentifier,
                                	 Object[] parameters )
	{
		// A null context, or a document with no attached bundle, resolves to the default bundle,
		// which stays null if setDefaultLocale never found one.
		ResourceBundle bundle = ResourceHelper.getBundle( context );
		// The identifier itself is the fallback text, returned when there is no bundle or the key
		// is missing from it.
		String result = messageIdentifier;

		try
		{
			if( bundle != null )
			{
				String mask = bundle.getString( messageIdentifier );

				// MessageFormat treats single quotes as escapes even without parameters, so bundle
				// texts need doubled apostrophes; with null parameters a placeholder is printed as
				// its bare index, e.g. {0}.
				if( mask != null )
					result = MessageFormat.format( mask, parameters );
			}
		}
		catch( MissingResourceException e )  { /* do nothing */ }
		
		return result;
	}

	/**
	 * Adds a locale sensitive resource bundle to the selected context. For all 
	 * messages built against this context, this bundle will be the primary one 
	 * referenced.
	 * 
	 * @param locale The local to be registered with the context.
	 * @param  context The context with which the bundle will be registered.
	 */
	public static void attachBundle( Node context, Locale locale )
	{
		// The context must not be null. A Document has no owner document, so it is used directly;
		// any other node stores the bundle on its owner.
		Document doc = context.getNodeType() == Node.DOCUMENT_NODE 
                   ? (Document)context 
                   : context.getOwnerDocument();

		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle( BUNDLE_BASE, locale );

			// Every node of the same document then shares this bundle. If no bundle exists for the
			// locale, any earlier attachment stays in place.
			UserDataHelper.setObject( doc, "novell-local-bundle", bundle );
		}
		catch( MissingResourceException e ) { /* do nothing */ }
	}

	/**
	 * Returns the resource bundle associated with the context. The XForms API 
	 * makes one context be the default. For contexts that have registered a 
	 * specific resource bundle, that bundle is returned.
	 * @param context The context containing the resource bundle.
	 * @return The resulting resource bundle.
	 */
	public static ResourceBundle getBundle( Node context )
	{
		ResourceBundle result = defaultBundle;
		
		if( context != null )
		{
			Document doc = context.getNodeType() == Node.DOCUMENT_NODE 
                         ? (Document)context 
                         : context.getOwnerDocument();

			ResourceBundle local = (ResourceBundle) UserDataHelper
                      .getObject( doc, "novell-local-bundle" );
			if( local != null )
				result = local;
		}

		return result;
	}

	/**
	 * Sets the default locale to be used when creating new messages for the 
	 * display within the XForms API.
	 * 
	 * @param locale The locale used as the default.
	 */
	public static void setDefaultLocale( Locale locale )
	{
		try
		{
			// This uses the thread context class loader, unlike attachBundle. On failure the
			// previous default bundle is kept.
			defaultBundle = ResourceBundle
         .getBundle( BUNDLE_BASE, locale, Thread.currentThread()
         .getContextClassLoader() );
		}
		catch( MissingResourceException mre ) { /* do nothing */ }
	}
	// The default resource bundle to use when creating messages within XForms API. 
	protected static ResourceBundle defaultBundle;
}
