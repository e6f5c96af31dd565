package com.novell.xforms.events;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;

/**
 * A general descriptor for events from XForms namespace
 *
 */
public class XFormsEventDescriptor extends EventDescriptor 
{

	/**
	 * Create an XFormsEventDescriptor object.
	 *
	 * @param type the xforms Type
	 * @param eventName String the name of the event
	 * @param canBubble boolean whether the event bubbles or not
	 * @param isCancelable boolean whether the event may be cancelled
	 */
	public XFormsEventDescriptor(String type, String eventName, boolean canBubble, 
		boolean isCancelable) 
	{
		super(type, eventName, canBubble, isCancelable);
	}

	/**
	 * Create and initialize a new Event object.
	 *
	 * @param nd Node
	 * @return Event
	 */
	public Event createEvent(Node nd) 
	{
		// This is built directly instead of through the document's DocumentEvent, so the result is
		// always an XFormsEvent. XFormsEvent is the only type to which EventTable attaches context
		// information.
		XFormsEvent e = new XFormsEvent();
		
		e.initEvent(eventName, canBubble, isCancelable);
		
		/*
		 * Remember the node the event was created for, since it is
		 * needed by some events which are contextual.
		 */
		e.setModifiedNode(nd);

		return e;
	}
}
