/*
 * Displays a processor's containing document, or any model instance, as indented XML in a syntax
 * editor, and can save the editor text to a file. setProcessor stores the processor, displays its
 * document and builds the View menu. Each menu item later passes its DOM to setDocument.
 * setDocument serializes the DOM to text and installs the editor kit that the static block
 * registered for xml/kit.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.editor.SyntaxEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

/**
 * Viewer for the source of a processor's containing document and its model instances.
 */
 
public class SourceDialog extends javax.swing.JDialog
{
  // Menu listing the containing document and the instances of each model.
  JMenu instances = new JMenu("View");
  /**
   * Read when the Containing document item is clicked, so that item shows the processor set most
   * recently.
   */
  XFormsProcessor current = null;

  // Source view of the selected document.
  SyntaxEditor panel = new SyntaxEditor("xml/kit", "");

  /**
   * A single chooser is kept for the dialog's lifetime, so setProcessor can preset its file and
   * later saves reuse it.
   */
  JFileChooser chooser = new JFileChooser();
  
  /**
   * Creates new SourceDialog
   */
  public SourceDialog(JFrame frame)
  {
    super((JFrame)null, "Source view");
    initializeComponents(frame);
    setModal(false);
    setSize(400, 300);
  }

  static Class xmlEditorKitClass;
  
  
  static {
    // Maps the xml/kit content type to the XML editor kit class name. classForName turns a missing
    // class into NoClassDefFoundError, so loading this dialog class then fails.
    JEditorPane.registerEditorKitForContentType("xml/kit", (xmlEditorKitClass == null ? (xmlEditorKitClass = classForName("com.novell.xforms.ui.editor.xml.XMLEditorKit")) : xmlEditorKitClass).getName());
  }
  

  public void initializeComponents(JFrame frame)
  {
    JScrollPane scroll = new JScrollPane(panel);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(scroll, BorderLayout.CENTER);
    setContentPane(panel);

    JMenuBar bar = new JMenuBar();

    JMenu file = new JMenu("File");
    JMenuItem save = new JMenuItem("Save");
    bar.add(file);
    file.add(save);
    
    bar.add(instances);
    setJMenuBar(bar);
    
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0)
      {
	// Writes the whole editor text, including the user's edits; an IOException is shown to the
	// user in a message dialog.
	if (chooser.showSaveDialog(SourceDialog.this) == JFileChooser.APPROVE_OPTION) {
	  try {
	    File file = chooser.getSelectedFile();
	    FileWriter w = new FileWriter(file);
	    w.write(SourceDialog.this.panel.getText().toCharArray());
	    w.close();
	  } catch (IOException ex) {
	    JOptionPane.showMessageDialog(SourceDialog.this, ex);
	  }
	}
      }
    });
  }

  /**
   * Sets the processor that this dialog will view and shows its containing document.
   */
  public void setProcessor(XFormsProcessor p)
  {
    current = p;

    setDocument(p.getDocument());

    String base = p.getBase();
    // Only a base beginning with file: presets the save chooser. Both p and its base must be
    // non-null, since both are dereferenced.
    if (base.startsWith("file:")) {
      chooser.setSelectedFile(new File(base));
    }
    
    updateMenu();
  }

  /**
   * Sets a representation of the specified document in the pane for viewing/editing.
   */
  public void setDocument(Document document)
  {

    // Output uses three-space indentation and newline separators regardless of platform.
    org.apache.xml.serialize.OutputFormat out = new org.apache.xml.serialize.OutputFormat(document);
    out.setIndenting(true);
    out.setIndent(3);
    out.setLineSeparator("\n");
    StringWriter w = new StringWriter();
    org.apache.xml.serialize.XMLSerializer s = new org.apache.xml.serialize.XMLSerializer(w, out);
    
    try {
      panel.setEditorKit(JEditorPane.createEditorKitForContentType("xml/kit"));

      s.serialize(document);
      
      panel.setText(w.toString());
      // Moving the caret to 0 shows the top of the new text. Any failure in this block is only
      // printed to standard error.
      panel.setCaretPosition(0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void updateMenu()
  {
    // The menu is rebuilt on every setProcessor, so entries for an earlier processor do not pile
    // up.
    instances.removeAll();

    JMenuItem containing = new JMenuItem("Containing document");
    instances.add(containing);
    containing.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
	setDocument(current.getDocument());
	panel.setEditable(true);
      }});

    
    Model[] models = current.getModels();
      
    // With no models the whole View menu is disabled, Containing document item included.
    instances.setEnabled(models != null && models.length > 0);
    if (models != null) {
      for (int i = 0 ; i < models.length ; i++) {
	String id = models[i].getModelID();
	if (i == 0) {
	  if (id != null) id = id + " [Default]";
	  else id = "[Default]";
	}
	JMenu instance = new JMenu(id);
	Set ids = models[i].getInstanceIds();
	Iterator j = ids.iterator();
	while (j.hasNext()) {
	  String idname = (String)j.next();
	  // The document is looked up with the raw id before a null id is replaced by the [Default]
	  // label, so the default instance is still fetched with null.
	  final Document dom = models[i].getInstanceDocument(idname);

	  if (idname == null) idname = "[Default]";

	  JMenuItem item = new JMenuItem(idname);
	  instance.add(item);
	  item.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {
	      setDocument(dom);
	      panel.setEditable(true);
	    }
	  });
	  
	}
	instances.add(instance);
      }
    }
  }

  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
