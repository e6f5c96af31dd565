package com.novell.xforms.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * General actions for editor. Provides tab (4 spaces) insertion on block
 * selection. <br>
 * 
 */
public class EditorActionFactory {

    public static class TabAction extends TextAction {

        public TabAction() {
            super("indent");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                JTextComponent textc = getTextComponent(e);

                int dot = textc.getCaret().getDot();
                int mark = textc.getCaret().getMark();

                // Walks backwards from the selection end, so each insert at i only shifts text
                // already passed. Four spaces go in after each newline found.
                if (dot != mark) {
                    int min = Math.min(dot, mark);
                    int max = Math.max(dot, mark);
                    int i = max;

                    for (; i > min;) {
                        if (textc.getDocument().getText(i - 1, 1).equals("\n")) {
                            textc.getDocument().insertString(i, "    ",
                                    null);
                        }
                        i--;
                    }
                } else {
                    // Without a selection, four spaces are inserted at the caret. A
                    // BadLocationException is ignored.
                    textc.getDocument().insertString(dot, "    ", null);
                }
            } catch (BadLocationException x) {
            }
        }
    }
}
