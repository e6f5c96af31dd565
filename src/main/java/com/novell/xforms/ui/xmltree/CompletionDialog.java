package com.novell.xforms.ui.xmltree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Auto completion custom dialog.
 * 
 */
public class CompletionDialog extends JPopupMenu {

    /**
     * Query provided property identifier. This property can be changed from 
     * inside or outside. 
     */
    public final static String QUERY_PROVIDER = "property-completion-query";

    /**
     * Cell renderer used by dialog. This is a bound property.
     */
    public final static String CELL_RENDERER = "cellRenderer";

    /**
     * Provides query for renderer.
     */
    protected CompletionQuery queryProvider;

    /**
     * Completion list representing results.
     */
    protected DefaultListModel completionList;

    /**
     * Cell renderer used to draw items in list.
     */
    protected ListCellRenderer cellRenderer;

    /**
     * Items to choose from.
     */
    protected JList list;

    /**
     * List nested scroll panel.
     */
    protected JScrollPane spane;
    
    /**
     * Creates default dialog.
     */
    public CompletionDialog() {
        this(null);
    }
    
    /**
     * Creates default dialog with provided query object.
     */
    public CompletionDialog(final CompletionQuery query) {
        setCompletionQuery(query);

        setLayout(new BorderLayout());
        // This static call makes every JPopupMenu created afterwards heavyweight, not just this
        // dialog.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        add(spane = new JScrollPane(list = new JList()), BorderLayout.CENTER);
        list.setModel(completionList = new DefaultListModel());
        // The list and the cellRenderer property start with this renderer instance.
        list.setCellRenderer(cellRenderer = new CompletionResultRenderer());
        list.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 15));
        setBorder(null);

        list.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Enter commits only when a query exists and an item is selected. The popup closes
                // either way, and Escape closes it without committing.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (queryProvider != null &&
                        list.getSelectedIndex() != -1)
                        queryProvider.updateResult(CompletionDialog.this.getSelection());

                    setVisible(false);
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    setVisible(false);
                }
            }
        });

        list.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Only a double click that is not a popup trigger commits. A single click just
                // changes the selection.
                if (!e.isPopupTrigger() && e.getClickCount() == 2) {
                    if (queryProvider != null &&
                        list.getSelectedIndex() != -1)
                        queryProvider.updateResult(CompletionDialog.this.getSelection());

                    setVisible(false);
                }
            }
        });
    }

    /**
     * Builds current user selection of completion results.
     */
    final CompletionQuery.CompletionResult[] getSelection() {
        // Results follow the selected indices in ascending order. With no selection the array is
        // empty.
        int[] sel = list.getSelectedIndices();
        CompletionQuery.CompletionResult[] ret = new CompletionQuery.CompletionResult[sel.length];

        for (int i = 0; i < sel.length; i++) {
            ret[i] = (CompletionQuery.CompletionResult)completionList.get(sel[i]);
        }

        return ret;
    }

    /**
     * When hidden, the invoker is given focus again; when shown,
     * the first list item is selected and the list gets focus.
     */
    public void setVisible(final boolean vis) {
        // The invoker is captured before hiding so that focus can be returned to it afterwards.
        final Component comp = getInvoker();

        super.setVisible(vis);

        if (!vis) {
            if (comp != null)
                comp.requestFocus();
        } else {
            // Selection and focus are deferred until events already queued have run, after the
            // popup is shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    list.setSelectedIndex(0);
                    list.requestFocus();
                }
            });
        }
    }

    /**
     * Sets the cell renderer for items list in this dialog.
     */
    public void setCellRenderer(ListCellRenderer l) {
        ListCellRenderer old = cellRenderer;
        cellRenderer = l;
        list.setCellRenderer(cellRenderer);
        // The event fires only when the reference changes. Setting the same renderer again fires
        // nothing.
        if (old != cellRenderer) {
            firePropertyChange(CELL_RENDERER, old, cellRenderer);
        }
    }

    /**
     * Returns the current cell renderer for items in this dialog.
     */
    public ListCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /**
     * Sets query object used by this dialog, query is asked for 
     * completion results.
     * This is property. 
     * @see #QUERY_PROVIDER
     */
    public void setCompletionQuery(CompletionQuery query) {
        CompletionQuery old = queryProvider;
        queryProvider = query;
        if (old != queryProvider) {
            firePropertyChange(QUERY_PROVIDER, old, queryProvider);
        }
    }

    /**
     * Returns the query object, used by this dialog to provide 
     * completion results.
     */
    public CompletionQuery getCompletionQuery() {
        return queryProvider;
    }

    /**
     * Displays the dialog at given location.
     */
    public void show(Component invoker, int x, int y) {
        // A query with no results hides the dialog instead of showing an empty list.
        if (fillCellModel()) {
            super.show(invoker, x, y);
        } else {
            setVisible(false);
        }
    }

    /**
     * Updates dialog display.
     */
    public void updateDialog(int x, int y) {
        // Only a hidden dialog is shown again, which refills the model. A visible dialog keeps its
        // current items.
        if (!isVisible()) {
            show(getInvoker(), x, y);
        }
    }

    /**
     * Fills list model with complection results provided by query.
     * Returns true if the query returned at least one result.
     */
    protected boolean fillCellModel() {
        boolean show = false;

        // Without a query or a model nothing is shown.
        if (queryProvider == null || completionList == null)
            return show;

        List results = queryProvider.getComplectionResults();
        // Old items are cleared first, so each show lists only the latest results.
        completionList.removeAllElements();

        show = results.size() > 0;

        for (int i = 0; i < results.size(); i++)
            completionList.addElement(results.get(i));

        // Shows at most five rows. For example, 3 results give 3 rows, and 12 give 5 rows with
        // scrolling.
        list.setVisibleRowCount(Math.min(5, results.size()));
        list.setSelectedIndex(0);
        // Scrolls the list back to its top.
        list.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

        return show;
    }

    /**
     * Selected items are drawn yellow and the others white. Non-result values show their toString,
     * and null shows as empty text.
     */
    public static class CompletionResultRenderer extends DefaultListCellRenderer {
        /** Returns the component rendering a result item.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setComponentOrientation(list.getComponentOrientation());
            setForeground(Color.BLACK);
            setBackground(isSelected ? Color.yellow : Color.white);
	    setBorder(cellHasFocus ? BorderFactory.createEtchedBorder() : BorderFactory.createEmptyBorder(2, 2, 2, 2));

            // Set the icon and text.
            if (value instanceof CompletionQuery.CompletionResult) {
                setIcon(((CompletionQuery.CompletionResult)value).getIcon());
                setText(((CompletionQuery.CompletionResult)value).getTitle());
            } else {
                setIcon(null);
                setText((value == null) ? "" : value.toString());
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // This border replaces the one set above, so a focused cell gets the look-and-feel
            // highlight border.
            setBorder((cellHasFocus) ?
		      UIManager.getBorder("List.focusCellHighlightBorder") :
		      noFocusBorder);

            return this;
        }
    }

}
