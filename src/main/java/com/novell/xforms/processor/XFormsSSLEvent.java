/*
 * Asks a listener to decide on a certificate chain for a server check, client check or trusted
 * lookup.
 */
package com.novell.xforms.processor;

import java.security.cert.Certificate;

public class XFormsSSLEvent extends XFormsProcessorEvent {
	public static final short ACTION_CHECK_SERVER = 0;
	public static final short ACTION_CHECK_CLIENT = 1;
	public static final short ACTION_GET_TRUSTED = 2;

	short action;
	/**
	 * Starts false, so the answer stays reject unless a listener calls doAccept.
	 */
	boolean accept = false;
	Certificate[] certs = null;

	public XFormsSSLEvent(XFormsProcessor processor, short action,
			Certificate[] certs) {
		super(processor);
		this.action = action;
		this.certs = certs;
	}

	public short getAction() {
		return action;
	}

	public void doAccept() {
		accept = true;
	}

	public boolean isAccepted() {
		return accept;
	}

	public Certificate[] getCertificateChain() {
		return certs;
	}

	public void setCertificates(Certificate[] certs) {
		this.certs = certs;
	}
}
