package com.novell.xforms.ui.editor;

import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;

/**
 * Abstracted Lexer, to support different approaches on scanning Tokens in a
 * document, responsible to read out document characters. <br>
 * 
 */
public interface Lexer {

    /**
     * scan a token.
     * 
     * @param startstate
     *            the state to start in
     * @param offset
     *            the offset to scan from
     * @param previous
     *            the previous token in chain
     * @param doc
     *            the document
     */
    public int scan(int startstate, int offset, Token previous, Document doc);

    /**
     * get the current's lexers state
     */
    public int getCurrentState();

    /**
     * get the current context's lexers state.
     * 
     */
    public int getContextState();

    /**
     * get the current token's length
     */
    public int getLength();

    /**
     * get the current token's lookahead
     */
    public int getLookahead();

    /**
     * get the default state of the Lexer
     */
    public int getInitialState();

    /**
     * get the attributeset by tokenID
     */
    public MutableAttributeSet getAttributeSet(int token);
}
