package com.novell.xforms.ui.editor;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The completion list of a text component. The query fills the list and tells whether to show
 * it; after each edit of the document the query is asked again. The keys stay with the text
 * component: Up and Down move in the list, Enter inserts the choice, Escape closes.
 */
public class CompletionPopup extends JPopupMenu {

    protected JTextComponent component;
    protected CompletionQuery query;
    protected JList list = new JList(new DefaultListModel());
    private boolean inserting;

    private final KeyAdapter keys = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (!isVisible())
                return;
            int index = list.getSelectedIndex();
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    list.setSelectedIndex(Math.max(0, index - 1));
                    break;
                case KeyEvent.VK_DOWN:
                    list.setSelectedIndex(Math.min(list.getModel().getSize() - 1, index + 1));
                    break;
                case KeyEvent.VK_ENTER:
                    insert();
                    break;
                case KeyEvent.VK_ESCAPE:
                    close();
                    break;
                default:
                    return;
            }
            list.ensureIndexIsVisible(list.getSelectedIndex());
            e.consume();
        }
    };

    public CompletionPopup(JTextComponent component, CompletionQuery query) {
        this.component = component;
        this.query = query;
        setLayout(new BorderLayout());
        setFocusable(false);
        list.setFocusable(false);
        list.setVisibleRowCount(8);
        add(new JScrollPane(list), BorderLayout.CENTER);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    insert();
            }
        });
    }

    /**
     * Asks the query and, when it has something to offer, shows the list at the caret.
     */
    public void open() {
        ((SyntaxDocument) component.getDocument()).setCompletionPopup(this);
        component.addKeyListener(keys);
        updated((SyntaxDocument) component.getDocument());
    }

    /**
     * Called by the document after each edit.
     */
    public void updated(SyntaxDocument document) {
        if (inserting)
            return;
        int caret = component.getCaretPosition();
        if (query.updateQuery(component, caret, getToken(document, caret), list)) {
            try {
                Rectangle r = component.modelToView(caret);
                show(component, r.x, r.y + r.height);
            } catch (BadLocationException e) {
                close();
            }
        } else {
            close();
        }
    }

    /**
     * Inserts the selected choice; the query decides whether the list closes.
     */
    public void insert() {
        int caret = component.getCaretPosition();
        inserting = true;
        try {
            if (query.insert(component, caret, getToken((SyntaxDocument) component.getDocument(), caret), list))
                close();
        } finally {
            inserting = false;
        }
    }

    public void close() {
        setVisible(false);
        ((SyntaxDocument) component.getDocument()).setCompletionPopup(null);
        component.removeKeyListener(keys);
    }

    private static Token getToken(SyntaxDocument document, int caret) {
        Token token = SyntaxHighlighter.getToken(document, caret - 1);
        return token != null ? token : new Token();
    }
}
