/*
 * Command-line viewer: loads the form named by the first argument, renders its UI into a Swing
 * panel and shows it in a 640x480 frame.
 */
package com.novell.xforms.ui;

import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.rcgui.SwingRenderer;

import javax.swing.JFrame;

/**
 * test
 */
public class test extends JFrame
{
   /**
    * Main
    */
   public static void main(String[] args) {
      test t = new test();
      try {
         XFormsProcessor xfmp = new XFormsProcessor();
         // A missing argument throws here and is printed by the catch below.
         xfmp.process(args[0]);
         UI ui = xfmp.getUI();

         SwingRenderer sw = new SwingRenderer();
         sw.render(ui, xfmp.getDocument());

         t.getContentPane().add(sw.getPanel());
         t.setSize(640, 480);

         t.show();

      } catch (Exception e) {
         e.printStackTrace();
      }      
   }
}
