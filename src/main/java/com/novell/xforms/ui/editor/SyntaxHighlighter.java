package com.novell.xforms.ui.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;

/**
 * Handles the highlighting on a Styleddocument by using tokenized elements.
 * <br>
 */

public class SyntaxHighlighter {

    private static final boolean DEBUG = false;

    public static final int LOOK_A_HEAD = 5;

    /** Don't change - ever */
    protected static final String TOKEN_ATTRIBUTE = "token";

    /** the lexer */
    protected Lexer lexer;

    /**
     * Create a new SyntaxHilighter
     * 
     * @param lexer
     *            the lexer to scan with
     */
    public SyntaxHighlighter(Lexer lexer) {
        this.lexer = lexer;
    }

    /**
     * Returns the element ending just before current, or null when current starts at offset 0.
     */
    public static Element getPreviousElement(Element current) {
        StyledDocument doc = (StyledDocument) current.getDocument();

        Element prev = null;
        if ((current.getStartOffset() - 1) >= 0) {
            prev = doc.getCharacterElement(current.getStartOffset() - 1);
        }

        return prev;
    }

    /**
     * Returns null when current ends at or past the document length.
     */
    public static Element getNextElement(Element current) {
        StyledDocument doc = (StyledDocument) current.getDocument();

        Element next = null;
        if (current.getEndOffset() < doc.getLength()) {
            next = doc.getCharacterElement(current.getEndOffset());
        }

        return next;
    }

    public static Token getToken(Element element) {
        Token t = null;

        AttributeSet a = element.getAttributes();
        if (a != null) {
            t = (Token) a.getAttribute(TOKEN_ATTRIBUTE);
        }

        return t;
    }

    /**
     * Get the token at the given offset in the fiven document.
     * 
     * @param document
     *            the document
     * @param offset
     *            the offset to get the token
     */
    public static Token getToken(StyledDocument document, int offset) {
        Token token = null;
        if (offset >= 0 && offset < document.getLength()) {
            Element e = document.getCharacterElement(offset);
            token = getToken(e);
        }

        return token;
    }

    /**
     * Returns {start, length} for the run of adjacent elements holding the same Token object,
     * since one token may span several elements. Returns null for an offset out of range or an
     * element with no token. The offset may equal the length here, unlike getToken.
     */
    public static int[] getTokenSpan(StyledDocument document, int offset) {
        int[] result = null;

        if (offset >= 0 && offset <= document.getLength()) {
            Element e = document.getCharacterElement(offset);

            Token current = getToken(e);
            if (current != null) {
                result = new int[] { e.getStartOffset(),
                        e.getEndOffset() - e.getStartOffset() };

                // go back
                Element prev = getPreviousElement(e);
                // Compares by identity: neighbouring tokens with equal fields stay separate.
                while (prev != null && getToken(prev) == current) {
                    result[0] = prev.getStartOffset();
                    result[1] += prev.getEndOffset() - prev.getStartOffset();

                    prev = getPreviousElement(prev);
                }

                // go foward
                Element next = getNextElement(e);
                while (next != null && getToken(next) == current) {
                    result[1] += next.getEndOffset() - next.getStartOffset();
                    next = getNextElement(next);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no token is there. A tooffset past the span start cuts the image. For a
     * span at 10 and tooffset 13, the first 3 characters are kept.
     */
    public static String getTokenImage(StyledDocument document, int offset,
            int tooffset) {
        int[] off = getTokenSpan(document, offset);
        String image = null;
        try {
            if (off != null) {
                image = document.getText(off[0], off[1]);

                if (tooffset > off[0]) {
                    image = image.substring(0, tooffset - off[0]);
                }
            }
        } catch (BadLocationException x) {
            x.printStackTrace();
        }

        return image;
    }

    /**
     * this method reparses the documents contents and updates the style
     * attributes of the parsed area.
     * 
     * @param document
     *            the document to reparse
     * @param insert
     *            start with insert
     * @param e_offset
     *            the offset of the event, where the change of the document
     *            occured
     * @param e_length
     *            the length of the event, the number of characters inserted or
     *            deleted
     * 
     */
    public void reparse(StyledDocument document, boolean insert, int e_offset,
            int e_length) {
        // An empty document has nothing to highlight.
        if (document.getLength() > 0) {
            int offset = e_offset;
            int length = e_length;

            // Scanning restarts at the token ending just before the edit, since the edit may
            // extend it.
            Token t = getToken(document, offset - 1);

            int[] t_o = getTokenSpan(document, offset - 1);

            if (t != null) {
                // get a token and get lookback
                int back = t.getLookback();
                int l = t_o[1];
                int o = t_o[0] - 1;

                for (int i = 0; i < back; i++) {
                    t = getToken(document, o);
                    t_o = getTokenSpan(document, o);

                    l = t_o[1];
                    o = t_o[0] - 1;
                }

                offset = t_o[0];
            }

            int start_offset = offset;

            boolean scan = true;
            Token first = null;
            Token t2 = null;
            int len = 0;
            Segment line = new Segment();

            // The lexer resumes in the stored lexing state of the token before the restart point,
            // or in the initial state when there is none.
            Token prevToken = (t != null) ? t.getPreviousToken() : null;
            Token next = null;
            int[] next_t = null;

            do {
                int val = lexer
                        .scan(((prevToken != null) ? prevToken.getLexingState()
                                : lexer.getInitialState()), offset, prevToken,
                                document);
                t2 = new Token();
                t2.setToken(val);
                t2.setLexingState(lexer.getCurrentState());
                t2.setLookahead(lexer.getLookahead());
                t2.setLength(lexer.getLength());
                t2.setContextState(lexer.getContextState());

                // Old token to compare with. The old elements have already been shifted by the
                // edit, so the old token is read at the same offset.
                next = getToken(document, offset);

                // Keeps rescanning until the offset passes the edit plus the first token's length
                // and lookahead. It stops once the new token equals the old one in type, length,
                // lexing state and context state, and the old chain from there is reused.
                scan = (first == null)
                        || (next == null)
                        || (offset <= (e_offset + e_length + first.getLength() + first
                                .getLookahead()))
                        || (next.getToken() != val)
                        || (lexer.getLength() != next.length)
                        || (next.getLexingState() != lexer.getCurrentState())
                        || (next.getContextState() != lexer.getContextState());

                // does the new token match the current token in the list ?
                // if yes, does the old one look-a-head context match the new
                // one ?
                // if yes, then the the previous token in the list can be kept

                // when the continuation can be made, do it.
                if (scan) {
                    // An accepted token is linked after prevToken and counted in len. Scanning
                    // also ends at the document end.
                    offset += t2.getLength();

                    t2.setPreviousToken(prevToken);
                    if (prevToken != null) {
                        prevToken.setNextToken(t2);
                    }

                    scan = document.getLength() > offset;
                    len += t2.getLength();

                    if (first == null) {
                        first = t2;
                    }
                } else {
                    // The last accepted token is linked forward into the old chain; the matching
                    // token is neither counted in len nor given attributes.
                    if (prevToken != null) {
                        prevToken.setNextToken(next);
                    }
                    if (next != null) {
                        next.setPreviousToken(prevToken);
                    }
                }

                prevToken = t2;
            } while (scan);

            // Lookback is recomputed only along the chain from first.
            calculateLookback(first, len);

            applyAttributes(document, start_offset, len, first);
        }
    }

    /**
     * Styles each token's range with replace set to true, so the old TOKEN_ATTRIBUTE is dropped,
     * and stops once length characters are covered. It runs at least once, so t must not be null.
     */
    private void applyAttributes(StyledDocument document, int offset,
            int length, Token t) {
        int i = length;
        do {
            MutableAttributeSet att = getAttributeSet(t);

            document.setCharacterAttributes(offset + length - i, t.getLength(),
                    att, true);

            i -= t.getLength();
            t = t.getNextToken();
        } while (i > 0);

        // A non-null t means the chain goes on past the styled range. Only a message is printed.
        if (t != null) {
            System.out.println("Chain not finished " + t);
        }
    }

    /**
     * update the tokens lookback
     * 
     * @param t
     *            the tokenchain
     * @param length
     *            the overall length
     */
    private void calculateLookback(Token t, int length) {
        // First clears lookback from t to the chain end. Then, for each token within length, every
        // following token reached by its lookahead gets its distance in tokens, keeping the
        // maximum.
        Token t2 = t;
        int rlength = 0;

        for (; t2 != null; t2 = t2.getNextToken()) {
            t2.setLookback(0);
        }

        t2 = t;

        while (rlength < length) {
            int run = 0;
            Token temp = t2;
            Token prev = t2;
            int tokens = 0;

            // run includes the token's own length. For A with length 2 and lookahead 5, followed
            // by B with length 3: B gets 1 and C gets 2.
            while (temp != null && run < t2.getLookahead()) {
                run += temp.getLength();
                tokens++;
                temp = temp.getNextToken();
                if (temp != null) {
                    temp.setLookback(Math.max(temp.getLookback(), tokens));
                }
            }
            rlength += t2.getLength();
            t2 = t2.getNextToken();
        }
    }

    /**
     * The lexer's set for the token type, with the Token itself stored under TOKEN_ATTRIBUTE,
     * where getToken reads it back.
     */
    protected MutableAttributeSet getAttributeSet(Token t) {
        MutableAttributeSet a = lexer.getAttributeSet(t.getToken());
        a.addAttribute(TOKEN_ATTRIBUTE, t);
        return a;
    }
}
