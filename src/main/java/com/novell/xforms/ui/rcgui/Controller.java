/*
 * Base controller linking one UI component to one or more Swing views. components holds one view
 * per repeat row, outers an optional wrapper at the same positions, and component the view
 * currently acted on. The constructor registers for the UI component's events, which restyle views
 * through SwingStyle, update CSS layout constraints in the parent's layout and refresh the master
 * draw component. getMasterController walks parent links to the root, whose component is where
 * views are added and removed.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;
import com.novell.xforms.ui.XFormsEventListener;
import com.novell.xforms.ui.css.CSSLayoutConstraints;
import com.novell.xforms.ui.css.CSSLayoutManager;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Controller implements UIEventListener,XFormsEventListener,MouseListener
{
   /**
    * Base of the XForms processor, read when listeners are added.
    */
   String docuri = null;
   /**
    * Set to true at the end of delete().
    */
   public boolean deleted = false;
   protected ContainerController parent = null;
   protected boolean visible = true;
   protected List components = null;
   /**
    * Wrapper per view, parallel to components by index; null for controls without wrappers.
    */
   protected List outers = null;
   protected JComponent component = null;
   protected UIComponent uic = null;
   /**
    * Style built from the UI component's declaration; replaced by restyle and styleUpdated.
    */
   protected SwingStyle ss = null;
   
   public Controller(JComponent component, UIComponent uic)
   {
      this.component = component;
      // setModel runs before addListeners, which needs uic, and it creates ss for componentAdded.
      setModel(uic);
      addListeners();
   }
   public void addListeners()
   {
      if (uic != null)
      {
         uic.addXFormsEventListener(this);
         uic.addUIEventListener(this);
         docuri = uic.getXFormsProcessor().getBase();
      }
   }
   
   public void removeListeners()
   {
      if (uic != null)
      {
         uic.removeXFormsEventListener(this);
         uic.removeEventListener(this);
      }
      if (components != null)
      {
         // Each view in turn becomes component so removeGUIListeners reaches it; component ends on
         // the last view.
         for (int i=0;i<components.size();i++)
         {
            component = (JComponent)components.get(i);
            removeGUIListeners();
         }
      }
      else
         removeGUIListeners();
   }
   
   public ContainerController getParent()
   {
      return parent;
   }
   
   public void setParent(ContainerController c)
   {
      parent = c;
   }
   
   public void addComponent(JComponent component, int index)
   {
      if (components == null)
         components = new ArrayList();
      // -1 appends; any other index inserts and shifts later views.
      if (index == -1)
         components.add(component);
      else
         components.add(index, component);
      componentAdded(component);
   }

   protected void addOuter(JComponent outer, int index)
   {
      if (outers == null)
         outers = new ArrayList();
      if (index == -1)
         outers.add(outer);
      else
         outers.add(index, outer);
   }
   public JComponent getView()
   {
      return component;
   }
   
   public int getViewIndex()
   {
      // Position of the current view, or 0 when there is no list.
      return (components != null) ? components.indexOf(getView()) : 0;
   }
   
   public void componentAdded(JComponent component)
   {
      // Needs ss from setModel; the view follows the stored visibility flag.
      ss.styleComponent(component);
      component.setVisible(visible);

      addGUIListeners();
   }
   public void addGUIListeners()
   {
      component.addMouseListener(this);
   }
   
   public void removeGUIListeners()
   {
      component.removeMouseListener(this);
   }
   
   public void setModel(UIComponent uic)
   {
      this.uic = uic;
      if (uic != null)
         ss = new SwingStyle(uic.getStyleDeclaration(),uic.getBaseLocator());
   }
   
   public JComponent getDrawComponent()
   {
      return getMasterController().getComponent();
   }
   
   public MasterController getMasterController()
   {
      ContainerController p = parent;
      // Loops until an ancestor is a MasterController; with no parent, this controller itself is
      // returned.
      if (p != null)
         while (!(p instanceof MasterController))
            p = p.getParent();
      else
         p = (ContainerController)this;
      return (MasterController)p;
   }
   
   public UIComponent getUIComponent()
   {
      return uic;
   }
   
   //index tells us where to put the component in the components array
   //it does not necessarily indicate which repeated component we are removing
   //that information is not available other than the index of the component
   //in the View.
   public void delete(int index)
   {
      // Views and outers are removed at the same position, and component is left at the removed
      // view.
      component = (JComponent)components.remove(index);
      getDrawComponent().remove(component);
      if (outers != null)
      {
         JComponent o = (JComponent)outers.remove(index);
         getDrawComponent().remove(o);
      }
   }
   
   public void delete()
   {
      // Listeners come off while the views are still listed.
      removeListeners();
      if (components != null)
      {
         for (int i=0;i<components.size();i++)
         {
            getDrawComponent().remove((JComponent)components.get(i));
            // The outer at the same position is removed with each view.
            if (outers != null)
               getDrawComponent().remove((JComponent)outers.get(i));
         }
         if (outers != null)
            outers.clear();
         components.clear();
      }
      else
      {
         // Without a list, the single view and the first outer are removed.
         getDrawComponent().remove(component);
         if (outers != null)
         {
            JComponent o = (JComponent)outers.remove(0);
            getDrawComponent().remove(o);
         }
      }
      deleted = true;
   }
   
   public void deselectRow(int index)
   {
   }
   
   public void selectRow(int index)
   {
      component = (JComponent)components.get(index);
   }
   
   public void setVisible(boolean visible,int index)
   {
      // The parentVisible flag is written into the layout constraints of the view and of its outer
      // at the same index; the view needs a parent with a CSSLayoutManager.
      JComponent jc = (JComponent)((components != null) ? components.get(index): component);
      CSSLayoutConstraints clc = getCSS(jc);
      clc.getStyleDeclaration().put("parentVisible",(visible)? Boolean.TRUE: Boolean.FALSE);
      jc.setVisible(visible);
      jc = (JComponent)((outers != null) ? outers.get(index): null);
      if (jc != null)
      {
         clc = getCSS(jc);
         clc.getStyleDeclaration().put("parentVisible",(visible)? Boolean.TRUE: Boolean.FALSE);
         jc.setVisible(visible);
      }
   }
   
   public void setVisible(boolean visible)
   {
      // Stored so views added later by componentAdded get it.
      this.visible = visible;
      if (components != null)
      {
         for (int i=0;i<components.size();i++)
            setVisible(visible,i);
      }
      else
         setVisible(visible,0);
   }
   
   public void refresh()
   {  
      // A restyle may show or hide boxes, so the layout is redone as well.
      getDrawComponent().revalidate();
      // Repaints after revalidate so the new layout is drawn.
      getDrawComponent().repaint();
   }
   
   public void updateComponent()
   {
      
   }
   
   /**
    * Cached on first use by classForName.
    */
   static Class frameClass;
   public void showMessage(UIComponent source,String level,String msg)
   {
      // "modal" shows a blocking error dialog with no owner.
      if ("modal".equals(level))
      {
         JOptionPane.showMessageDialog(null,msg,"Modal Message",JOptionPane.ERROR_MESSAGE);
      }
      else if ("modeless".equals(level))
      {
         JOptionPane jo = new JOptionPane(msg,JOptionPane.INFORMATION_MESSAGE);
         JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(
            (frameClass == null) ? (frameClass = classForName("javax.swing.JFrame")):
               frameClass,component);
         JDialog d = jo.createDialog(frame,"");
         d.setModal(false);
         d.show();
      }
   }
   
   public void blur(UIComponent source)
   {
      
   }
   
   protected void setComponent()
   {
      // Inside a repeat, component becomes the view at the repeat's current index, e.g. index 2
      // gives components.get(2); otherwise it stays.
      if (uic.getParentRepeat() != null && components != null)
      {
         int index = uic.getParentRepeat().getIndex();
         component = (JComponent)components.get(index);
      }
   }
   public void focus(UIComponent source)
   {
      setComponent();
      component.requestFocus();
   }
   
   public void restyle(boolean force,JComponent cc)
   {
      //todo: optimize so we dont have to construct a new style everytime
      //create a newdeclaration and see if we have it already
      if (outers == null)
         restyle(cc,false,force);
      else
      {
         if (outers.indexOf(cc) > -1)
            restyle(cc,false,force);
         else
            restyle(cc,true,force);
      }
   }
   
   public void restyle(JComponent cc)
   {
      restyle(false,cc);
   }
   
   public void restyle(JComponent cc,boolean value,boolean force)
   {
      // && binds tighter than ||, so force alone skips the parent check; otherwise both a needed
      // new style and an attached view are required.
      if (force || uic.newStyleNeeded() && cc.getParent() != null)
      {
         int idx = -1;
         String pseudo = (value) ? "value" : null;
         Map style = uic.getStyleDeclaration(pseudo);
         ss = new SwingStyle(style,uic.getBaseLocator());
         ss.styleComponent(cc);
         CSSLayoutManager m = (CSSLayoutManager)cc.getParent().getLayout();
         CSSLayoutConstraints clc = m.getConstraints(cc);
         // The layout constraints get the same declaration so layout follows the new style.
         clc.setStyleDeclaration(style);
         refresh();
      }
   }
   
   public CSSLayoutConstraints getCSS(JComponent cc)
   {
      // Requires cc's parent to use a CSSLayoutManager.
      CSSLayoutManager m = (CSSLayoutManager)cc.getParent().getLayout();
      CSSLayoutConstraints clc = m.getConstraints(cc);
      return clc; 
   }
 
   public void mouseClicked(MouseEvent e){}
 
   public void mouseEntered(MouseEvent e)
   {
      // The model is told first, so restyle can reflect hover or pressed state.
      uic.mouseEnter();
      restyle((JComponent)e.getSource());
   }
 
   public void mouseExited(MouseEvent e)
   {
      uic.mouseExit();
      restyle((JComponent)e.getSource());
   }
 
   public void mousePressed(MouseEvent e)
   {
      uic.mousePressed();
      restyle((JComponent)e.getSource());
   }
 
   public void mouseReleased(MouseEvent e)
   {
      uic.mouseReleased();
      restyle((JComponent)e.getSource());
   }   
   
   public void styleUpdated(UIComponent source)
   {
      Map style = uic.getStyleDeclaration();
      ss = new SwingStyle(style,uic.getBaseLocator());
      // The layout of the current view's parent is used for every view.
      CSSLayoutManager m = (CSSLayoutManager)component.getParent().getLayout();
      if (components != null)
      {
         for (int i=0;i<components.size();i++)
         {
            JComponent cc = (JComponent)components.get(i);
            ss.styleComponent(cc);
            CSSLayoutConstraints clc = m.getConstraints(cc);
            clc.setStyleDeclaration(style);
         }
      }
      else
      {
         ss.styleComponent(component);
         CSSLayoutConstraints clc = m.getConstraints(component);
         clc.setStyleDeclaration(style);
      }
      refresh();
   }
   
   public void contextChanged( UIComponent source,int index )
   {
      setComponent();
      restyle(component);
   }   

   public void stylePropertyChanged( UIComponent source )
   {
      styleUpdated(source);
   }

   public void requiredChanged( UIComponent source )
   {
      setComponent();
      restyle(component);
   }

   public void readonlyChanged( UIComponent source )
   {
      setComponent();
      restyle(component);
   }

   public void validChanged( UIComponent source )
   {
      setComponent();
      restyle(component);
   }

   public void relevantChanged( UIComponent source )
   {
      setComponent();
      restyle(component);
   }

   public void valueChanged( UIComponent source,ValueChangedEvent vce )
   {
      
   }
   
   public void refreshValues()
   {
      
   }
   
   public void destroy(UIComponent source){}

   static Class classForName(String className) 
   {
      try 
      {
         return Class.forName(className);
      } 
      catch (ClassNotFoundException e) 
      {
         // Turns the checked exception into an error.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }   
}
