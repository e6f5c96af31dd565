/*
 * Toggle action that looks up the UI component whose id is the case attribute value and asks that
 * component's parent Switch to select the case.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DocumentConstants;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.controls.Switch;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Node;

public class ToggleAction extends Action
{
	public ToggleAction() {
		super();
	}

	public void invoke(Node invocationNode) throws XFormsException
	{
		UIComponent uic = getProcessor().getUI().getComponentById(getProperty(DocumentConstants.CASE));
		((Switch)uic.getParent()).toggle(getProperty(DocumentConstants.CASE));
	}


	/**
	 * A missing case attribute is reported as xforms-exception on the model element rather than
	 * thrown.
	 */
	protected void checkValidity()
	{
		if (getProperty(DocumentConstants.CASE)==null)
			EventTable.dispatchEvent("xforms-exception",getModel().getDeclarationElement(), DomUtil.nodeToString(getDeclarationElement()) + " requires attribute 'case'");
	}
}
