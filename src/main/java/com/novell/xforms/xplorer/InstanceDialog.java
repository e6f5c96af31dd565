/*
 * Shows a processor's XML in a dialog. A combo box picks either the containing document or one
 * model, and a tree above a table displays the chosen documents. update fills the combo from the
 * processor, and itemStateChanged loads the matching documents into the tree. Selecting a table
 * row selects, in the tree, the node held in that row's hidden third column. The same
 * DefaultTableModel backs the table and is handed to the tree's constructor.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.xmltree.XMLModel;
import com.novell.xforms.ui.xmltree.XMLTree;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Viewer for instance data
 */
public class InstanceDialog extends javax.swing.JDialog implements ItemListener
{
  /**
   * Column 2 must hold a DOM Node for every row, because the selection listener casts it to Node.
   */
  DefaultTableModel model = new DefaultTableModel(new Object[][][] { }, new Object[] { "Index", "Event", "" }) ;
  XMLTree tree = new XMLTree(model);
  JSplitPane pane;
  JComboBox box;
  XFormsProcessor processor;

  /**
   * Creates new form InstanceDialog
   */
  public InstanceDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();

    JTable table = new JTable(model);

    getContentPane().setLayout(new BorderLayout());
    pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    pane.setLeftComponent(new JScrollPane(tree));
    pane.setRightComponent(new JScrollPane(table));
    pane.setDividerSize(2);
    getContentPane().add(pane, BorderLayout.CENTER);

    box = (JComboBox)new JComboBox();
    box.addItemListener(this);
    JLabel label = new JLabel("Models");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(label, BorderLayout.WEST);
    panel.add(box, BorderLayout.CENTER);
    getContentPane().add(panel, BorderLayout.NORTH);
    
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // hide the node, event objects that drive the navigation.
    table.getColumnModel().getColumn(2).setMaxWidth(0);
    table.getColumnModel().getColumn(2).setMinWidth(0);
    table.getColumnModel().getColumn(2).setPreferredWidth(0);
    table.getColumnModel().getColumn(2).setResizable(false);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e)
      {
	int row = table.getSelectedRow();
	if (row != -1) {
	  Node node = (Node)table.getModel().getValueAt(row, 2);
	  Object model = tree.getModel();
	  if (model instanceof XMLModel) {
	    try {
	      // getPath's second argument tells it whether the node is an attribute, and the first
	      // selected row is then scrolled into view.
	      tree.setSelectionPath(((XMLModel)model).getPath(node, (node.getNodeType() == Node.ATTRIBUTE_NODE)));
	      tree.scrollRowToVisible(tree.getSelectionRows()[0]);
	    } catch (RuntimeException ex) {
	      // the node may not be reachable in the tree; ignore
	}
      }}}});
    pack();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });
  }

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {
    setVisible(false);
    dispose();
  }

  public void show(XFormsProcessor processor) {
    update(processor);
    setVisible(true);
  }

  public void update(XFormsProcessor processor) {
    this.processor = processor;

    // The listener is detached while the items are rebuilt, so clearing and refilling the combo
    // does not reload the tree partway through. The finally block reattaches it even after the
    // early return for a null processor.
    box.removeItemListener(this);
    try {
      box.removeAllItems();
      if (processor == null) return;
      Model models[] = processor.getModels();
      // Combo index 0 stands for the containing document and index i for models[i - 1];
      // itemStateChanged relies on this offset.
      box.addItem("Instance root");
      for (int i = 0 ; models != null && i < models.length ; i++) {
	String id = models[i].getModelID();
	if (id == null) id = "";
	if (i == 0) {
	  id += " [Default Model]";
	}
	box.addItem(id);
      }

      } finally {
	box.addItemListener(this);
	// With at least one model, selecting index 1 fires item events now that the listener is back,
	// and this loads the first model's instances. A null processor leaves the combo empty with
	// nothing selected.
	if (box.getItemCount() > 1) box.setSelectedIndex(1);
	else if (box.getItemCount() > 0) box.setSelectedIndex(0);
	else box.setSelectedIndex(-1);
      }

  }

  /**
   * @param args the command line arguments
   */
  public static void main(String args[])
  {
    // Calls the inherited no-argument show, so no processor is set and the combo stays empty.
    new InstanceDialog(new javax.swing.JFrame(), true).show();
  }

  public void itemStateChanged(ItemEvent e)
  {
    if (processor != null) {
      if (box.getSelectedIndex() <= 0) {
	tree.setDocument(new Document[] {processor.getDocument()});
	setTitle("Container XML");
      }
      else {
	// Indexing getModels() again assumes the array is unchanged since update built the combo; for
	// example, index 2 selects models[1].
	Model model = processor.getModels()[box.getSelectedIndex() - 1];
	setTitle((String)box.getItemAt(box.getSelectedIndex()));
	tree.setDocument(model.getInstanceDocuments());
      }
    }
    Action a;
    // After each selection change the tree's clear-event-markers action is run, if the tree
    // registers one.
    if ((a = tree.getActionMap().get("clear-event-markers")) != null)
      a.actionPerformed(null);
  }

}
