/*
 * Reports a submission's progress to listeners. It carries a state (begin, failed, request or
 * response), an optional message, the submission options, and the request and response documents.
 */
package com.novell.xforms.processor;

import com.novell.xforms.submit.SubmitInformation;

import org.w3c.dom.Document;

public class XFormsSubmitEvent extends XFormsProcessorEvent {
	public static final short STATE_BEGIN = 0;
	public static final short STATE_FAILED = 1;
	public static final short STATE_REQUEST = 2;
	public static final short STATE_RESPONSE = 3;

	SubmitInformation submitInfo;
	String message;
	short currentState;
	Document requestDocument;
	Document responseDocument;

	/**
	 * Delegates with a null message, so getMessage returns null for events built this way.
	 */
	public XFormsSubmitEvent(XFormsProcessor source, short state) {
		this(source, null, state);
	}

	public XFormsSubmitEvent(XFormsProcessor proc, String message, short state) {
		super(proc);
		this.message = message;
		currentState = state;
	}

	public void setSubmissionOptions(SubmitInformation submitInfo) {
		this.submitInfo = submitInfo;
	}

	public SubmitInformation getSubmissionOptions() {
		return submitInfo;
	}

	public short getSubmitState() {
		return currentState;
	}

	public void setRequestDocument(Document doc) {
		this.requestDocument = doc;
	}

	public Document getRequestDocument() {
		return requestDocument;
	}

	public void setResponseDocument(Document doc) {
		this.responseDocument = doc;
	}

	public Document getResponseDocument() {
		return responseDocument;
	}

	public String getMessage() {
		return this.message;
	}

}
