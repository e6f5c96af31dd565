package com.novell.xforms.ui.editor;

import javax.swing.JList;
import javax.swing.text.JTextComponent;

/**
 * Interface to support completion queries somehow. <br>
 * 
 */
public interface CompletionQuery {

    /**
     * this method is called, if query could be updated, the user typed text and
     * we should check whether the completion list should be expanded
     * 
     * @param textcomponent
     *            the textcomponent
     * @param offset
     *            the offset just before the cursorposition
     * @param token
     *            the current token
     * @param listview
     *            the listview (free to use)
     */
    public boolean updateQuery(JTextComponent textcomponent, int offset,
            Token token, JList listview);

    /**
     * this method is called, when the user selects one entry and hits return
     * and we want to insert the selected value. You are responsible for
     * removing as much text as you want.
     * 
     * @param textcomponent
     *            the texcomponent to insert to
     * @param offset
     *            the cursor position
     * @param token
     *            the current token
     * @param listview
     *            the listview (free to use)
     * @return whether the insertion was successful (true to close the
     *         completion editor)
     */
    public boolean insert(JTextComponent textcomponent, int offset,
            Token token, JList listview);
}
