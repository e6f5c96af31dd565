package com.novell.xforms.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;

/**
 * Editor kit of a highlighted language: its documents reparse themselves with the kit's
 * highlighter, and the kit may offer a completion query.
 */
public abstract class SyntaxEditorKit extends StyledEditorKit {

    public abstract SyntaxHighlighter createSyntaxHighlighter();

    /**
     * The completion query for a document of this kit; none by default.
     */
    public CompletionQuery getCompletionQuery(SyntaxDocument document) {
        return null;
    }

    public Document createDefaultDocument() {
        return new SyntaxDocument(createSyntaxHighlighter());
    }

    /**
     * Opens the completion popup of the text component's kit at the caret.
     */
    public static class CompletionAction extends AbstractAction {

        public CompletionAction() {
            super("completion");
        }

        public void actionPerformed(ActionEvent e) {
            JTextComponent c = (JTextComponent) e.getSource();
            EditorKit kit = c.getUI().getEditorKit(c);
            if (kit instanceof SyntaxEditorKit && c.getDocument() instanceof SyntaxDocument) {
                CompletionQuery query = ((SyntaxEditorKit) kit).getCompletionQuery((SyntaxDocument) c.getDocument());
                if (query != null) {
                    new CompletionPopup(c, query).open();
                }
            }
        }
    }
}
