package com.novell.xforms.model;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * <b>event handler for xforms-reset event. This event handler implements the
 * logic described in the xforms spec for the xforms-reset event</b>
 * </p>
 * 
 */
public class ResetHandler extends Handler
{
    /*****************************************************************************************************************************************************/
    /* PUBLIC METHODS */
    /*****************************************************************************************************************************************************/
    public void handle()
    {
        //
        // This could take awhile.
        //
        model.setEventNotification( false );
        //
        // Make sure that all objects that instance calls have been removed,
        // but keeping the instance document with its ID's intact.
        //  
        //
        // The instances are processed in reverse order, ending with the
        // default instance.
        //
        for (int j = model.m_instance.length - 1; j >= 0; j--)
        {
            // A linked instance is restored from the document stored under "DOM" at construction;
            // the src is not fetched again.
            boolean linked = model.m_instance[j].getAttributeNode("src") != null;            
            NodeList list = !linked ? model.m_instance[j].getChildNodes(): ((Document)UserDataHelper.getObject(model.m_instance[j], "DOM")).getChildNodes();
             
            for (int i = 0; i < list.getLength(); i++)
            {
                if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    String id = DomUtil.getAttributeValue(model.m_instance[j], "id");
                    Document dom = model.getInstanceDocument(id);               
                    // The root is swapped inside the existing document, so map entries and user
                    // data attached to it stay valid.
                    dom.removeChild(dom.getDocumentElement());
                    Node t = dom.appendChild(dom.importNode(list.item(i), true));
                    // The default instance is handled last, and the default binding is pointed at
                    // its new root.
                    if ( j == 0 ) model.m_instance_binding.fixedNode = t;
                }
            }
        }
        // Called once, after every instance has been restored.
        model.instancesUpdated();
    }
}
