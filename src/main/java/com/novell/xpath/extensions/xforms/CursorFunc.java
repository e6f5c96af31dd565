package com.novell.xpath.extensions.xforms;

import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The XPath function to return the cursor position of a repeat: cursor(<repeat id>)
 */
public class CursorFunc implements CustomFunction {

    public CursorFunc(){
    }

    /** To return the cursor of a repeat with a given id.
     * @param context The XPath context
     * @param argList The argument list; one argument expected
     */
    public XPathObject execute(Context context, List argList)
        throws EvaluationException {

        XPathNumber number = null;

        // Exactly one argument is expected: the repeat id as a string. Any other count throws
        // below.
        if (argList.size() == 1) {
            String repeatid = ((XPathObject)argList.get(0)).getString();
            UI ui = XPathHelper.getProcessor
                (context.getContextNode()).getUI();
            if (ui != null) {
                UIComponent uic = ui.getComponentById(repeatid);
                // component type 1 is a repeat
                if (!(uic != null && uic.getComponentType()==1)) {
                    // No repeat component was found for the id. An XForms-namespace repeat element
                    // with that id still yields 0. Anything else leaves number null and throws
                    // below.
                    Element element = XPathHelper.getProcessor(context.getContextNode()).getElementByID(repeatid);
                    if (element != null 
                        && "repeat".equals(element.getLocalName())
                        && "http://www.w3.org/2002/xforms".equals(element.getNamespaceURI())) {
                        number = new XPathNumber(0.0);

                    }
                }
                else {
                    Repeat repeatComp = (Repeat) uic;
                    // The repeat keeps a zero-based cursor, but XPath sees it one-based, so the
                    // first item is 1.
                    number = new XPathNumber(repeatComp.getCursor() + 1);
                }
            }
            // Also reached when the processor has no UI, since number is then never set.
            if (number == null) {
                throw new EvaluationException("The control with id "+repeatid+" was not found or was not a repeat");
            }
            return number;
        } else {
            throw new EvaluationException("syntax [cursor(<id for repeat>)]");
        }
    }
}
