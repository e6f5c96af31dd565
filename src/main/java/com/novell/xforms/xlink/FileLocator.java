/*
 * Reads and writes the file a file URI names; reading first closes any stream opened for writing,
 * so data written earlier is on disk before it is read back.
 */
package com.novell.xforms.xlink;

import com.novell.xforms.common.XFormsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xml.utils.URI;

/**
 * The file scheme: reads the file, or writes it on PUT and POST.
 */
class FileLocator extends Locator
{
	private OutputStream out;

	FileLocator( URI uri )
	{
		super( uri );
	}

	File getFile()
	{
		// java.net.URI decodes the path, so file:/tmp/a%20b.xml gives the file /tmp/a b.xml.
		return new File( java.net.URI.create( uri.toString() ).getPath() );
	}

	public InputStream getInputStream() throws XFormsException
	{
		try
		{
			close();
			return new FileInputStream( getFile() );
		}
		catch ( IOException e )
		{
			// A failure to close the earlier output also ends here, reported as not found.
			throw new URINotFoundException( "File not found: " + uri, e );
		}
	}

	public OutputStream getOutputStream() throws XFormsException
	{
		try
		{
			return out = new FileOutputStream( getFile() );
		}
		catch ( FileNotFoundException e )
		{
			throw new URINotFoundException( "Cannot write " + uri, e );
		}
	}

	public void close() throws IOException
	{
		if ( out != null )
		{
			out.close();
			out = null;
		}
	}
}
