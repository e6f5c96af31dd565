package com.novell.xforms.xplorer;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

// Combo box model backed by a LiveList history.
public class NavigationHistory extends AbstractListModel
  implements MutableComboBoxModel, LiveList.LiveListListener {
  LiveList list;
  Object notInList;

  public NavigationHistory(LiveList list) {
    this.list = list;
    list.addListener(this);
  }

  public void fireInserted(int index) {
    // An entry inserted at or before the selection moves it down one place.
    if (selected >= index) selected++;
    fireIntervalAdded(this, index, index);
  }

  public Object getElementAt(int index) {
    return list.get(index);
  }

  public int getSize() {
    return list.size();
  }

  public Object getSelectedItem() {
    // -1 means the selection is a value outside the history, held in notInList.
    if (selected == -1) return notInList;
    return list.get(selected);
  }

  public void setSelectedItem(Object anItem) {
    int i = list.indexOf(anItem);
    if (i == -1) {
      notInList = anItem;
      // -2 makes sure the block below runs even if selected was already -1, so the change event
      // fires.
      selected = -2;
    }
    else notInList = null;
    if (selected != i) {
      selected = i;
      fireContentsChanged(this, selected, selected);
      // Moving the item to the front calls back fireChanged, which makes selected 0.
      list.touch(anItem);
    }
  }

  public void addElement(Object obj) {
    insertElementAt(obj, 0);
  }

  public void insertElementAt(Object obj, int index) {
    list.add(index, obj);
  }

  public void removeElement(Object obj) {
    // removal is not supported; the contents come from the history list.
  }

  public void removeElementAt(int index) {
    // removal is not supported; the contents come from the history list.
  }

  public void fireChanged(int index, int to) {
    // Moving entry index to the front shifts only the entries before it. Moving index 3: selected
    // 1 becomes 2, selected 5 stays 5.
    if (notInList != null || selected > index) return; 
    if (selected == index) selected = 0;
    else if (selected >= 0) selected++;

    // fires the events.
    fireIntervalRemoved(this, index, index);
    fireIntervalAdded(this, 0, 0);
  }

  /**
   * -1 means nothing is selected.
   */
  int selected = -1;
}
