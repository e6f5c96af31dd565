package com.novell.xforms.ui.Swing;

import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.LabeledControl;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.RepeatListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

// Implements the TableModel that is used by the JTable UIRepeat implementation

public class UITableModel implements TableModel, RepeatListener
{
    protected String[][] cachedModel = null;
    /**
     * rc is used rows, cc columns, capacity allocated rows; rc stays below capacity, so row index
     * rc is always writable.
     */
    protected int rc = 0, cc = 0, capacity = 0;
    protected Repeat repeat = null;
    protected List listeners = Collections.synchronizedList (new ArrayList());

    public UITableModel (Repeat r)
    {
	repeat = r;
	rebuildCache();
    }

    /**
     * Listeners run later on the event dispatch thread; the set notified is taken when fired.
     */
    public void fireTableModelEvent (final TableModelEvent e)
    {
	// notify all of the model listeners that the model has changed

	final Object[] ls = listeners.toArray();
	for (int i = 0; i < ls.length; i++)
	{
	    final TableModelListener l = (TableModelListener) ls[i];
	    SwingUtilities.invokeLater (new Runnable() { 
		public void run() {
		    l.tableChanged (e);
	    } });
	}
    }

    // Methods implementing RepeatListener interface

    public void cursorMoved (int index)
    {
	// unnecessary for rendering
    }

    public void tableRowChanged (int index)
    {
	// XML Model has changed. Notify listeners that something has been
	// changed

	setRows (index);

	// place holder for changed rows
	// event must be changed to properly target rows that changed

	TableModelEvent e = new TableModelEvent (this, index);
	fireTableModelEvent (e);
    }

    public void structureChange()
    {
	rebuildCache();

	TableModelEvent e = new TableModelEvent (this);

	// Unlike fireTableModelEvent, this notifies synchronously on the calling thread.
	for (int i = 0; i < listeners.size(); i++)
	    ((TableModelListener)listeners.get(i)).tableChanged (e);
    }


    // Methods implementing TableModel interface

    public void addTableModelListener (TableModelListener l)
    {
	listeners.add (l);
    }

    public Class getColumnClass(int columnIndex)
    {
	return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
    }

    public int getColumnCount()
    {
	return repeat.getChildComponentCount();
    }

    public String getColumnName(int columnIndex)
    {
	// get children and hope that getLabel works
 
	UIComponent uic = repeat.getChildAt (columnIndex);

	// Children without a label get the column name "untitled".
	if (uic instanceof LabeledControl)
	    return ((LabeledControl)uic).getLabel().getValue();
	else
	    return "untitled";
    }

    public int getRowCount()
    {
	return rc;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
	return cachedModel[rowIndex][columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
	return true;
    }

    public void removeTableModelListener (TableModelListener l)
    {
	listeners.remove (l);
    }

    public void setValueAt (Object aValue, int rowIndex, int columnIndex)
    {
	// The cache is updated first; setIndex then moves the repeat cursor to this row before the
	// child is written.
	cachedModel[rowIndex][columnIndex] = aValue.toString();

	// check that columnIndex points to Control

	repeat.setIndex (rowIndex);

	UIComponent uic = repeat.getChildAt (columnIndex);
    
	if (uic instanceof Control)
	    ((Control)uic).setValue (aValue.toString());
    }


    // Cache management

    public void rowDeleted (int rowIndex)
    {
	// When i is rc - 1 this reads row rc, which exists because rc is below capacity.
	for (int i = rowIndex; i < rc; i++)
	    for (int j = 0; j < cc; j++)
		cachedModel[i][j] = cachedModel[i+1][j];

	rc--;

	TableModelEvent e = new TableModelEvent (this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
	fireTableModelEvent (e);
    }

    public void rowInserted (int rowIndex)
    {
	moveRows (rowIndex);
	setRows (rowIndex);

	rc++;

	// With 3 repetitions capacity is 7, so the insert that makes rc 7 rebuilds the cache from the
	// repeat.
	if (rc == capacity)
	    rebuildCache();

	TableModelEvent e = new TableModelEvent (this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
	fireTableModelEvent (e);
    }

    protected void moveRows (int repeatRow)
    {
	// Shifts rows down to open rowIndex; writes row rc, which fits within capacity.
	for (int i = rc; i > repeatRow; i--)
	    for (int j = 0; j < cc; j++)
		cachedModel[i][j] = cachedModel[i-1][j];
    }

    /**
     * Moves the repeat cursor as a side effect. Only Control children are copied; other cells keep
     * their old value, null in a fresh cache.
     */
    protected void setRows (int repeatRow)
    {
	repeat.setIndex (repeatRow);

	// for each child component, set the table model row col to the value
	// of the child

	for (int j = 0; j < cc; j++)
	{
	    UIComponent uic = repeat.getChildAt(j);
    
	    if (uic instanceof Control)
		cachedModel[repeatRow][j] = ((Control) uic).getValue();
	}
    }

    protected void rebuildCache()
    {
	// resize cache table to 2 * rows + 1
	
	rc = repeat.getRepetitions();
	cc = getColumnCount();
	// Spare rows let inserts proceed without reallocating, e.g. 3 rows give 7 slots.
	capacity = 2 * rc + 1;

	cachedModel = new String[capacity][cc];

	// set cached values in table

	for (int i = 0; i < rc; i++)
	    setRows (i);
    }

static java.lang.Class stringClass ;
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
