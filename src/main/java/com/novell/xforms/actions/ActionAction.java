/*
 * Groups child action elements into one action. init builds an Action for each element child
 * through ActionFactory, sets this as its parent and runs its checkValidity. invoke forwards the
 * stored event and invocation node to each child in document order.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.model.Binding;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;

public class ActionAction extends Action {

    List actions = new ArrayList();
    /**
     * Separate from the base class's private field; handleEvent stores the event here so invoke
     * can forward it.
     */
    Event currentEvent;

    public void invoke(Node invocationNode) throws XFormsException {
        for (int i = 0; i < actions.size(); i++) {
            ((Action)actions.get(i)).handleEvent(currentEvent,invocationNode);
        }
    }

    public void init(Binding parentBinding,Node actionNode){
        super.init(parentBinding,actionNode);
        NodeList list = actionNode.getChildNodes();
        for(int i = 0; i < list.getLength(); i++){
            // Text and comment nodes are skipped, and elements that ActionFactory cannot build are
            // ignored.
            if(list.item(i) instanceof Element){
                Action action = ActionFactory.buildAction(parentBinding,(Element)list.item(i));
                if(action != null){
                	actions.add(action);
                	action.setParentAction(this);
                	action.checkValidity();
                }	
            }
        }
    }

    protected void checkValidity() {
        
    }
    
    public void handleEvent(Event evt,Node currentTarget){
    	currentEvent = evt;
    	super.handleEvent(evt,currentTarget);
    }
}
