package com.novell.xforms.controls;

import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.model.Binding;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registers the actions written inside a form element.
 */
public class ActionHelper {

	private ActionHelper() {
	}

	/**
	 * Builds an action for each element child of the element, against the binding.
	 */
	public static void registrateAction(Binding binding, Element element) {
		NodeList nl = element.getChildNodes();
		for (int x=0; x < nl.getLength(); x++) {
			if (nl.item(x) instanceof Element) {
				ActionFactory.buildAction(binding, (Element)nl.item(x));
			}
		}
	}
}
