/*
 * A tree action for adding attributes or child elements to a DOM element from schema choices.
 * actionPerformed records the selected element, or the owning element when the selected node is
 * its attribute map, together with whether attributes are wanted, then shows the popup below that
 * row. The popup calls getComplectionResults, which asks the element's schema type, stored as user
 * data under "novell-datatype", for insertable attributes or children and wraps each one in a
 * NodeResult. updateResult applies the user's picks to the DOM on the event thread. queriedElement
 * and attributes are state shared between these steps, so actionPerformed must run before the
 * popup queries.
 */
package com.novell.xforms.ui.xmltree;

import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.schema.handler.HfiSchemaNode;
import com.novell.xforms.schema.handler.HfiSchemaType;
import com.novell.xforms.schema.handler.SchemaUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TreeCompletionQuery extends AbstractAction implements CompletionQuery {

    /**
     * One popup per action, bound to this object as its query, so a pick in it calls back into
     * updateResult.
     */
    protected CompletionDialog completionDialog = new CompletionDialog(this);

    protected boolean attributes;

    protected Element queriedElement;

    public TreeCompletionQuery() {
	super("CompletionQuery");
    }

    public List getComplectionResults() {
        // Stays empty when the element has no schema type; the popup then hides instead of
        // showing.
        List result = Collections.EMPTY_LIST;
        
        Object[] datatypes = (Object[])UserDataHelper.getObject(queriedElement, "novell-datatype");
        // Only the first entry of the stored array is inspected.
        if (datatypes != null && datatypes[0] instanceof HfiSchemaType) {
            HfiSchemaType o = (HfiSchemaType)datatypes[0];
            Set set = null;
            
            if (attributes) {
                // The element's current attributes go to getInsertableAttributes, after which the
                // same list is cleared and refilled with the wrapped results.
                result = new ArrayList(SchemaUtil.getAttributes(queriedElement));

                set = o.getInsertableAttributes(result);
                result.clear();

                for (Iterator i = set.iterator(); i.hasNext(); ) {
                    HfiSchemaNode node = (HfiSchemaNode)i.next();
                    
                    result.add(new NodeResult(node));
                }
                
            } else {
                result = new ArrayList();

                // Children are queried with two empty lists, so the element's existing children
                // are not passed in.
                set = o.getInsertableChildren(Collections.EMPTY_LIST, Collections.EMPTY_LIST);

                for (Iterator i = set.iterator(); i.hasNext(); ) {
                    HfiSchemaNode node = (HfiSchemaNode)i.next();

                    result.add(new NodeResult(node));
                }
            }
        }
        
        return result;
    }

    public void updateResult(final CompletionQuery.CompletionResult[] result) {
        // A null array makes this loop run zero times.
        for (int i = 0; result != null && i < result.length; i++) {
            final NodeResult nr = (NodeResult)result[i];
            
            // Each pick becomes its own queued task on the event dispatch thread, so the DOM edits
            // run after the popup closes and in selection order.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (attributes) {
                        Attr a = queriedElement.getOwnerDocument().createAttributeNS(nr.intern.getNamespaceURI(),
                                                                                     nr.intern.getName());

                        // The schema default is used when present, and an empty string otherwise,
                        // so the new attribute always carries a value.
                        if (nr.intern.getDefaultValue() != null) {
                            a.setValue(nr.intern.getDefaultValue()); 
                        } else {
                            a.setValue("");
                        }

                        // Per DOM rules, an existing attribute with the same namespace and local
                        // name is replaced.
                        queriedElement.setAttributeNodeNS(a);

                    } else {
                        Element e = queriedElement.getOwnerDocument().createElementNS(nr.intern.getNamespaceURI(),
                                                                                      nr.intern.getName());
                        // A null reference node appends the new element as the last child.
                        queriedElement.insertBefore(e, null);
                    }
                }
            });
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source instanceof JTree) {
            JTree tree = (JTree)source;
            TreePath path = tree.getSelectionPath();

            if (path != null) {
                Object lastComponent = path.getLastPathComponent();


                // The tree shows an element's attributes as a NamedNodeMap node beneath it; for a
                // path ending [element, attribute map], queriedElement becomes that element and
                // attributes is true.
                attributes = lastComponent instanceof NamedNodeMap;
        
                if (attributes) {
                    lastComponent = path.getParentPath().getLastPathComponent();
                }

                // For any other node nothing is shown, although the attributes flag has already
                // been updated.
                if (lastComponent instanceof Element) {
                    queriedElement = (Element)lastComponent;

                    TreeUI ui = tree.getUI();
                    // The popup opens one pixel below the bottom edge of the selected row.
                    Rectangle rect = ui.getPathBounds(tree, path);
            
                    completionDialog.show(tree, rect.x, rect.y + rect.height + 1);
                }
            }
        }
    }

    /**
     * Adapts a schema node to the title and icon the popup renders.
     */
    static class NodeResult implements CompletionQuery.CompletionResult {

        protected HfiSchemaNode intern;

	public NodeResult(HfiSchemaNode node) {
            intern = node;
	}

	/**
	 * With prefix "p" and name "item" the title is "p:item"; without a prefix it is just "item".
	 */
	public String getTitle() {
            String prefix = intern.getDefaultPrefix();

            if (prefix != null) {
                return prefix + ":" + intern.getName();
            } else {
                return intern.getName();
            }
	}

	public Icon getIcon() {
            // Attribute nodes use entry 2 of the icon array and every other node type uses entry
            // 1.
            if (intern.getNodeType() == Node.ATTRIBUTE_NODE) {
                return XMLNodeRenderer.icons[2];
            }

            return XMLNodeRenderer.icons[1];
	}

    }
    
}
