package com.novell.xforms.xlink;

import com.novell.xforms.common.XFormsException;

/**
 * A URI that cannot be located or read.
 */
public class URINotFoundException extends XFormsException
{
	public URINotFoundException( String message )
	{
		super( message );
	}

	public URINotFoundException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
