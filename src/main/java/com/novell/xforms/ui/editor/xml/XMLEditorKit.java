/*
 * Provides an XML editing mode for the syntax editor: it reports the text/xml content type, builds
 * a highlighter around an XMLLexer, and serves as its own completion query. updateQuery fills a
 * fixed list of tag names on first use, then selects the first name matching the partial tag
 * before the caret. insert then puts the selected name into the document, either replacing the
 * typed prefix or writing a whole open and close pair.
 */
package com.novell.xforms.ui.editor.xml;

import com.novell.xforms.ui.editor.CompletionQuery;
import com.novell.xforms.ui.editor.SyntaxDocument;
import com.novell.xforms.ui.editor.SyntaxEditorKit;
import com.novell.xforms.ui.editor.SyntaxHighlighter;
import com.novell.xforms.ui.editor.Token;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class XMLEditorKit extends SyntaxEditorKit implements CompletionQuery
{
	// -- XMLEditorKit -----------------------------------------------------

	public static final String CONTENT_TYPE = "text/xml";

	public XMLEditorKit()
	{
	}

	// -- SyntaxEditorKit ---------------------------------------------------

	public String getContentType()
	{
		return CONTENT_TYPE;
	}

	public SyntaxHighlighter createSyntaxHighlighter()
	{
		return new SyntaxHighlighter(new XMLLexer());
	}

	public CompletionQuery getCompletionQuery(SyntaxDocument doc)
	{
		// The same kit instance serves every document, so the only completion state is the list
		// model passed in.
		return this;
	}

	// -- CompletionQuery --------------------------------------------------

	public boolean insert(JTextComponent editor, int offset, Token current, JList list)
	{
		SyntaxDocument doc = (SyntaxDocument) editor.getDocument();
		String value = (String) list.getSelectedValue();

		int[] off = SyntaxHighlighter.getTokenSpan(doc, offset - 1);
		if (off != null)
		{
			String image = SyntaxHighlighter.getTokenImage(
					(SyntaxDocument) editor.getDocument(),
					offset - 1, offset);
			// Moves the start past "<" or "</" so it points at the first name character; a token
			// "</rel" at 10 gives 12.
			off[0] += image.startsWith("</") ? 2 : 1;
			try
			{
				if (!image.startsWith("<"))
				{
					doc.replace(offset, 0, "<" + value + "></" + value + ">", null);
					// The caret lands between the two tags; inserting "tag" at 5 puts it at 10,
					// just before "</tag>".
					editor.setCaretPosition(offset + 2 + value.length());
				}
				else
				{
					// Overwrites the typed prefix, from the name start up to the caret, with the
					// chosen name.
					doc.replace(off[0], offset - off[0], value, null);
				}
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}

		return true;
	}

	public boolean updateQuery(JTextComponent editor, int offset, Token current, JList list)
	{
		boolean show = false;
		DefaultListModel model = (DefaultListModel) list.getModel();
		// The names are added only while the model is empty, so later calls reuse the same
		// entries.
		if (model.getSize() == 0)
		{
			model.addElement("date");
			model.addElement("link");
			model.addElement("features");
			model.addElement("release");
			model.addElement("releaseplan");
			model.addElement("tag");

            model.addElement("xml:date");
            model.addElement("xml:link");
            model.addElement("xml:features");
            model.addElement("xml:release");
            model.addElement("xml:releaseplan");
            model.addElement("vml:tag");

			model.addElement("vml:date");
			model.addElement("vml:link");
			model.addElement("vml:features");
			model.addElement("vml:release");
			model.addElement("vml:releaseplan");

			model.addElement("xforms:date");
			model.addElement("xforms:link");
			model.addElement("xforms:features");
			model.addElement("xforms:release");
			model.addElement("xforms:releaseplan");
			model.addElement("xforms:tag");
		}

		String image = SyntaxHighlighter.getTokenImage((SyntaxDocument) editor.getDocument(), offset - 1, offset);

		// No token stands before the caret at the very start of the text.
		if (image != null && (current.getToken() == 1 || image.startsWith("<")))
		{
			image = image.substring(image.startsWith("</") ? 2 : 1);
			for (int i=0; i<model.getSize(); i++)
			{
				if (((String) model.getElementAt(i)).startsWith(image))
				{
					show = true;
					list.setSelectedIndex(i);
					break;
				}
			}
            // With no match, the first entry is still selected and the list shown; "<zz" selects
            // "date".
            if (!show)
            {
                show = true;
                list.setSelectedIndex(0);
            }

		}

		return show;
	}

}
