/*
 * Evaluates the 'file' XPath against the context node and passes the resulting string to
 * BrowserControl.displayURL. checkValidity reports a missing 'file' attribute or an XPath error in
 * it as an xforms-exception event and does not throw.
 */
package com.novell.xforms.extensions.sample;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.BrowserControl;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Node;

public class DirectoryAction extends Action
{
	public void invoke(Node invocationNode) throws XFormsException
	{
		String value = XPathHelper.evalString(
			getDeclarationElement(), getContextNode(), getProperty("file"));
		
		// A null result skips the display call.
		if (value != null)
		{
			BrowserControl.displayURL(value);
		}
	}

	protected void checkValidity()
	{
		if (getProperty("file") == null)
		{
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
				DomUtil.nodeToString(getDeclarationElement())
				+ " requires attribute 'file'");
		}
		else
		{
			// checkXPath returns error text, or null when the expression is valid.
			String ex = XPathHelper.checkXPath(
				getDeclarationElement(), getProperty("file"));
			
			if (ex != null)
			{
				EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
					DomUtil.nodeToString(getDeclarationElement())
					+ " attribute 'file' had XPath errors\n" + ex);
			}
		}
	}
}
