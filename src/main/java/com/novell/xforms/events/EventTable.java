package com.novell.xforms.events;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsRuntimeException;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * keeps the descriptors of all the available events.
 *
 */
public class EventTable
{
	/**
	 * Maps event name to descriptor. It is shared by all callers and has no synchronization. A
	 * null name throws NullPointerException in get and containsKey.
	 */
	static Map descriptors = new TreeMap();


	/**
	 * Runs once, at class load. A later array entry with the same name replaces an earlier one.
	 */
	static
	{
		EventDescriptor[] array = EventConstants.descriptors;
		for ( int i = 0; i < array.length; i++ )
		{
			descriptors.put(array[i].eventName, array[i]);
		}
	}

	/**
	 * Add an event descriptor to this EventTable.
	 *
	 * @param descriptor - the EventDescriptor to add
	 *
	 * @return EventDescriptor - the EventDescriptor for the name which
	 *                           used to be there.  null if this event
	 *                           is not in the EventTable already.
	 */
	public static EventDescriptor addEventDescriptor(EventDescriptor descriptor)
	{
		// Replacing a name returns the previous descriptor, so a caller can put it back later.
		EventDescriptor old =  (EventDescriptor)descriptors.get(descriptor.eventName);
		descriptors.put(descriptor.eventName, descriptor);
		return old;
	}
	
	/**
	 * Determine if the given event type is recognized as an XForms event
	 *
	 * @param eventType String
	 * @return boolean
	 */
	public static boolean contains(String eventType)
	{
		return descriptors.containsKey(eventType);
	}
	
	/**
	 * Create an event based on the descriptor for the provided name.
	 * Returns null if there is no descriptor for the provided name
	 * and thus no event.
	 *
	 * @param eventName String
	 * @param nd Any
	 * @return Event
	 */
	public static Event createEvent(String eventName, Node nd)
	{

		// Assume not found
		Event e = null;
		// The descriptor class decides whether the result is a plain Event or an XFormsEvent.
		EventDescriptor d = (EventDescriptor)descriptors.get(eventName);
	
		// But if found
		if ( d != null )
		// Create and return the event
			e = d.createEvent(nd);

		return e;
	}

	/**
	 * Create and dispatch an event of the type specified on the Node specified.
	 *
	 * @param eventName String the name of the event to dispatch
	 * @param eventTarget Node the Node onto which the event is to be dispatched
	 */
	public static void dispatchEvent(String eventName, Node eventTarget)
	{
		dispatchEvent(eventName, eventTarget, null);
	}

	/**
	 * Create and dispatch an event of the type specified on the Node specified.
	 *
	 * @param eventName String the name of the event to dispatch
	 * @param eventTarget Node the Node onto which the event is to be dispatched
	 * @param contextInfo Object - the information about the event to be associated
	 *                             with the event.
	 */
	public static void dispatchEvent(String eventName, Node eventTarget, Object contextInfo)
	{
	    Event event = createEvent(eventName, eventTarget);

	    // This runs before the null check below. An unknown name passed with context information
	    // therefore throws the "cannot hold context information" error and not the "not a known"
	    // error.
	    if ( contextInfo != null )
	    {
	        if ( event instanceof XFormsEvent )
	        {
	            ((XFormsEvent)event).setContextInformation( contextInfo );
	        }
	        else
	        {
	            throw new XFormsRuntimeException( "Event " + eventName + " had associated " +
	                    "context information but the created event cannot hold context information." );
	        }
	    }

	    if (event != null)
	    {
	        dispatchEvent(eventTarget, event);
	    }
	    else
	    {
	        throw new XFormsRuntimeException("Event " + eventName +
	            " not a known XForm event");
	    }
	}

	/**
	 * Dispatch an event already built onto the Node specified.
	 *
	 * @param eventTarget Node the Node onto which the event is to be dispatched
	 * @param event Event the event to dispatch
	 */
	public static void dispatchEvent(Node eventTarget, Event event)
	{
	    EventTarget target = null;
	    
	    // If the target is an Attribute then the target is actually the
	    // owner element.
	    if (eventTarget instanceof Attr)
	    {
	        // DOM events are not dispatched on attributes, so the owner element receives the event
	        // instead.
	        target = ((EventTarget) ((Attr) eventTarget).getOwnerElement());
	    }
	    else
	    {
	        target = (EventTarget) eventTarget;
	    }
	    
	    // The stored default action runs only when dispatchEvent returns false, that is, when some
	    // listener called preventDefault during dispatch.
	    if (!target.dispatchEvent(event))
	    {
		    // The map is looked up on the node that was passed in, which may be the Attr rather
		    // than the element that received the event. Keys are event types.
		    Map defaultMap =(Map)UserDataHelper.getObject(eventTarget, "novell-default-map");
	        if (defaultMap != null)
	        {
	            Action a = (Action) defaultMap.get(event.getType());
	            if (a != null)
	            {
	                a.handleEvent(event, eventTarget);
	            }
	        }
	    }
	}
}
