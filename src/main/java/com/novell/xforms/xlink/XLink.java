/*
 * Fetches the XML document named by an element's src attribute and can graft its root element into
 * that element's own tree. Relative URLs are resolved against a locator built by walking up the
 * element's ancestors and applying every xml:base value, root first, on top of the base locator
 * given at construction. expand calls retrieve. retrieve takes its resolution base from
 * getLocator, which uses the two private helpers to read and normalise each xml:base.
 */
package com.novell.xforms.xlink;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.resources.ResourceHelper;
import com.novell.xforms.xpath.XPathHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XLink
{
	

	public XLink( Locator base )
	{
		super();
		this.base = base;
	}

	
	/**
	 * Returns null when src is missing or empty, since DOM getAttribute gives an empty string for
	 * an absent attribute. Parse and read failures become XFormsException carrying the serialized
	 * link element.
	 */
	public Document retrieve( Element link  )
		throws XFormsException
	{
    	Document doc = null;    	
		try 
		{ 
			String url = link.getAttribute( "src" );
			
			if ( url != null && url.length() > 0 )
			{
				Locator locator = LocatorFactory.getLocator( link, url, getLocator(link) );
				locator.setMethod( "GET" );
				
				InputStream in = locator.getInputStream();
				if ( in != null )
				{
					try
					{
						doc = XPathHelper.getProcessor( link ).getDocumentBuilder().parse( in );
					}
					catch ( Throwable t )
					{
						throw t;
					}
				}
				else
					throw new XFormsException( "There was no input source" );
				
			}
		}
    	catch( SAXException ex )
    	{
    		throw new XFormsException( 
    				ResourceHelper.getMessage( "XLINK_URI_SAX_ERROR", new Object[]{ DomUtil.nodeToString( link ) } )
    				, ex );
    	}
    	catch ( IOException ex )
    	{
    		throw new XFormsException( 
    				ResourceHelper.getMessage( "XLINK_URI_IO_ERROR", new Object[]{ DomUtil.nodeToString( link ) } )
    				, ex );
    	}
		
		return doc;
	}
	

	public Element expand( Element linkElement ) 
	    throws XFormsException
	{
		Document doc = retrieve( linkElement );
		if ( doc != null )
		{
			// With src removed, a second expand on the same element gets null from retrieve and
			// returns the element unchanged.
			linkElement.removeAttribute( "src" );
			
			while ( linkElement.hasChildNodes() )
				linkElement.removeChild( linkElement.getChildNodes().item(0) );
			
			Element e = doc.getDocumentElement();
			// importNode copies the fetched root into the link element's own document, because a
			// node owned by the parsed document cannot be inserted there directly.
			e = (Element)linkElement.getOwnerDocument().importNode( doc.getDocumentElement(), true );
			linkElement.insertBefore( e, null );
			
			return e;
		}
		
		return linkElement;
	}
	

	/*
	 * Resolves the locator of an element by applying every xml:base
	 * found from the document root down to the element on top of the base locator.
	 */
	public Locator getLocator( Element e )
	{
		// Each value is inserted at index 0 while climbing, so the list ends up ordered root
		// first. The element must sit inside a document, because the loop only stops at the
		// document node.
		ArrayList baseLocators = new ArrayList();
		Node n = e;
		while ( true )
		{
			if ( n.getNodeType() == Node.DOCUMENT_NODE )
				break;
			String lacator = getBaseDefinion( n );
			if ( lacator != null )
				baseLocators.add( 0, lacator );
			n = n.getParentNode();
		}
		
		Locator loc = base;
		for ( int ct=0; ct < baseLocators.size(); ct++ )
		{
			try
			{
				// Example: root xml:base "a" and element xml:base "b" give the list ["a/", "b/"].
				// "a/" is resolved against base, then "b/" against that result.
				loc = LocatorFactory.getLocator( e, (String) baseLocators.get( ct ), loc );
			}
			catch( URINotFoundException ex )
			{
				throw new XFormsRuntimeException( 
						ResourceHelper.getMessage( "XLINK_URI_NOT_FOUND", new Object[]{ baseLocators.get(ct) } ), 
						ex );
			}
		}
		
		return loc;
	}
	
	private String getBaseDefinion( Node node )
	{
		String lacator = null;
		final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
		if ( node.getNodeType() == Node.ELEMENT_NODE )
		{
			Element e = (Element) node;
			// The literal attribute name is tried before the namespaced lookup, so elements built
			// with or without namespace awareness both yield their xml:base.
			Node attr = e.getAttributeNode( "xml:base" );
			if ( attr != null )
				lacator = getHref( attr );
			else
			{
				attr = e.getAttributeNodeNS( XML_NAMESPACE, "base" );
				if ( attr != null )
					lacator = getHref( attr );
			}
		}
		
		return lacator;
	}
	
	private String getHref( Node attr )
	{
		String value = attr.getNodeValue();
		value = value.trim();
		
		// The trailing slash lets the value act as a directory when later values resolve against
		// it, e.g. " docs " becomes "docs/".
		if ( !value.endsWith( "/" ) )
			value = value.concat( "/" );
						
		return value;
	}
	
	

	protected Locator base = null;
}
