/*
 * A labeled container that never binds itself and always reports isBound as false. Its binding
 * context is its parent's parent binding, or null when it has no parent, and getSwitch casts that
 * parent to Switch.
 */
package com.novell.xforms.controls;

import com.novell.xforms.model.Binding;

import org.w3c.dom.events.EventListener;

public class Case extends LabeledContainer implements EventListener {

  public Case() {
    super();
    componentType = 4;
  }

  /*
   ** never bound itself, the parent is
   */
  public void bind() {
  }

  public Binding getParentBinding() {
    Binding b = null;

    if (getParent() != null) {
      b = getParent().getParentBinding();
    }
    return b;
  }

  public boolean isBound() {
    return false;
  }

  protected Switch getSwitch() {
    return (Switch)getParent();
  }
}
