/*
 * Base for controllers of single form controls, driven from two sides. On the Swing side, focus
 * and action events on a view make it the current component and push its row up the parent chain;
 * on the model side, events refresh the view. Most handlers first call setComponent so component
 * points at the view of the repeat's current row. focusedComponent is shared by every instance.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

public abstract class ControlController extends Controller implements UIEventListener,
    ActionListener,FocusListener
{
   /**
    * Shared by all instances; holds the view that last gained focus and is cleared to null on
    * focus loss.
    */
   static JComponent focusedComponent = null;

   public ControlController(JComponent component, Control control)
   {
      super(component,control);
   }
         
   public void componentAdded(JComponent component)
   {
      // Set before super so the listeners added in Controller.componentAdded attach to this new
      // view; updateComponent then fills it.
      this.component = component; 
      super.componentAdded(component);
      updateComponent();
   }
   
   public void addGUIListeners()
   {
      super.addGUIListeners();
      // Adds a focus listener on top of the base mouse listener.
      component.addFocusListener(this);
   }

   public void removeGUIListeners()
   {
      super.removeGUIListeners();
      component.removeFocusListener(this);
   }
   
   public Control getControl()
   {
      return (Control)uic;
   }
   
   public void addListeners()
   {
      super.addListeners();
   }
   
   public void removeListeners()
   {
      super.removeListeners();
   }
   
   public void readonlyChanged( UIComponent source )
   {
      setReadOnly(uic.getReadOnly());
   }

   public void setReadOnly(boolean readOnly)
   {
      setComponent();
   }

   public void requiredChanged( UIComponent source )
   {
      // Every view is restyled, not just the current one.
      setComponent();
      for (int i=0;i<components.size();i++)
         restyle((JComponent)components.get(i));
   }

   public void relevantChanged( UIComponent source )
   {
      setComponent();
      // Enabled only when relevant and not disabled by the control.
      component.setEnabled(uic.getRelevant() && !getControl().controlDisabled());
      for (int i=0;i<components.size();i++)
         restyle((JComponent)components.get(i));
   }

   public void validChanged( UIComponent source )
   {
      setComponent();
      for (int i=0;i<components.size();i++)
         restyle((JComponent)components.get(i));
   }
   
   public void contextChanged( UIComponent source,int index )
   {
      updateComponent();
   }
   
   public void valueChanged( UIComponent source,ValueChangedEvent vce )
   {
      // The event's row is set on the repeat first, so setComponent in updateViewValue picks that
      // row's view.
      if (getParent().inScope())
      {
         if (uic.getParentRepeat() != null)
            uic.getParentRepeat().setIndex(vce.getIndex());
         
         updateViewValue();
      }
   }
   
   public void updateModelValue()
   {
      // Inside a repeat, the current view's list position is passed up via setIndex.
      if (uic.getParentRepeat() != null && components != null)
      {
         int index = components.indexOf(component);
         getParent().setIndex(index);
      }
   }
   
   public void updateViewValue()
   {
      setComponent();
   }

   public void actionPerformed(ActionEvent e)
   {
      // The source becomes current; focus propagates before the model row is set, then the view
      // updates and the component activates.
      component = (JComponent)e.getSource();
      if (getParent() != null)
         getParent().childFocusGained(this);
      updateModelValue();
      updateViewValue();
      getUIComponent().activate();
   }
   
   public void focusGained(FocusEvent e)
   {
      // The focused view and ancestor rows are recorded before the model is told of focus.
      component = (JComponent)e.getSource();
      focusedComponent = component;
      if (getParent() != null)
         getParent().childFocusGained(this);
      uic.focusGained();
      restyle((JComponent)e.getSource());
   }
   
   public void focusLost(FocusEvent e)
   {
      component = (JComponent)e.getSource();
      focusedComponent = null;
      // The row is pushed before focusLost, and the view refreshed after it.
      updateModelValue();
      uic.focusLost();
      updateViewValue();
      restyle((JComponent)e.getSource());
   }
   
   public void delete(int index)
   {
      // super.delete leaves component at the removed view, so its listeners are the ones removed.
      super.delete(index);
      removeGUIListeners();
   }
   
   public void updateComponent()
   {
      super.updateComponent();
      updateViewValue();
      setReadOnly(uic.getReadOnly());
      // Same enabled rule as relevantChanged.
      component.setEnabled(uic.getRelevant() && !getControl().controlDisabled());
      if (uic.getHint() != null)
         component.setToolTipText(uic.getHint().getValue());
      int idx;
      if (outers != null)
      {
         // The outer at the view's position is restyled with the base style and the view with the
         // "value" pseudo-style (see restyle(boolean,JComponent)); e.g. view 2 uses outers.get(2).
         idx = (components == null) ? 0: components.indexOf(component); 
         restyle(true,(JComponent)outers.get(idx));
         restyle(true,component);
      }
      else
      {
         restyle(component);
      }
      refresh();
   }
   
   public void refreshValues()
   {
      updateComponent();
   }
}
