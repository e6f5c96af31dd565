/*
 * Tears down a model when the model-destruct event is handled: the root instance binding is
 * destructed first, then each instance document's user data is cleaned up and the document is
 * removed from the model's instance map, leaving the map empty.
 */
package com.novell.xforms.model;

import com.novell.xforms.common.UserDataHelper;

import java.util.Iterator;

import org.w3c.dom.Document;

public class ModelDestructHandler extends Handler
{

    /*****************************************************************************************************************************************************/
    /* PUBLIC METHODS */
    /*****************************************************************************************************************************************************/
    /**
     * Called by the model when the model-destruct event is dispatched.
     *  
     *  
     */
    public void handle()
    {
        if ( model.m_instance_binding != null ) model.m_instance_binding.destruct();
       
        if ( model.instanceDocument != null )
        {           
            Iterator iter = model.instanceDocument.values().iterator();
            while( iter.hasNext() )
            {
                // The cleanup runs on each distinct map value. The default document is stored
                // under both null and its id, so it is cleaned up twice. Removing through the
                // iterator empties the map without breaking the iteration.
                UserDataHelper.cleanUp( (Document)iter.next() );
                iter.remove();
            }
        } 
    }

}
