/*
 * Keeps a JScrollList in step with a Select control. updateViewValue rebuilds the list items and
 * selection from the control while its own selection listener is detached, so the refresh does not
 * write back. A user selection reaches valueChanged, then updateModelValue, which stores the
 * selected indices. A read-only control re-renders instead. ListFocus forwards list focus events
 * with the scroll pane as their source, and focusmap keeps each instance so removeGUIListeners can
 * detach the same one.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Select;
import com.novell.xforms.controls.SelectItems;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListController extends ControlController implements ListSelectionListener {

    protected boolean blocked = false;
    Map focusmap = null;
    
    /**
     * Relays focus from the inner JList to the controller as if the scroll pane itself had gained
     * or lost focus.
     */
    public static class ListFocus implements FocusListener {
    	JComponent component = null;
    	ListController cl = null;
    	public ListFocus(JComponent component, ListController cl) {
    		this.component = component;
    		this.cl = cl;
    	}
		public void focusGained(FocusEvent e) {
			e.setSource(component);
			cl.focusGained(e);
		}
		public void focusLost(FocusEvent e) {
			e.setSource(component);
			cl.focusLost(e);
		}    	
    }

    public ListController(JScrollList jscroll, Select uic) {
	super(jscroll, uic);
	focusmap = new HashMap();
    }

    public JList getList() {
	// Same lookup as JScrollList: the list is the viewport's first component.
	return (JList) ((JScrollPane)component).getViewport().getComponents()[0];
    }

    public Select getSelect() {
	return (Select) uic;
    }
    
    public void addGUIListeners() {
	super.addGUIListeners();
	getList().setCellRenderer(new ListItemRenderer());
	getList().addListSelectionListener(this);
		ListFocus lm = new ListFocus(component, this);
		// The listener is stored under component so that removal finds this exact instance.
		focusmap.put(component, lm);
		getList().addFocusListener(lm);
    }
   
    public void removeGUIListeners() {
	super.removeGUIListeners();
	getList().removeListSelectionListener(this);
	ListFocus lm = (ListFocus) focusmap.get(component);
	getList().removeFocusListener(lm);
    }

    public void updateViewValue() {
	try {
    	    super.updateViewValue();
    	    // Without the detach, setListData and setSelectedIndices would fire valueChanged and
    	    // copy a half-rebuilt selection into the model.
    	    getList().setValueIsAdjusting(true);
	    getList().removeListSelectionListener(this);
	    SelectItems si = getSelect().getSelectItems();
	    int nsize = si.getSize();
	    Vector v = new Vector();
	    for (int i = 0; i < nsize; i++) {
    		v.add(si.getItemAt(i));
	    }
	    // Items are added in SelectItems index order, so list indices match the control's indices.
	    getList().setListData(v);
	    // Select all members of current value.

	    int[] is = ((Select) getControl()).getSelectedIndices();
	    // An empty index array clears any previous selection rather than leaving it in place.
	    if (is.length > 0)
		getList().setSelectedIndices(is);
	    else
		getList().clearSelection();
	}
	finally {
	    // The finally block re-attaches the listener even when filling the list throws.
	    getList().setValueIsAdjusting(false);
 	    getList().addListSelectionListener(this);
	}


	getList().repaint();
	getList().validate();
    }

    boolean updating = false;
    public void updateModelValue() {
    	// On a read-only select the user's change is undone by redrawing from the model.
    	if (!getSelect().getReadOnly()) {
    	    super.updateModelValue();
    	    
    	    getList().setValueIsAdjusting(true);
    	    int[] indices = getList().getSelectedIndices();

	    getSelect().setSelectedIndices(indices);
	    getList().setValueIsAdjusting(false);
    	}
    	else
    		updateViewValue();
    }
    
    public void valueChanged(ListSelectionEvent e) {
	if (focusedComponent != null && focusedComponent instanceof JScrollList) component = focusedComponent;
    	updateModelValue(); 
    }
    
    public void setReadOnly(boolean readonly) {
    }
}
