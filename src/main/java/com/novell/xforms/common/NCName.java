/*
 * Holds a resolved qualified name as prefix, namespace URI and local name; the values are set in
 * the constructor, and the class has no setters.
 */
package com.novell.xforms.common;

public class NCName
{
	protected String prefix;
	protected String URI;
	protected String localname;
	
	public NCName(String prefix, String URI, String localname)
	{
		super();
		this.prefix   = prefix;
		this.URI      = URI;
		this.localname= localname;
	}
	    
	public String getPrefix()
	{ 
		return prefix; 
	}
	 
	public String getURI()
	{ 
		return URI; 
	}
	
	public String getLocalName()
	{ 
		return localname; 
	}

	/**
	 * Tests the URI, not the prefix, so a name that has a URI but no prefix still counts as
	 * namespaced.
	 */
	public boolean isNamespaced()
	{ 
		return URI != null; 
	}	
}
