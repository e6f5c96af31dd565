package com.novell.xforms.ui.xmltree;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A tree of XML documents. The events that reach their nodes are listed in an event table and
 * mark the nodes; text and attribute values are edited in place, and Ctrl+Space offers what the
 * schema lets be inserted at the selected element.
 */
public class XMLTree extends JTree {

    protected DefaultTableModel events;
    protected Set marked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));

    public XMLTree(DefaultTableModel events) {
        super(new DefaultTreeModel(null));
        this.events = events;
        setCellRenderer(new XMLNodeRenderer());
        setEditable(true);
        setShowsRootHandles(true);
        getActionMap().put("clear-event-markers", new AbstractAction("clear-event-markers") {
            public void actionPerformed(ActionEvent e) {
                marked.clear();
                repaint();
            }
        });
        getActionMap().put("completion", new TreeCompletionQuery());
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "completion");
    }

    /**
     * Shows the documents, no longer following the ones shown before.
     */
    public void setDocument(Document[] documents) {
        if (getModel() instanceof XMLModel) {
            ((XMLModel) getModel()).deregistrate();
        }
        setModel(new XMLModel(this, documents));
    }

    /**
     * Lists an event that reached a node, and marks the node.
     */
    public void addEventNode(final Node node, final String event) {
        marked.add(node);
        Runnable add = new Runnable() {
            public void run() {
                events.addRow(new Object[] { Integer.valueOf(events.getRowCount()), event, node });
                repaint();
            }
        };
        if (EventQueue.isDispatchThread()) {
            add.run();
        } else {
            EventQueue.invokeLater(add);
        }
    }

    public boolean isMarked(Object value) {
        return marked.contains(value);
    }

    /**
     * Text, attribute values and style properties can be edited.
     */
    public boolean isPathEditable(TreePath path) {
        Object last = path.getLastPathComponent();
        return isEditable() && ((last instanceof Node && ((Node) last).getNodeType() == Node.TEXT_NODE)
                                || last instanceof XMLModel.MapEntryNode);
    }

    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
                                     int row, boolean hasFocus) {
        if (value instanceof XMLModel.MapEntryNode) {
            String text = XMLNodeRenderer.getText(value);
            return text.substring(text.indexOf(": ") + 2);
        }
        return XMLNodeRenderer.getText(value);
    }
}
