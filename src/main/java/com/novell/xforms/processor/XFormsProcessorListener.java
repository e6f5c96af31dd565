/*
 * Callbacks a processor uses for page loading, error and warning messages, authentication, SSL
 * certificate decisions and submission progress.
 */
package com.novell.xforms.processor;

import com.novell.xforms.ui.UI;

import java.util.EventListener;

public interface XFormsProcessorListener extends EventListener {

	void pageLoaded(XFormsProcessorEvent e);

	void pageInNewWindow(XFormsProcessorEvent e);

	void pageLoadBegin(XFormsProcessorEvent e);

	void pageAUIBuilded(XFormsProcessorEvent e, UI ui);

	void error(XFormsProcessorEvent e, String msg);

	void warning(XFormsProcessorEvent e, String msg);

	void authenticate(XFormsAuthenticationEvent e);

	void sslHandling(XFormsSSLEvent e);

	void submission(XFormsSubmitEvent e);

}
