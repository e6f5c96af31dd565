/*
 * Builds and keeps a tree of controllers that mirrors a container's child UI components. For each
 * child, ComponentFactory creates a Swing view and a controller. addChildren walks the container's
 * children and hands each one to addChild, which picks a layout path by component type; doAdd then
 * creates the view and reuses an existing controller for the same UI component, so each repeat row
 * adds one more view to that controller. Deletion, visibility, context changes and refreshes are
 * forwarded down the controllers list, and rowInsert/rowDelete keep nested repeat row numbers in
 * step. row selects which of this controller's views is the current component.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Container;
import com.novell.xforms.controls.Label;
import com.novell.xforms.controls.LabeledContainer;
import com.novell.xforms.controls.LabeledControl;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ContainerController extends Controller
{
   /**
    * Child controllers in the order they were added; rowInsert, rowDelete and removeChildren(int)
    * walk this list.
    */
   protected List controllers = null;
   /**
    * Repeat row of the view this controller currently acts on; setRow also switches component to
    * the view at that position.
    */
   protected int row = 0;
   
   public ContainerController(JComponent component, Container container)
   {
      super(component,container);
      controllers = new ArrayList();
   }
   
   public JComponent getComponent()
   {
      return component;
   }
   
   public void addController(Controller c)
   {
      // The parent is set first so the child's getDrawComponent can walk up to the master
      // controller.
      c.setParent(this);
      controllers.add(c);
      // A new child takes this container's current visibility.
      c.setVisible(visible);
   }
   
   public Container getContainer()
   {
      return (Container)uic;
   }

   public void removeController(Controller c)
   {
      controllers.remove(c);
   }
   
   public Controller getController(UIComponent c)
   {
      // Matches by identity and returns the first hit; null means no controller exists yet, which
      // doAdd uses to decide whether to create one.
      for (int i=0;i<controllers.size();i++)
      {
         if (((Controller)controllers.get(i)).getUIComponent() == c)
         {
            return (Controller)controllers.get(i);
         }
      }
      return null;
   }

   protected Controller doAdd(UIComponent uic, int index, JComponent parent, String pseudo, boolean parentisouter)
   {
         // Creates the view inside the master draw component under the given parent; a view for a
         // control that already has a controller is added to it, e.g. row 1 of a repeat inserts at
         // components position 1.
         ComponentFactory.Pair classPair = ComponentFactory.getClassPair(uic);
         JComponent jc = ComponentFactory.createComponent(classPair.componentClass,uic,getDrawComponent(),
            parent,index,pseudo);
         Controller controller = getController(uic);
         if (controller == null)
         {
            controller = ComponentFactory.createController(classPair.controllerClass,jc,uic);
            addController(controller);
         }
         // With parentisouter the wrapper is recorded at the same index as the view, so outers and
         // components stay parallel.
         if (parentisouter)
            controller.addOuter(parent,index);
         
         controller.addComponent(jc,index);
         return (Controller)controller;
   }
   
   public void addChild(UIComponent uic, int index)
   {
      switch (uic.getComponentType())
      {
         // Type 1 is cast to Repeat and always gets a new RepeatController, with no reuse; its row
         // is the index passed in.
         case 1:
            {
               ComponentFactory.Pair classPair = ComponentFactory.getClassPair(uic);
               Repeat rep = (Repeat)uic;
               JComponent jc = ComponentFactory.createComponent(classPair.componentClass,uic,getDrawComponent(),
                  component,index,null);
               RepeatController rc = (RepeatController)ComponentFactory.createController(classPair.controllerClass,jc,uic);
               rc.setRow(index);
               addController(rc);
               // Before each row is built, the repeat's index is set to that row, so children bind
               // to it; e.g. 3 repetitions call addChildren(0), (1), (2).
               for (int j=0;j<rep.getRepetitions();j++)
               {
                  rep.setIndex(j);
                  rc.addChildren(j);
               }
               break;
            }
         // Types 2 and 4 are cast to Container; setRow runs after doAdd so the new view at index
         // becomes the current component.
         case 2:
         case 4:
            {
               Container group = (Container)uic;
               Controller cc = doAdd(group,index,component,null,false);
               ((ContainerController)cc).setRow(index);
               if (group instanceof LabeledContainer)
               {
                  if (((LabeledContainer)group).getLabel() != null)
                  {
                     Label label = ((LabeledContainer)group).getLabel();
                     ((ContainerController)cc).doAdd(label,index,cc.getView(),null,false);
                  }
               }
               ((ContainerController)cc).addChildren(index);
               break;
            }
         // Type 3 is built like a group but without a label.
         case 3:
            {
               Container group = (Container)uic;
               Controller cc = doAdd(group,index,component,null,false);
               ((ContainerController)cc).setRow(index);
               ((ContainerController)cc).addChildren(index);
               break;
            }
         
         // These types are added directly into this component with no wrapper.
         case 10:
         case 11:
         case 20:
            doAdd(uic,index,component,null,false);
            break;
            
         // These types are cast to LabeledControl; a borderless outer wrapper holds the label and
         // the control.
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 21:
            {
               JComponent outer = ComponentFactory.createOuter(uic,getDrawComponent(),component,index,null);
               outer.setBorder(null);
               if (((LabeledControl)uic).getLabel() != null)
                  doAdd(((LabeledControl)uic).getLabel(),index,outer,null,false);
               // The control uses the "value" pseudo-style, and its controller records the wrapper
               // as its outer.
               doAdd(uic,index,outer,"value",true);
               break;
            }
            
      }
   }

   /**
    * Searches the master draw component's direct children, not this controller's own view; -1 when
    * absent.
    */
   protected int indexOf(JComponent component)
   {
      Component[] cs = getDrawComponent().getComponents();
      for (int i=0;i<cs.length;i++)
      {
         if (cs[i] == component)
            return i;
      }
      return -1;
   }
   /**
    * Recursively adds child Components... Containers handle their own children
    * 
    * @param index the index location where the repeat rows are located
    */
   
   public void addChildren(int index)
   {
      // The count is read once, and every child is added with the same row index.
      int nchilds = getContainer().getChildComponentCount();
      for (int i=0;i<nchilds;i++)
      {
         UIComponent uic = getContainer().getChildAt(i);
         addChild(uic,index);
      }
   }  
   
   public void removeChildren()
   {
      // Every child is fully deleted (listeners, all views), then the list is emptied.
      for (int i=0;i<controllers.size();i++)
         ((Controller)controllers.get(i)).delete();
      controllers.clear();
   }
   
   //repeats need to keep track of the order of the controllers to maintain
   //the index array by which things are controlled
   //walk the controllers only finding correct ones
   public void removeChildren(int index)
   {
      // Only one RepeatController, the last one whose row equals index, is removed; it is removed
      // after the loop, so positions stay stable during the walk.
      int deleteme = -1;
      for (int i=0;i<controllers.size();i++)
      {
         Controller c = (Controller)controllers.get(i);
         if (c instanceof RepeatController)
         {
            if (((RepeatController)c).getRow() == index)
               deleteme = i;
         }
         else
            c.delete(index);
      }
      if (deleteme > -1)
      {
         RepeatController rc = (RepeatController)controllers.get(deleteme);
         rc.delete();
         controllers.remove(deleteme);
      }
   }
   
   public void delete()
   {
      // Children go first, then this controller's own views.
      removeChildren();
      super.delete();
   }
   
   public void delete(int index)
   {
      removeChildren(index);
      super.delete(index);
   }
   
   public void childFocusGained(Controller c)
   {
      // The row becomes the focused child's view position and is passed up, so every ancestor
      // container tracks that row.
      setRow(c.getViewIndex());
      if (getParent() != null)
         getParent().childFocusGained(this);
   }
   
   public void setIndex(int i)
   {
      // Passes the index up unchanged; without a parent the call has no effect here.
      if (getParent() != null)
         getParent().setIndex(i);
   }
   
   public void setRow(int row)
   {
      this.row = row;
      // For -1 or an out-of-range row, only the number is stored; e.g. with 2 views, row 2 leaves
      // component as it was.
      if (row != -1 && components != null && row < components.size())
         component = (JComponent)components.get(row);
   }
   
   public int getRow()
   {
      return row;
   }
   
   public boolean inScope()
   {
      // True only if every ancestor is in scope; the root counts as in scope.
      boolean scope = (getParent() != null) ? getParent().inScope(): true;
      return scope;
   }
   
   public void setVisible(boolean visible, int index)
   {
      super.setVisible(visible,index);
      // Own views first, then each child through setVisible(boolean), which also stores the flag.
      for (int i=0;i<controllers.size();i++)
         ((Controller)controllers.get(i)).setVisible(visible);
   }
   
   //find all repeats
   public void rowInsert(int index)
   {
      // Repeat rows at or above index shift up, e.g. inserting at 1 turns rows 0,1,2 into 0,2,3;
      // other containers recurse, repeats themselves don't.
      for (int i=0;i<controllers.size();i++)
      {
         Controller c = (Controller)controllers.get(i);
         if (c instanceof RepeatController)
         {
            int r = ((RepeatController)c).getRow();
            if (r >= index)
               ((RepeatController)c).setRow(r+1);
         }
         else if (c instanceof ContainerController)
         {
            ((ContainerController)c).rowInsert(index);
         }
      }
   }
   
   //find all repeats
   public void rowDelete(int index)
   {
      // Only rows above index shift down, e.g. deleting 1 turns rows 0,1,2 into 0,1,1.
      for (int i=0;i<controllers.size();i++)
      {
         Controller c = (Controller)controllers.get(i);
         if (c instanceof RepeatController)
         {
            int r = ((RepeatController)c).getRow();
            if (r > index)
               ((RepeatController)c).setRow(r-1);
         }
         else if (c instanceof ContainerController)
         {
            ((ContainerController)c).rowDelete(index);
         }
      }
   }
   
   public void contextChanged(UIComponent source, int index)
   {
      for (int i=0;i<controllers.size();i++)
         ((Controller)controllers.get(i)).contextChanged(source,index);
   }
   
   public void refreshValues()
   {
      for (int i=0;i<controllers.size();i++)
         ((Controller)controllers.get(i)).refreshValues();
   }
}
