/*
 * A Button that starts a submission. check makes sure the submission attribute names an XForms
 * submission element, and otherwise dispatches xforms-binding-exception to the model's declaration
 * element. activate runs the button's own activation first, then dispatches xforms-submit to the
 * element whose ID is the attribute's value.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Submit extends Button {

    public Submit()
    {
        componentType = 11;
    }

    public void check()
    {
        String submission =
            DomUtil.getAttributeValue(getDeclarationElement(), "submission");
        Element element = getModel().getDeclarationElement();
        // A missing or empty attribute takes the else branch and is reported as missing.
        if (submission != null && submission.length() != 0) {
            Node n = getXFormsProcessor().getElementByID(submission);
            // The ID must resolve to an element that is in the XForms namespace and named
            // submission. Anything else is reported as a bad reference.
            if (n == null ||
                !"http://www.w3.org/2002/xforms".equals(n.getNamespaceURI()) ||
                !"submission".equals(n.getLocalName())) {
                EventTable.dispatchEvent("xforms-binding-exception",
                                         element,
                                         "Attribute " +
                                         "submission" +
                                         " on element " +
                                         DomUtil.nodeToString(getDeclarationElement()) +
                                         " must reference a submission element");
            }
        }
        else {
            EventTable.dispatchEvent("xforms-binding-exception",
                                     element,
                                     "The element " +
                                     DomUtil.nodeToString(getDeclarationElement()) +
                                     " requires attribute " +
                                     "submission" );
        }
    }

    public String getSubmission()
    {
        return DomUtil.getAttributeValue(getDeclarationElement(),
                                         "submission");
    }

    public void activate()
    {
        super.activate();
        // The submission ID is looked up again on each activation rather than cached.
        Element e = xformsProcessor.getElementByID(getSubmission());
        EventTable.dispatchEvent("xforms-submit", e);
    }
}
