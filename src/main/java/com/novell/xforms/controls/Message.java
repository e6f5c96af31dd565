package com.novell.xforms.controls;

/**
* Message, a kind of label.
*/
public class Message extends Label {

	/**
	 * Follows Label's value rules under its own component type.
	 */
	public Message() {
		componentType = 101;
	}
}
