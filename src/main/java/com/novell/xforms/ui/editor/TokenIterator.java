/*
 * Walks the tokens that SyntaxHighlighter stores as character attributes of a StyledDocument.
 * Nothing is read until the first call to any accessor. That call moves the starting offset back
 * to the start of the token span that holds it. From then on next moves forward by the current
 * token's length, and previous moves to the span that holds the character before the current
 * offset.
 */
package com.novell.xforms.ui.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Iterates through a styledDocument using the Token backstore for navigation.
 * <br>
 * 
 */
public class TokenIterator {

    int currentOffset;
    Token currentToken;

    StyledDocument document;
    /**
     * Until the first access, the first call to next or previous returns the token at the start
     * offset instead of moving.
     */
    boolean init = false;

    public TokenIterator(StyledDocument doc, int offset) {
        document = doc;
        currentOffset = offset;
    }

    public Token next() {
        if (!init) {
            init = true;
            fetchToken(currentOffset, true);
            return currentToken;
        }
        // Example: a token at 10 with length 4 in a 20 character document gives a fetch at 14 with
        // no adjusting, since 14 already starts a token. At the end, currentToken becomes null.
        if (currentOffset + currentToken.getLength() < document.getLength()) {
            fetchToken(currentOffset + currentToken.getLength(), false);
        } else {
            currentToken = null;
        }
        return currentToken;
    }

    public Token previous() {
        if (!init) {
            init = true;
            fetchToken(currentOffset, true);
            return currentToken;
        }
        // Adjusting is needed here because offset minus one lies inside the previous span, not at
        // its start.
        if (currentOffset - 1 >= 0) {
            fetchToken(currentOffset - 1, true);
            return currentToken;
        }
        currentToken = null;
        return null;
    }

    public String getImage() {
        if (!init) {
            init = true;
            fetchToken(currentOffset, true);
        }

        String image = null;

        try {
            image = document.getText(currentOffset, currentToken.getLength());
        } catch (BadLocationException x) {
        }

        return image;
    }

    public Token current() {
        if (!init) {
            init = true;
            fetchToken(currentOffset, true);
        }
        return currentToken;
    }

    public int getOffset() {
        if (!init) {
            init = true;
            fetchToken(currentOffset, true);
        }
        return currentOffset;
    }

    private void fetchToken(int offset, boolean adjust) {
        currentOffset = offset;
        if (adjust) {
            // The span is null where the character holds no token, and then the offset is kept as
            // given.
            int[] ol = SyntaxHighlighter.getTokenSpan(document, offset);
            if (ol != null) {
                currentOffset = ol[0];
            }
        }
        currentToken = SyntaxHighlighter.getToken(document, currentOffset);
    }
}
