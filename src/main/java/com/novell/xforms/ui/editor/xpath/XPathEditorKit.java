/*
 * Plugs XPath support into the syntax editor: it reports the 'script/xpath' content type and gives
 * each highlighter its own XPathLexer. It keeps one XPathCompletion per document under the
 * 'completion' property, so every later request for that document reuses the same instance and its
 * suggestion set.
 */
package com.novell.xforms.ui.editor.xpath;

import com.novell.xforms.ui.editor.CompletionQuery;
import com.novell.xforms.ui.editor.SyntaxDocument;
import com.novell.xforms.ui.editor.SyntaxEditorKit;
import com.novell.xforms.ui.editor.SyntaxHighlighter;

/**
 * Specialized XPathEditorKit for XPath authoring.
 * @see javax.swing.EditorKit
 */
public class XPathEditorKit extends SyntaxEditorKit
{
	public static final String CONTENT_TYPE = "script/xpath";

	/* (non-Javadoc)
	 * @see com.novell.xforms.ui.editor.SyntaxEditorKit#getContentType()
	 */
	public String getContentType()
	{
		return CONTENT_TYPE;
	}
	/* (non-Javadoc)
	 * @see com.novell.xforms.ui.editor.SyntaxEditorKit#createSyntaxHighlighter()
	 */
    public SyntaxHighlighter createSyntaxHighlighter()
	{
		return new SyntaxHighlighter(new XPathLexer());
	}

    public CompletionQuery getCompletionQuery(SyntaxDocument document)
	{
		CompletionQuery comp = (CompletionQuery)document.getProperty("completion");
		if (comp == null)
		{
			comp = new XPathCompletion();
			document.putProperty("completion", comp);
		}
		return comp;
	}
}
