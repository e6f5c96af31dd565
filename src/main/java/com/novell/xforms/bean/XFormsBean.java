/*
 * Swing panel that shows an XForms document. setUri stores the URI and renders it by running a new
 * XFormsProcessor with this panel registered as a listener, then places the SwingRenderer panel in
 * its center. The listener callbacks do nothing except error, which prints the message to standard
 * output.
 */
package com.novell.xforms.bean;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.rcgui.SwingRenderer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class XFormsBean extends JPanel implements XFormsProcessorListener 
{
	String uri = null;
	/**
	 * Demo entry point. The bean is added to the frame before setUri is called, because rendering
	 * validates the enclosing JFrame.
	 */
	public  static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.show();
		frame.setSize(200,200);
		XFormsBean xfb = new XFormsBean();
		frame.getContentPane().add(xfb);
		xfb.setUri("file:C:/eclipse/workspace/xforms/testcases/ui/output.xml");
	}

	public void setUri(String uri)
	{
		this.uri = uri;
		// Rendering errors are shown in a dialog instead of being thrown, and the uri stays stored
		// even when rendering fails.
		try
		{
			renderForm();
		}
		catch (XFormsException e)
		{
			JOptionPane.showMessageDialog(null,e.getMessage());
		}
	}

	public String getUri()
	{
		return  uri;
	}
	
	
	protected void renderForm() throws XFormsException
	{
		XFormsProcessor xfmp = new XFormsProcessor();
		xfmp.addXFormsProcessorListener(this);
		xfmp.process(uri);
		UI ui = xfmp.getUI();
		SwingRenderer sr = new SwingRenderer();
		sr.render(ui, xfmp.getDocument());
		setLayout(new BorderLayout());
		add(sr.getPanel(),BorderLayout.CENTER);
		// The panel must already sit inside a JFrame at this point; the JFrame class is loaded
		// once and cached in jFrameClass.
		JFrame f = (JFrame)SwingUtilities.getAncestorOfClass(jFrameClass == null ? (jFrameClass = classForName("javax.swing.JFrame")): jFrameClass,this);
	    f.validate();
	}
	
	public void pageLoaded(XFormsProcessorEvent event) { 
	}
	public void pageInNewWindow(XFormsProcessorEvent event) {
	}
	public void pageLoadBegin(XFormsProcessorEvent event){
	}
	public void pageAUIBuilded(XFormsProcessorEvent event,UI aui){
	}

	public void error(XFormsProcessorEvent event,String error){
		System.out.println(error);
	}
	public void warning(XFormsProcessorEvent event,String warning){
	}
	
	public void authenticate(XFormsAuthenticationEvent authentication) {
		
	}
	
	public void sslHandling(XFormsSSLEvent event)
	{
	}
	
	public void submission(XFormsSubmitEvent event)
	{
	}

	static Class jFrameClass; 
	/**
	 * A missing class is rethrown as NoClassDefFoundError, which is unchecked, so callers need no
	 * throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
