package com.novell.xforms.xplorer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

// LiveList extends an ArrayList with listeners for changes.
public class LiveList extends ArrayList
{
  private static final long serialVersionUID = 3985700572737174785L;
  
  /**
   * Listeners are not serialized; the list is created on the first addListener.
   */
  transient LinkedList list;

  public void add(int index, Object element)
  {
    super.add(index, element);
    fireInserted(index);
  }

  public boolean add(Object element)
  {
    // Appending inserts at the front, so the newest entry is always index 0.
    super.add(0, element);
    fireInserted(0);
    return true;
  }

  /**
   * If the element specified exists in the list, it is moved to the front,
   * making the list effectively act as a History list.
   */
  public void touch(Object element)
  {
    // An absent element leaves the list unchanged and fires nothing.
    int index = indexOf(element);
    if (index != -1) {
      // ArrayList.remove is not overridden, so this step fires no event; listeners see one change
      // from index to 0.
      remove(index);
      super.add(0, element);
      fireChanged(index, 0);
    }
  }

  public void addListener(LiveListListener l)
  {
    if (list == null) list = new LinkedList();
    list.add(l);
  }

  public void removeList(LiveListListener l)
  {
    list.remove(l);
  }

  public interface LiveListListener {
    public void fireInserted(int index);
    public void fireChanged(int index, int newIndex);
  }

  public void fireInserted(int index)
  {
    if (list != null) {
      Iterator iter = list.iterator();
      while (iter.hasNext())
	((LiveListListener)iter.next()).fireInserted(index);
    }
  }

  public void fireChanged(int from, int to)
  {
    if (list != null) {
      Iterator iter = list.iterator();
      while (iter.hasNext())
	((LiveListListener)iter.next()).fireChanged(from, to);
    }
  }
}
