package com.novell.xforms.events;

import org.apache.xerces.dom.events.EventImpl;
import org.w3c.dom.Node;

/**
 * This class implements XFormsEvent and allows for the addition of an arbitrary
 * Object to contain context information about the event.
 *
 */
public class XFormsEvent extends EventImpl
{

	/**
	 * An optional Node that is modified by this event.
	 */
	protected Node modifiedNode;

	/**
	 * An Object to contain context information about the event.
	 */
	protected Object contextInfo;

	/**
	 * Set the modifiedNode Node for this event. Formally this is the
	 * "target"; it is stored here in order to let handlers know what
	 * node was affected.
	 *
	 * @param node Node
	 */
	public void setModifiedNode(Node node)
	{
		// XFormsEventDescriptor sets this to the node passed to createEvent. That node may be an
		// Attr while the element that owns it is the dispatch target.
		modifiedNode = node;
	}

	/**
	 * Get the modifiedNode Node for this event. Formally this is the
	 * "target".
	 *
	 * @return Node
	 */
	public Node getModifiedNode()
	{
		return modifiedNode;
	}

	/**
	 * Set the contextInfo Object for this event.
	 *
	 * @param info Object
	 */
	public void setContextInformation(Object info)
	{
		// EventTable.dispatchEvent sets this only when the context information is non-null.
		contextInfo = info;
	}

	/**
	 * Get the contextInfo Object for this event.
	 *
	 * @return Object
	 */
	public Object getContextInformation()
	{
		return contextInfo;
	}
}
