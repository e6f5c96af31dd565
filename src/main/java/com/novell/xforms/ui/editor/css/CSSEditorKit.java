package com.novell.xforms.ui.editor.css;

import com.novell.xforms.ui.editor.SyntaxEditorKit;
import com.novell.xforms.ui.editor.SyntaxHighlighter;

/**
 * Implement an EditorKit for CSS
 *
 */
public class CSSEditorKit extends SyntaxEditorKit
{
    /**
     * The content type for CSS content.
     */
    public static final String CONTENT_TYPE = "text/css";

    /**
     * Get the content type for this kit.
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * Create the syntax highlighter for this kit
     */
    public SyntaxHighlighter createSyntaxHighlighter() {
        // Each call pairs a new highlighter with a fresh CSSLexer, so highlighters never share
        // lexer state.
        return new SyntaxHighlighter(new CSSLexer());
    }
}
