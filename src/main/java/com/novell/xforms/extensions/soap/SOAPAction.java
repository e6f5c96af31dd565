/*
 * Looks up the SOAP extension named by 'call' through SOAPHelper and runs it, wrapping any
 * exception in an XFormsException with an empty message and the original as cause. checkValidity
 * reports a missing 'call' as an xforms-exception event.
 */
package com.novell.xforms.extensions.soap;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Node;

public class SOAPAction extends Action
{
	public void invoke(Node invocationNode) throws XFormsException
	{
	    SOAPExtension ext = SOAPHelper.getSOAPExtension(getProcessor(), getProperty("call"));
	    
	    try
		{
			ext.execute();
		}
		catch (Exception ex)
		{
			throw new XFormsException("", ex);
		}
	}

	protected void checkValidity()
	{
		if (getProperty("call") == null)
		{
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
				DomUtil.nodeToString(getDeclarationElement())
				+ " requires attribute 'call'");
		}
	}
}
