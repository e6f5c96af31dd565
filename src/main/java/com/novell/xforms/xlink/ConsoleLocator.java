package com.novell.xforms.xlink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xml.utils.URI;

/**
 * The console scheme: what is submitted is written to standard output, and the answer is the
 * submitted data itself.
 */
class ConsoleLocator extends Locator
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean printed;

	ConsoleLocator( URI uri )
	{
		super( uri );
	}

	public InputStream getInputStream()
	{
		print();
		return new ByteArrayInputStream( out.toByteArray() );
	}

	public OutputStream getOutputStream()
	{
		return out;
	}

	public void close() throws IOException
	{
		print();
	}

	private void print()
	{
		if ( !printed )
		{
			printed = true;
			System.out.println( out.size() > 0 ? out.toString() : uri.toString() );
			System.out.flush();
		}
	}
}
