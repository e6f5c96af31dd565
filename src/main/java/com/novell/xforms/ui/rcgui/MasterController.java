/*
 * Root controller for the whole rendered form panel. It registers as a processor listener only in
 * its constructor and unregisters in removeListeners. Most processor callbacks do nothing. A
 * submission with state 1 shows an AlertList, created once on the enclosing frame and reused.
 * destroy hides that list and deletes the controller. The nested actions move focus by dispatching
 * xforms-previous or xforms-next to the UI's focused component.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.ui.UI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This is a very special GUIController, as it act's as a mixture between
 * Master Renderer and Controller.
 *
 * This class has ACTIONS (keyboard mappable) for mapping to Abstract UI,
 * supports XFormsProcessorListener where relates to Master renderer.
 * 
 *
 */
public class MasterController extends ContainerController implements XFormsProcessorListener {

	protected UI ui = null;
	protected Action nextAction = null;
	protected Action previousAction = null;
	AlertList al = null;

	public MasterController(JComponent c, UI ui) {
		// This controller has no UI component of its own, so null is passed.
		super(c, null);
		this.ui = ui;
        	if (ui != null && ui.getXFormsProcessor() != null) ui.getXFormsProcessor().addXFormsProcessorListener(this);
	}

	public void addListeners() {
		super.addListeners(); 
	}
	
	public void removeListeners() {
		super.removeListeners();
        	// addListeners does not re-register, so after this call no processor events arrive.
        	if (ui != null && ui.getXFormsProcessor() != null) ui.getXFormsProcessor().removeXFormsProcessorListener(this);
	}
    
	public Action getNextAction() {
		return nextAction;
	}
    
	public Action getPreviousAction() {
		return previousAction;
	}

	static class PreviousFocusAction extends AbstractAction {
		protected UI ui = null;
		
		public PreviousFocusAction(UI ui) {
			super("Move Focus Backwards");
			this.ui = ui;
		}
		
		public void actionPerformed(ActionEvent evt) {
			UIComponent uic = null;
			uic = ui.getFocusedComponent();
			// No event is sent when nothing has focus.
			if (uic != null)
				uic.dispatchEvent("xforms-previous");
			
		}
	}
	
	static class NextFocusAction extends AbstractAction {
		protected UI ui = null;
		
		public NextFocusAction(UI ui) {
			super("Move Focus Forwards");
			this.ui = ui;
		}

		public void actionPerformed(ActionEvent evt) {
			UIComponent uic = null;
			uic = ui.getFocusedComponent();
			if (uic != null) uic.dispatchEvent("xforms-next");
		}
	}
	
	// Refresh all values
	public void refresh() {
	    // Delegates to refreshValues, which updates every child controller's values.
	    refreshValues();
	}
	
    public void pageLoaded(XFormsProcessorEvent evt)
    {       
    }

    public void pageInNewWindow(XFormsProcessorEvent evt)
    {        
    }

    public void pageLoadBegin(XFormsProcessorEvent evt)
    {
    }
    
	/**
	 * Notification that the abstract UI has been built.
	 * 
	 * @param evt
	 * @param ui 
	 */
	public void pageAUIBuilded(XFormsProcessorEvent evt, UI ui)
	{
	}

	public void error(XFormsProcessorEvent evt, String info)
	{
	}
	public void warning(XFormsProcessorEvent evt, String warning)
	{
	}
	
	public void authenticate(XFormsAuthenticationEvent evt)
	{
		
	}
	public void sslHandling(XFormsSSLEvent evt)
	{
		
	}
	public void submission(XFormsSubmitEvent evt)
	{  
		// Show the alert list when the submit state is 1.
		if (evt.getSubmitState() == 1)
		{	
            		// The alert dialog is parented on the nearest JFrame containing the form
            		// panel.
            		JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, component);
	    		// The same AlertList is reused on later submissions until destroy clears it.
	    		if (this.al == null)
			    al = new AlertList(frame, ui);
			al.show();
		}
	}
	public void destroy(UIComponent sender)
	{
		// The dialog is hidden and dropped before delete so no alert outlives the form.
		if (al != null) {
			al.hide();
			al = null;
		}
		delete();
	}
}
