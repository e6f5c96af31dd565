/*
 * A UI component that owns an ordered list of child components and relays notifications to them.
 * Each child gets the container's cursor object through its ElementState when it is added. Value
 * changes reach the container's own listeners first, then every child. Readonly, relevant,
 * required and constraint changes are handled by the container itself when its own binding is the
 * source, and passed to every child otherwise. Focus is delegated to the first or last entry of
 * the UI's findCycle list.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.UserDataConstants;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.model.Binding;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;

import java.util.ArrayList;
import java.util.List;

/*
 ** group, repeat, etc.
 */
public abstract class Container extends UIComponent {

  /**
   * Children in insertion order. Index lookups and next/previous navigation follow this order.
   */
  protected List uiComponents = null;

  public Container() {
    uiComponents = new ArrayList();
  }

  public int getChildComponentCount() {
    return uiComponents.size();
  }

  /**
   * The child joins the list before the state lookup, so it stays in the list even when that
   * lookup fails.
   */
  public void addChildComponent(UIComponent uiComponent) {
    uiComponents.add(uiComponent);
    // The state objects are read from this container's and the child's declaration elements. If
    // either is missing, the call below throws a NullPointerException.
    ElementState es = (ElementState)UserDataHelper.getObject(getDeclarationElement(),UserDataConstants.ELEMENT_STATE);
    ElementState childes = (ElementState)UserDataHelper.getObject(uiComponent.getDeclarationElement(),UserDataConstants.ELEMENT_STATE);
    // The child's cursor object is replaced by the container's, so both refer to the same object.
    childes.setCursorObject(es.getCursorObject());
  }

  public UIComponent getChildAt(int index) {
    return (UIComponent)uiComponents.get(index);
  }

  public boolean hasContainerChild() {

    for (int i = 0; i < uiComponents.size(); i++) {
      if (uiComponents.get(i) instanceof Container)
        return true;
    }
    return false;
  }

  /**
   * Returns the first child whose ID equals id, or null. id is the receiver of equals, so a null
   * id throws NullPointerException.
   */
  public UIComponent getChildByID(String id) {

    for (int i = 0; i < uiComponents.size(); i++) {
      if (id.equals(((UIComponent)uiComponents.get(i)).getID()))
        return (UIComponent)uiComponents.get(i);
    }
    return null;
  }

  /**
   * Position comes from indexOf, which matches by equals. With three children, index 0 gives the
   * child at 1, while index 2 (the last) or an absent component gives null.
   */
  public UIComponent getNextChild(UIComponent uic) {

    int index = uiComponents.indexOf(uic);
    UIComponent nextChild = null;

    if ((index >= 0) && (index < uiComponents.size() - 1)) {

      index++;
      nextChild = this.getChildAt(index);
    }
    return nextChild;
  }

  /**
   * Mirror of getNextChild: null for the first child (index 0) or for an absent one.
   */
  public UIComponent getPreviousChild(UIComponent uic) {

    int index = uiComponents.indexOf(uic);
    UIComponent previousChild = null;

    if ((index > 0) && (index < uiComponents.size())) {

      index--;
      previousChild = this.getChildAt(index);
    }
    return previousChild;
  }

  /**
   * Calls each child's valueChanged, so nested containers repeat the walk down the tree.
   */
  protected void notifyChildren(Binding source, int index) {

    for (int i = 0; i < getChildComponentCount(); i++) {

      UIComponent uic = getChildAt(i);

      uic.valueChanged(source, index);
    }
  }

  /**
   * Notifies the listeners and the children of a value change.
   */
  public void valueChanged(Binding source, int index) {

    // The event carries only the index. The source binding goes to the children but not to the
    // listeners.
    ValueChangedEvent vce = new ValueChangedEvent();

    vce.setIndex(index);
    // Notify direct eventlisteners
    for (int i = 0; i < eventListeners.size(); i++) {
      ((UIEventListener)eventListeners.get(i)).valueChanged(this, vce);
    }
    notifyChildren(source, index);
  }

  /* This notification if the readonly state
   ** was changed.
   */
  public void readOnlyChanged(Binding source, boolean readOnly, int index) {

    // When this container's own binding is the source, UIComponent's handling applies and the
    // children are not told. Any other source goes to every child, which decides for itself. The
    // relevant, required and constraint methods below follow the same rule.
    if (getBinding() != source) {

      for (int i = 0; i < getChildComponentCount(); i++) {

        UIComponent uic = getChildAt(i);

        uic.readOnlyChanged(source, readOnly, index);
      }
    } else {
      super.readOnlyChanged(source, readOnly, index);
    }
  }

  /* This notification if the relevance state
   ** was changed.
   */
  public void relevantChanged(Binding source, boolean relevant, int index) {

    if (getBinding() != source) {

      for (int i = 0; i < getChildComponentCount(); i++) {

        UIComponent uic = getChildAt(i);

        uic.relevantChanged(source, relevant, index);
      }

    } else {
      super.relevantChanged(source, relevant, index);
    }
  }

  /* This notification if the required state
   ** was changed.
   */
  public void requiredChanged(Binding source, boolean required, int index) {

    if (getBinding() != source) {

      for (int i = 0; i < getChildComponentCount(); i++) {

        UIComponent uic = getChildAt(i);

        uic.requiredChanged(source, required, index);
      }

    } else {
      super.requiredChanged(source, required, index);
    }
  }

  /**
   * This notification if the constraint state
   ** was changed.
   */
  public void constraintChanged(Binding source, boolean valid, int index) {

    if (getBinding() != source) {

      for (int i = 0; i < getChildComponentCount(); i++) {

        UIComponent uic = getChildAt(i);

        uic.constraintChanged(source, valid, index);
      }
    } else {
      super.constraintChanged(source, valid, index);
    }
  }

  /**
   * l.get(0) assumes findCycle returns a non-empty list whenever children exist. With no children
   * this does nothing.
   */
  public void focus() {

    if (getChildComponentCount() > 0) {

      List l = getUI().findCycle(this);

      UIComponent uic = (UIComponent)l.get(0);

      uic.focus();
    }
  }

  /**
   * set the focus in the depended to find cycle sequence.
   */
  public void focus(boolean backwards) {

    if (!backwards) {
      focus();

    } else {

      if (getChildComponentCount() > 0) {

        List l = getUI().findCycle(this);

        // Backward focus takes the last entry in the cycle and passes backwards on, so a nested
        // container also picks its own last component.
        UIComponent uic = (UIComponent)l.get(l.size() - 1);

        uic.focus(backwards);
      }
    }
  }
}
