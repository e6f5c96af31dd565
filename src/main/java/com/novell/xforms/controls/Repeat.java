/*
 * Drives a repeated block over a nodeset binding while keeping a cursor on one row. bind registers
 * the control as the binding's listener, so row inserts and deletes arrive through
 * structureInserted and structureDeleted, which pass them on to RepeatListeners. Cursor moves go
 * through setCursor, which clamps out-of-range rows with scroll events and updates the binding's
 * current index. It then tells RepeatListeners and CursorListeners and resets nested repeats to
 * their first row. XPath cursor objects call back through cursorChanged, and each added child is
 * linked to this repeat's cursor object.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.model.BindingListener;
import com.novell.xforms.ui.RepeatListener;
import com.novell.xforms.xpath.CursorObject;
import com.novell.xforms.xpath.XPathHelper;

import java.util.ArrayList;
import java.util.List;

public class Repeat extends Container implements BindingListener, CursorObject.CursorObjectListener
{
	protected List repeatListeners = null;
	/**
	 * The row the cursor last moved to; listeners receive it as the old row on the next move.
	 */
	protected int cursorValue =0;
	/**
	 * The row last given to setIndex; getIndex reads the binding instead of this field.
	 */
	protected int index = 0;
	protected boolean updating = false;

	public final static String TABLE = "table";
	public final static String LR = "lr";

	public Repeat()
	{
		componentType = 1;
		repeatListeners = new ArrayList();
	}

	/**
	 * Needs a nodeset binding; without one an xforms-exception is dispatched on the model element
	 * and no listener is registered.
	 */
	public void bind()
	{
		binding = getModel().getNodesetBinding(getParentBinding(), declarationElement);

		if (binding == null)
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), DomUtil.nodeToString(getDeclarationElement()) + " requires nodeset binding attribute(s)");
		else
			binding.addBindingListener(this);
	}


	public void initCursor()
	{
		setCursor(getStartIndex());
	}

	public void setCursor(int index)
	{


		// With three rows, index 5 dispatches xforms-scroll-last and lands on row 2, and -1
		// dispatches xforms-scroll-first and lands on row 0. With no rows the cursor never moves,
		// and a negative index sends both events.
		if (index >= getRepetitions())
		{
			dispatchEvent("xforms-scroll-last");
			if (getRepetitions()>0)
				setCursor( (getRepetitions() -1));

			return;

		}
		else if (index < 0)
		{
			this.dispatchEvent("xforms-scroll-first");
			setCursor(0);
			return;
		}
		// The binding's current index is set before any listener runs, so listeners see the new
		// row.
		setIndex(index);

		int oldCursorValue = cursorValue;
		cursorValue = index;
		for (int i = 0; i < repeatListeners.size(); i++)
		{
			((RepeatListener) repeatListeners.get(i)).cursorMoved(cursorValue);
		}




		notifyCursorListeners(oldCursorValue,cursorValue);
		//reset the cursors of nested repeats

		moveChildIndices(this);


	}

	public int getCursor()
	{
		return cursorValue;
	}

	public CursorObject getCursorObject()
	{
		return XPathHelper.getCursor(declarationElement, getID());
	}



	public void setIndex(int index)
	{
		this.index = index;
		binding.setCurrentIndex(index);
	}

	public int getIndex()
	{
		// Reads the binding, which setIndex keeps equal to the last row set.
		return binding.getCurrentIndex();
	}



	/**
	 * Converts the 1-based startindex attribute to a 0-based row, so "3" gives 2; a missing or
	 * non-integer value gives 0.
	 */
	public int getStartIndex()
	{
		String si = this.getAttributeValue("startindex");
		int stin = 0;
		try {stin = Integer.parseInt(si)-1;}catch(Exception e)
		{}
		return stin;
	}

	/**
	 * Returns -1 when the number attribute is missing or not an integer.
	 */
	public int getNumber()
	{
		String si = this.getAttributeValue("number");
		int stin = -1;
		try {stin = Integer.parseInt(si);}catch(Exception e)
		{}
		return stin;
	}

    public int getRepetitions()
    {
		return (getBinding().getLength());
	}

	/**
	 * Only notifies listeners; unlike an insert, a delete leaves the cursor where it is.
	 */
	public void structureDeleted(Binding source, int index)
	{
		for (int i = 0; i < repeatListeners.size(); i++)
		{
			((RepeatListener) repeatListeners.get(i)).rowDeleted(index);
		}
	}

	public void structureInserted(Binding source, int index)
	{
		for (int i = 0; i < repeatListeners.size(); i++)
		{
			((RepeatListener) repeatListeners.get(i)).rowInserted(index);
		}

		// Moves the cursor onto the inserted row after the listeners have added it.
		setCursor(index);

	}

	public void addRepeatListener( RepeatListener repeatListener)
	{
		repeatListeners.add(repeatListener);
	}

	public void removeRepeatListener( RepeatListener repeatListener)
	{
		repeatListeners.remove(repeatListener);
	}

	/**
	 * Created on the first add, so notify and remove do nothing while it is null.
	 */
	protected List cursorListeners = null;

	public void addCursorListener(CursorListener cl)
	{
		if (cursorListeners==null)
			cursorListeners = new ArrayList();
		cursorListeners.add(cl);
	}

	public void removeCursorListener(CursorListener cl)
	{
		if (cursorListeners!=null)
			cursorListeners.remove(cl);
	}


	public void notifyCursorListeners(int fromindex, int toindex)
	{
		if (cursorListeners!=null)
		{
			for (int i = 0; i < cursorListeners.size(); i++)
			{
				((CursorListener) cursorListeners.get(i)).cursorChanged(fromindex, toindex, this);
			}
		}
	}

	/**
	 * Recurses through nested containers. A child of component type 1, the type Repeat sets, is
	 * cast to Repeat and reset to row 0, and the walk does not descend into it because that
	 * repeat's own setCursor resets anything deeper.
	 */
	protected void moveChildIndices(Container parent)
	{
		int nchilds = parent.getChildComponentCount();
		for (int i = 0; i < nchilds; i++)
		{
			UIComponent child = parent.getChildAt(i);
			if (child.getComponentType() == 1)
			{
				((Repeat) child).resetCursor();
				continue;
			}

			if (child instanceof Container)
				moveChildIndices((Container) child);


		}

	}

	protected void resetCursor()
	{
		setCursor(0);
	}

	/**
	 * Follows a row change made through the cursor object, sending it through setCursor for
	 * clamping and notifications.
	 */
	public void cursorChanged(CursorObject changedCursor)
	{
		int row = changedCursor.getCurrentRow();
		setCursor(row);
	}

	/**
	 * Each child's declaration element must carry an ELEMENT-STATE object, which is pointed at
	 * this repeat's cursor object.
	 */
	public void addChildComponent(UIComponent uiComponent)
	{
		uiComponents.add(uiComponent);
		ElementState es = (ElementState)UserDataHelper.getObject(
			uiComponent.getDeclarationElement(), "ELEMENT-STATE");

		es.setCursorObject(this.getCursorObject());
	}


	public static interface CursorListener
	{
		public void cursorChanged(int fromindex, int toindex, Repeat source);
	}

	/**
	 * Moves the cursor before passing focus on to the container.
	 */
	public void focus(int index, boolean backwards)
	{
		setCursor(index);
		super.focus(backwards);
	}



}
