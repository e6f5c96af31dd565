/*
 * Base event whose source is the processor, with an optional URI that subclasses set.
 */
package com.novell.xforms.processor;

import java.util.EventObject;

public class XFormsProcessorEvent extends EventObject {

	String uri;

	public XFormsProcessorEvent(XFormsProcessor source) {
		super(source);
	}

	public String getURI() {
		return uri;
	}

	protected void setURI(String uri) {
		this.uri = uri;
	}
}
