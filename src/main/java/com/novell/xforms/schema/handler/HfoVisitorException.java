package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/**
 * Exception carrying the element that was found.
 */
public class HfoVisitorException extends Exception {

	/**
	 * Set once by the constructor; the exception carries no message.
	 */
	Element found;
	public HfoVisitorException(Element found)
	{
		this.found = found;
	}
}
