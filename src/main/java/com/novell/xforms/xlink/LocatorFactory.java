package com.novell.xforms.xlink;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataConstants;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.submit.SubmitHandlerFactory;
import com.novell.xforms.submit.XMLSubmitHandler;
import com.novell.xforms.xpath.XPathHelper;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.xml.utils.URI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds the locator for an href: absolute hrefs are taken as they are, relative ones are
 * resolved against the base locator, and with no base a plain path names a file relative to the
 * working directory. Besides file, console, http and https, a document may register schemes of
 * its own.
 */
public class LocatorFactory
{
	/**
	 * The href names a scheme that no locator serves.
	 */
	public static class UnknownSchemeException extends RuntimeException
	{
		public UnknownSchemeException( String message )
		{
			super( message );
		}
	}

	private LocatorFactory()
	{
	}

	public static Locator getLocator( XFormsProcessor processor, String href, Locator base )
		throws URINotFoundException
	{
		return getLocator( processor, processor.getDocument(), href, base );
	}

	public static Locator getLocator( String href, Locator base )
		throws URINotFoundException
	{
		return getLocator( (Node) null, href, base );
	}

	public static Locator getLocator( Node contextNode, String href, Locator base )
		throws URINotFoundException
	{
		return getLocator( contextNode == null ? null : XPathHelper.getProcessor( contextNode ), contextNode, href, base );
	}

	private static Locator getLocator( XFormsProcessor processor, Node contextNode, String href, Locator base )
		throws URINotFoundException
	{
		URI uri = resolve( href.trim(), base );
		String scheme = uri.getScheme().toLowerCase();
		if ( "file".equals( scheme ) )
			return new FileLocator( uri );
		if ( "console".equals( scheme ) )
			return new ConsoleLocator( uri );
		if ( "http".equals( scheme ) || "https".equals( scheme ) )
			return new HttpLocator( processor, uri );

		Map custom = getCustomLocators( contextNode, false );
		String className = custom == null ? null : (String) custom.get( scheme );
		if ( className == null )
			throw new UnknownSchemeException( "Unknown scheme " + scheme + " in " + href );
		try
		{
			ExtensionLocator locator = (ExtensionLocator) Thread.currentThread().getContextClassLoader()
				.loadClass( className ).getConstructor( new Class[] { String.class, URI.class } )
				.newInstance( new Object[] { href, uri } );
			locator.setNode( contextNode );
			return locator;
		}
		catch ( Exception e )
		{
			throw new URINotFoundException( "Cannot create the locator " + className + " for " + href, e );
		}
	}

	/**
	 * Registers the class that serves a scheme in the document of the extension element; data is
	 * submitted to the scheme with put and post as XML.
	 */
	public static void registerCustomLocator( Node extensionNode, String scheme, String className )
	{
		getCustomLocators( extensionNode, true ).put( scheme.toLowerCase(), className );
		SubmitHandlerFactory.registrateSubmitHandler( scheme, "put", XMLSubmitHandler.class );
		SubmitHandlerFactory.registrateSubmitHandler( scheme, "post", XMLSubmitHandler.class );
	}

	private static Map getCustomLocators( Node node, boolean create )
	{
		if ( node == null )
			return null;
		Document doc = DomUtil.getDocument( node );
		Map custom = (Map) UserDataHelper.getObject( doc, UserDataConstants.DOM3_CUSTOM_DEFINED_LOCATOR );
		if ( custom == null && create )
		{
			custom = new TreeMap();
			UserDataHelper.setObject( doc, UserDataConstants.DOM3_CUSTOM_DEFINED_LOCATOR, custom );
		}
		return custom;
	}

	private static URI resolve( String href, Locator base ) throws URINotFoundException
	{
		try
		{
			int colon = href.indexOf( ':' );
			boolean absolute = colon > 1 && href.substring( 0, colon ).matches( "[A-Za-z][A-Za-z0-9+.-]*" );
			URI uri;
			if ( absolute )
				uri = new URI( href );
			else if ( base != null )
				uri = new URI( base.getURI(), href );
			else
				return new URI( new File( href ).getAbsoluteFile().toURI().toString() );
			// A relative file URI such as file:samples/x.xml names a path under the working directory.
			if ( "file".equalsIgnoreCase( uri.getScheme() ) && !href.startsWith( "file:/" ) && absolute )
				uri = new URI( new File( uri.getSchemeSpecificPart() ).getAbsoluteFile().toURI().toString() );
			return uri;
		}
		catch ( URI.MalformedURIException e )
		{
			throw new URINotFoundException( "Malformed URI " + href, e );
		}
	}
}
