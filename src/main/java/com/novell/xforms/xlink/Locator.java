package com.novell.xforms.xlink;

import com.novell.xforms.common.XFormsException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xml.utils.URI;
import org.xml.sax.InputSource;

/**
 * Reads or writes the resource at one URI. A locator is used once: what is written to its output
 * stream is the request, what its input stream gives is the answer. Creating one does no I/O.
 */
public abstract class Locator
{
	protected URI uri;
	protected String method = "GET";
	protected String contentType;

	protected Locator( URI uri )
	{
		this.uri = uri;
	}

	public URI getURI()
	{
		return uri;
	}

	/**
	 * GET, POST or PUT, in any case.
	 */
	public void setMethod( String method )
	{
		this.method = method.toUpperCase();
	}

	public void setContentType( String contentType )
	{
		this.contentType = contentType;
	}

	public abstract InputStream getInputStream() throws XFormsException;

	public abstract OutputStream getOutputStream() throws XFormsException;

	/**
	 * The input stream, with the URI as its system id.
	 */
	public InputSource getInputSource() throws XFormsException
	{
		InputSource source = new InputSource( getInputStream() );
		source.setSystemId( uri.toString() );
		return source;
	}

	/**
	 * Ends the exchange; what was written and never answered is sent now.
	 */
	public void close() throws IOException
	{
	}

	public String toString()
	{
		return uri.toString();
	}
}
