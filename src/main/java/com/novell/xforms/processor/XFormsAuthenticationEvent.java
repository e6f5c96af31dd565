/*
 * Carries an authentication request to listeners: URL, realm and failed-attempt count go in, and
 * credentials or a cancel come back.
 */
package com.novell.xforms.processor;

public class XFormsAuthenticationEvent extends XFormsProcessorEvent {
	String username;
	String password;
	String realm;
	/**
	 * Number of failed attempts so far.
	 */
	int failed;
	String url;
	/**
	 * Starts false; doCancel sets it and nothing resets it.
	 */
	boolean cancel = false;

	public XFormsAuthenticationEvent(XFormsProcessor source) {
		super(source);
	}

	public void setFailedAttemps(int failed) {
		this.failed = failed;
	}

	public int getFailedAttemps() {
		return failed;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getRealm() {
		return realm;
	}

	public void setAuthentication(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUserName() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void doCancel() {
		this.cancel = true;
	}

	public boolean isCancel() {
		return cancel;
	}

}
