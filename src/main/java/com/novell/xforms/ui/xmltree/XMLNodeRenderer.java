/*
 * Draws XML tree values: getText maps each value kind to its label, getIcon maps it to one of five
 * icons, and the cell turns red when the XMLTree has marked the value. The type tests in both run
 * from the most specific DOM interface to the most general.
 */
package com.novell.xforms.ui.xmltree;

import com.novell.xforms.common.UserDataMap;
import com.novell.xforms.common.UserDataObject;
import com.novell.xforms.css.CSSProperty;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Draws the nodes of an XMLModel: documents, elements, attribute sets, attributes, text, user
 * data such as the CSS properties kept on a node, and missing instances. Nodes that an event
 * reached are drawn in red.
 */
public class XMLNodeRenderer extends DefaultTreeCellRenderer {

    /**
     * By kind: [0] document, [1] element, [2] attribute, [3] text, [4] anything else.
     */
    public static Icon[] icons = {
        UIManager.getIcon("FileView.fileIcon"),
        UIManager.getIcon("Tree.closedIcon"),
        UIManager.getIcon("Tree.leafIcon"),
        UIManager.getIcon("FileView.floppyDriveIcon"),
        UIManager.getIcon("FileView.hardDriveIcon")
    };

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The label comes from getText; the leaf or folder icon chosen by the super call is then
        // replaced.
        super.getTreeCellRendererComponent(tree, getText(value), selected, expanded, leaf, row, hasFocus);
        setIcon(getIcon(value));
        // Selected cells keep the selection color; the red mark shows only on unselected cells and
        // only inside an XMLTree.
        if (!selected && tree instanceof XMLTree && ((XMLTree) tree).isMarked(value)) {
            setForeground(Color.red);
        }
        return this;
    }

    /**
     * The text shown for a tree value.
     */
    public static String getText(Object value) {
        // Document, Element and Attr are all Node types, so they must be tested before the general
        // Node branch or they would show their node value.
        if (value instanceof Node[]) {
            return "Documents";
        } else if (value instanceof Document) {
            String uri = ((Document) value).getDocumentURI();
            return uri != null ? uri : "Document";
        } else if (value instanceof Element) {
            return "<" + ((Element) value).getTagName() + ">";
        } else if (value instanceof NamedNodeMap) {
            return "Attributes";
        } else if (value instanceof Attr) {
            return ((Attr) value).getName();
        } else if (value instanceof Node) {
            // Text and any other node type shows its node value, which may be null.
            return ((Node) value).getNodeValue();
        } else if (value instanceof UserDataMap) {
            return "Style";
        } else if (value instanceof UserDataObject) {
            return "(none)";
        } else if (value instanceof XMLModel.MapEntryNode) {
            XMLModel.MapEntryNode entry = (XMLModel.MapEntryNode) value;
            Object property = entry.entry.getValue();
            // A CSS property shows as key and CSS text, for example color: red; other values use
            // their string form.
            return entry.entry.getKey() + ": "
                + (property instanceof CSSProperty ? ((CSSProperty) property).value.getCssText() : property);
        }
        // Any other value shows its string form, "null" for null.
        return String.valueOf(value);
    }

    private static Icon getIcon(Object value) {
        // Same order as getText; attribute sets share the element icon, and user data and map
        // entries get the last icon.
        if (value instanceof Document || value instanceof Node[]) {
            return icons[0];
        } else if (value instanceof Element || value instanceof NamedNodeMap) {
            return icons[1];
        } else if (value instanceof Attr) {
            return icons[2];
        } else if (value instanceof Node) {
            return icons[3];
        }
        return icons[4];
    }
}
