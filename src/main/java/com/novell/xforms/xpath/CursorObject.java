/*
 * Tracks a current row number, starting at 1, for the element it is built on, and notifies
 * registered listeners when that row changes. The constructor stores the object in the element's
 * user data under "novell-cursor" and takes its id from xml:id.
 */
package com.novell.xforms.xpath;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CursorObject
{

	
	public CursorObject( Element e )
	{
		 UserDataHelper.setObject( e, "novell-cursor", this );
		 id = DomUtil.getAttributeValue( e, "xml:id" );
	}
	
	
	public void addCursorObjectListener( CursorObjectListener cursorlisterner )
	{
		// The list is created lazily, so a remove before any add does nothing.
		if ( this.listeners == null )
			this.listeners = new ArrayList();
		listeners.add( cursorlisterner );
	}
	
	
	public void removeCursorObjectListener( CursorObjectListener cursorlisterner )
	{
		if ( this.listeners != null )
			listeners.remove( cursorlisterner );
	}
	
	
	
	public int getCurrentRow()
	{
		return rowCursor;
	}
	
	
	public void setCurrentRow( int newRowNumber )
	{
		int old = this.rowCursor;
		this.rowCursor = newRowNumber;
		
		// Listeners fire only on an actual change, and setInitialRow below never fires them.
		if ( old != this.rowCursor )
			fireCursorChanged();
	}
	
	public void setInitialRow( int newRowNumber )
	{
		this.rowCursor = newRowNumber;
	}
	
	
	private void fireCursorChanged()
	{
		if ( this.listeners != null )
		{
			for ( int ct=0; ct < this.listeners.size(); ct++ )
			{
				((CursorObjectListener) listeners.get( ct ) ).cursorChanged( this );
			}
		}
	}
	
	
	public  String toString()
	{
		return this.id;
	}
	
	
	public interface CursorObjectListener
	{
		public void cursorChanged( CursorObject owner );
	}
	
	protected List listeners;

	protected String id;
    protected int rowCursor = 1;	
}
