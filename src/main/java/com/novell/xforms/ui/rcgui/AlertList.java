/*
 * Gathers every relevant, invalid control that has an alert into a non-modal dialog list, showing
 * each by its alert text, and focuses a control when its entry is selected. update walks the UI's
 * top-level components down through containers and repeats, refilling the shared vector and
 * registering this object as a listener on each collected control. clearList unregisters them
 * before the vector is emptied. A validity change on any listed control triggers a full rebuild.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Container;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AlertList implements ListSelectionListener, UIEventListener
{
	JDialog dialog = null;
	JFrame frame = null;
	UI ui = null;
	JList list = null;
	/**
	 * Set by show and cleared by hide; together with isVisible it keeps show from reopening a
	 * dialog that is already up.
	 */
	boolean showing = false;

	/**
	 * Displays each entry by its alert value rather than the component's own text; entries reach
	 * the list only when they have a non-null alert.
	 */
	static class AlertListRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			UIComponent uic = (UIComponent)value;
			return super.getListCellRendererComponent(list, uic.getAlert().getValue(),
					index, isSelected, cellHasFocus);
		}
	}

	public AlertList(JFrame frame, UI ui)
	{
		this.frame = frame;
		this.ui = ui;
		dialog = new JDialog(frame);
		list = new JList();
		list.setCellRenderer(new AlertListRenderer());
		list.addListSelectionListener(this);
		dialog.getContentPane().add(list);
		dialog.pack();
		dialog.setModal(false);
	}

	/**
	 * Controls currently listed; handed to the JList by update and emptied by clearList.
	 */
	Vector v = new Vector();

	public void addChildren(Container container, int index)
	{
		int nchilds = container.getChildComponentCount();
		for (int i = 0; i < nchilds; i++)
		{
			UIComponent uic = container.getChildAt(i);
			add(uic, index);
		}
	}

	protected void add(UIComponent uic, int index)
	{
		switch (uic.getComponentType())
		{
			case 1:
				// repeat: walk the children of every repetition
				int rlength = ((Repeat)uic).getRepetitions();
				// Each repetition is made current with setIndex before its children are walked, so
				// the repeat is left on its last repetition afterwards.
				for (int i = 0; i < rlength; i++)
				{
					((Repeat)uic).setIndex(i);
					addChildren((Container)uic, i);
				}
				break;
			case 2:
			case 3:
			case 4:
				addChildren((Container)uic, index);
				break;
			default:
				// Leaf controls qualify only if they are relevant, invalid and carrying an alert.
				if (uic.getRelevant() && !uic.getValid() && uic.getAlert() != null)
				{
					uic.addUIEventListener(this);
					v.add(uic);
				}
		}
	}

	public void update()
	{
		Iterator it = ui.getTopLevelComponentsIterator();
		// Listeners from the previous pass are removed first, so rebuilding does not leave stale
		// registrations on controls that dropped out.
		clearList();
		while (it.hasNext())
		{
			UIComponent uic = (UIComponent)it.next();
			add(uic, -1);
		}
		list.setListData(v);
	}

	protected void clearList()
	{
		if (!v.isEmpty())
		{
			Iterator vit = v.iterator();
			while (vit.hasNext())
			{
				UIComponent uic = (UIComponent)vit.next();
				uic.removeEventListener(this);
			}
		}
		v.clear();
	}

	public void show()
	{
		update();
		// Nothing opens when no control qualifies; for example, if every control is valid,
		// v.size() is 0.
		if ((!showing || !dialog.isVisible()) && v.size() > 0)
		{
			dialog.setSize(200, 300); 
			dialog.show();
			showing = true;
		}
	}

	public void hide()
	{
		dialog.hide();
		clearList();
		showing = false;
	}

	/**
	 * Selecting an alert entry moves focus to the control that raised it; a cleared selection
	 * gives null and is ignored.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		UIComponent uic = (UIComponent)list.getSelectedValue();
		if (uic != null)
			uic.focus();
	}

	public void valueChanged(UIComponent source, ValueChangedEvent vce)
	{
	}

	public void requiredChanged(UIComponent source)
	{
	}

	public void relevantChanged(UIComponent source)
	{
	}

	public void readonlyChanged(UIComponent source)
	{
	}

	/**
	 * Rebuilds the whole list, so a control that became valid drops out and a newly invalid one
	 * appears.
	 */
	public void validChanged(UIComponent source)
	{
		update();
	}
}
