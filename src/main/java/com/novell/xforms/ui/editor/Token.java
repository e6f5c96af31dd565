package com.novell.xforms.ui.editor;

/**
 * One scanned token of a highlighted document: its type, the lexer states around it, its length
 * and how far its scan looked ahead and back. Tokens of a document form a chain.
 */
public class Token {

    int token;
    int lexingState;
    int lookahead;
    int length;
    int contextState;
    int lookback;
    Token previousToken;
    Token nextToken;

    public Token() {
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getLexingState() {
        return lexingState;
    }

    public void setLexingState(int lexingState) {
        this.lexingState = lexingState;
    }

    public int getLookahead() {
        return lookahead;
    }

    public void setLookahead(int lookahead) {
        this.lookahead = lookahead;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getContextState() {
        return contextState;
    }

    public void setContextState(int contextState) {
        this.contextState = contextState;
    }

    public int getLookback() {
        return lookback;
    }

    public void setLookback(int lookback) {
        this.lookback = lookback;
    }

    public Token getPreviousToken() {
        return previousToken;
    }

    public void setPreviousToken(Token previousToken) {
        this.previousToken = previousToken;
    }

    public Token getNextToken() {
        return nextToken;
    }

    public void setNextToken(Token nextToken) {
        this.nextToken = nextToken;
    }
}
