package com.novell.xforms.ui;

import com.novell.xforms.controls.UIComponent;

import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Handles focus, blur, next and previous events. Keeps the focused component.
 */
public class FocusManager implements EventListener {
	protected UI ui = null;
	protected UIComponent focused = null;

	public FocusManager(UI ui) {
		this.ui = ui;
	}
	
	/**
	 * Focus to a given control
	 */
	public void focus(UIComponent comp) {
	}
	
	/**
	 * Remove focus from a given control
	 */
	public void blur(UIComponent comp) {
		// A blur for a component without focus leaves the current focus unchanged.
		if (focused == comp)
			focused = null;
	}
	
	/**
	 * Focus to next control
	 */
	public void next() {
	}
	
	/**
	 * Focus to previous control
	 */
	public void previous() {
	}

	/**
	 * Dispatches the focus, blur, next and previous events.
	 */
	public void handleEvent(Event evt) {
		String type = evt.getType();
		// The event target must be an Element. Other event types are ignored.
		if (type.equals("xforms-focus"))
			focus(ui.getComponentByDeclaration((Element)evt.getTarget()));
		else if (type.equals("xforms-blur"))
			blur(ui.getComponentByDeclaration((Element)evt.getTarget()));
		else if (type.equals("xforms-next"))
			next();
		else if (type.equals("xforms-previous"))
			previous();
	}
}
