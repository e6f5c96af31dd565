package com.novell.xforms.events;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;

/**
 * A default descriptor for events from XForms namespace
 *
 */
public class EventDescriptor 
{

	// eventName
	protected String eventName;
	
	// type
	protected String type;

	// can bubble
	protected boolean canBubble;

	// can cancel
	protected boolean isCancelable;

	/**
	 * Create an EventDescriptor
	 *
	 * @param type the type of the event to create
	 * @param eventName String the name of the event to create
	 * @param canBubble boolean whether the event can bubble or not
	 * @param isCancelable boolean whether the event is cancelable
	 */
	public EventDescriptor(String type, String eventName, boolean canBubble,
		boolean isCancelable) 
	{
		this.type = type;
		this.eventName = eventName;
		this.canBubble = canBubble;
		this.isCancelable = isCancelable;
	}

	/**
	 * Create an event for the eventName that this descriptor describes
	 *
	 * @param nd Node
	 * @return Event
	 */
	public Event createEvent(Node nd) 
	{
		// A Document is its own event factory and has no owner document, so it is used directly.
		Document document = nd.getNodeType() == Node.DOCUMENT_NODE ? 
							(Document)nd :
							 nd.getOwnerDocument();
		// The document must implement DocumentEvent, otherwise the cast fails with
		// ClassCastException.
		Event e = ((DocumentEvent) document).createEvent(EventConstants.EVENT);

		// Bubbling and cancelability come only from this descriptor, so every event created under
		// one name behaves the same.
		e.initEvent(eventName, canBubble, isCancelable);
		return e;
	}
	
	/**
	 * @return the type of the event
	 */
	public String getType() 
	{
		return type;
	}
	
	/**
	 * @return the name of the event
	 */
	public String getEventName() 
	{
		return eventName;
	}
	 
	/**
	 * @return whether the event can bubble
	 */
	public boolean canBubble() 
	{
		return canBubble;
	}
	 
	/**
	 * @return whether the event is cancelable
	 */
	public boolean isCancelable() 
	{
		return isCancelable;
	}
}
