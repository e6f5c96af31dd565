/*
 * After every insertion or removal the document has its SyntaxHighlighter reparse the edited range
 * under the write lock, then tells an attached CompletionPopup. The done flag is false from the
 * start of the edit until the reparse ends, so isDone reports whether highlighting has caught up
 * with the text.
 */
package com.novell.xforms.ui.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Document keeping its parsed state in sync and supports completion query.
 * <br>
 */
public class SyntaxDocument extends DefaultStyledDocument {

    SyntaxHighlighter highlighter;
    /**
     * Starts true, so a document that has never been edited counts as done.
     */
    boolean done = true;
    CompletionPopup query;

    public SyntaxDocument(SyntaxHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException {
        this.done = false;
        super.insertString(offset, str, a);

        // The lock is held across the whole reparse, so the many character attribute changes it
        // makes happen as one locked step after the text change itself.
        writeLock();
        
        highlighter.reparse(this, true, offset, str.length());
        
        writeUnlock();
        
        this.done = true;

        // Stays null until setCompletionPopup is called; the popup is told only after done is true
        // again.
        if (query != null) {
            query.updated(this);
        }
    }

    public void remove(int offset, int len) throws BadLocationException {
        this.done = false;
        super.remove(offset, len);
        
        writeLock();
        
        highlighter.reparse(this, false, offset, len);
        
        writeUnlock();

        this.done = true;

        if (query != null) {
            query.updated(this);
        }
    }

    public boolean isDone() {
        return this.done;
    }

    public void setCompletionPopup(CompletionPopup query) {
        this.query = query;
    }
}
