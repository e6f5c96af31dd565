package com.novell.xforms.xlink;

import com.novell.xforms.common.XFormsException;

import org.apache.xml.utils.URI;
import org.w3c.dom.Node;

/**
 * Base of the locators that a form registers for a scheme of its own with an extension element.
 * The factory builds them with (href, uri) and then hands them the node they were asked from.
 */
public abstract class ExtensionLocator extends Locator
{
	protected String href;
	protected Node domNode;

	public ExtensionLocator( String href, URI uri )
	{
		super( uri );
		this.href = href;
	}

	public void setNode( Node node ) throws XFormsException
	{
		this.domNode = node;
	}
}
