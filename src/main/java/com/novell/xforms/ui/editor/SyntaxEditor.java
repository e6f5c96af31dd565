/*
 * Editor pane that binds Ctrl+Space to the kit's completion action, which opens a popup only when
 * the pane's kit and document are syntax types and offer a query.
 */
package com.novell.xforms.ui.editor;

import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;

/**
 * Editor pane for a highlighted language, with completion on Ctrl+Space.
 */
public class SyntaxEditor extends JEditorPane {

    public SyntaxEditor(String contentType, String text) {
        super(contentType, text);
        getActionMap().put("completion", new SyntaxEditorKit.CompletionAction());
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "completion");
    }
}
