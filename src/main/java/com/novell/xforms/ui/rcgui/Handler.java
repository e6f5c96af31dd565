/*
 * Initializes Swing components from form model values and records which Swing component belongs to
 * which UI component. addComponent(JComponent,UIComponent) uses reflection to find an addComponent
 * overload declared in this class whose parameter types exactly match the runtime classes. It
 * invokes that overload, then records the pair in both maps.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Button;
import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.Group;
import com.novell.xforms.controls.Input;
import com.novell.xforms.controls.Label;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Handler implements ActionListener,UIEventListener
{
   /**
    * Swing component to UI component; actionPerformed reads it.
    */
   protected Map controlMap = null;
   /**
    * UI component to Swing component.
    */
   protected Map componentMap = null;
   
   public Handler()
   {
      controlMap = new HashMap();
      componentMap = new HashMap();
   }
   
   public void addComponent(JComponent component,UIComponent uiComponent)
   {
      try
      {
         // getDeclaredMethod needs exact classes, e.g. (JLabel, Label) finds the JLabel overload,
         // but a JTextField subclass finds none.
         Class[] cls = { component.getClass(), uiComponent.getClass() };
         Method m = getClass().getDeclaredMethod("addComponent",cls);
         Object[] objs = { component, uiComponent };
         m.invoke(this, objs);
         // The maps are filled only after a successful invoke; any exception is swallowed and
         // nothing is recorded.
         componentMap.put(uiComponent,component);
         controlMap.put(component,uiComponent);
      }
      catch (Exception e)
      {
         
      }
   }

   public void addComponent(JComponent component,Control control)
   {
      // The static type is JComponent, so the JComponent overload of setSwingValue is chosen.
      setSwingValue(component,control.getValue());
   }
   
   public void addComponent(JPanel component,Group group)
   {
   }

   public void addComponent(JLabel component,Label label)
   {
      component.setText(label.getValue());
   }

   public void addComponent(JButton component,Button button)
   {
      // The button text comes from its label's value.
      component.setText(button.getLabel().getValue());
   }

   public void addComponent(JTextField component,Input input)
   {
       component.setText(input.getValue());
   }
   
   public void actionPerformed(ActionEvent actionEvent)
   {
      // Null when the source was never recorded.
      UIComponent uic = (UIComponent)controlMap.get(actionEvent.getSource());
   }
   
   public void updateValue(UIComponent uic)
   {
   }
   
   public void updateValue(JComponent jc)
   {
      
   }
   
   public void updateValue(JTextField textfield)
   {
      
   }
   
   public void setValue(JTextField component,String value)
   {
      
   }
   
   public String getSwingValue(JTextField component)
   {
      return component.getText();
   }
   
   public void setSwingValue(JComponent component,String value)
   {
      
   }

   public void setSwingValue(JTextField component,String value)
   {
      component.setText(value);
   }
   
   public void contextChanged( UIComponent source )
   {
      
   }

   public void readonlyChanged( UIComponent source )
   {
      
   }

   public void relevantChanged( UIComponent source )
   {
      
   }

   public void requiredChanged( UIComponent source )
   {
      
   }

   public void valueChanged( UIComponent source,ValueChangedEvent vce )
   {
      
   }

   public void validChanged( UIComponent source )
   {
      
   }
}
