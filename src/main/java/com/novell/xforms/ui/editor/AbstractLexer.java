package com.novell.xforms.ui.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Abstract lexer implementation to cope with moving through documents
 * efficiently, by centrally handling document scope caching and the offset -
 * char access concepts. <br>
 * 
 * 
 */
public abstract class AbstractLexer implements Lexer {
    /**
     * Most characters copied into the segment per fetch. A read outside this cached window
     * triggers a new fetch.
     */
    static final int LOOKAHEAD = 50;

    private int state;

    protected int contextState;

    /** the length of the Token */
    int length;

    int lookahead;

    Document doc;

    /** the current textsegment */
    Segment segment = new Segment();

    /** the previous token */
    protected Token previous;

    /** start-offset of the token */
    int startOffset;

    /** current position in document */
    int currentOffset;

    /** offset of this scope */
    int scopeOffset;

    /** how many content in the current scope */
    int scopeLength;

    int index_forpeek;

    int index_start;

    /**
     * Initializes scanning process
     */
    public int scan(int startstate, int offset, Token previous, Document doc) {
        this.previous = previous;
        this.doc = doc;
        state = startstate;
        startOffset = offset;
        currentOffset = offset;

        // Starts at the token start and only grows to the highest offset peeked since.
        // getLookahead measures from it.
        this.lookahead = offset;

        fetch(this.currentOffset);

        return nextToken();
    }

    private void fetch(int off) {
        try {
            if (off < 0)
                off = 0;

            // The window is LOOKAHEAD characters, or fewer near the end. With a document length of
            // 120 and off 100 it is 20.
            scopeLength = ((doc.getLength() < off + LOOKAHEAD) ? doc
                    .getLength()
                    - off : LOOKAHEAD);

            scopeOffset = off;

            doc.getText(scopeOffset, scopeLength, segment);
        } catch (BadLocationException e) {
            e.printStackTrace();
            System.out.println("offset " + scopeOffset);
            System.out.println("length " + scopeLength);
            System.out.println("doc " + doc.getLength());
        }
    }

    public int getCurrentState() {
        return state;
    }

    public int getLength() {
        // Adds one when peekChar returns Character.MAX_VALUE at the current position, which it
        // does at the document end.
        return (currentOffset - startOffset)
                + ((peekChar() == Character.MAX_VALUE) ? 1 : 0);
    }

    public int getLookahead() {
        // Counts from the current position up to and including the furthest peeked offset. With 14
        // peeked and current 12 this gives 3.
        return lookahead + 1 - currentOffset;
    }

    public int getContextState() {
        return this.contextState;
    }

    /**
     * peeks the next available character
     */

    protected char peekChar() {
        return peekChar(0);
    }

    protected char peekChar(int offset) {
        int in = currentOffset + offset;
        // Character.MAX_VALUE stands for no character: the offset is past the document end or was
        // not covered by the fetched window.
        char c = Character.MAX_VALUE;
        if (in < doc.getLength()) {
            // Refetches only outside the cached window, so sequential peeks share one getText
            // call.
            if (in < scopeOffset || in >= scopeOffset + scopeLength) {
                fetch(in);
            }

            // segment.array holds the window starting at segment.offset, not at zero.
            int index = in - scopeOffset + segment.offset;
            if (index >= segment.offset
                    && index < (segment.offset + segment.count)) {

                lookahead = Math.max(lookahead, in);
                c = segment.array[index];
            }
        }
        return c;
    }

    /**
     * Advances without reading, so lookahead is not raised.
     */
    protected void popChar(int count) {
        currentOffset += count;
    }

    /**
     * moves 1 character forward
     */
    protected char popChar() {
        char c = peekChar();

        currentOffset++;

        return c;
    }

    /**
     * this method is called to scan the next token. All the state-handling is
     * done here
     */
    protected abstract int nextToken();

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
