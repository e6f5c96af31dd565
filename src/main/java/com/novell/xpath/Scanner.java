/*
 * Splits an XPath expression string into the short codes of Tokens, one token per nextToken call
 * after init. offset is the index just before the current token and length is its character count,
 * so the token's text is expr[offset+1, offset+length+1). Whitespace is returned as its own token
 * but is not remembered as the previous token, and the star and operator-name disambiguation
 * depends on that previous token. Reads past the end yield char 0, which scan treats as end of
 * input.
 */
package com.novell.xpath;

class Scanner implements Tokens {
    String expr;
    /**
     * state holds the current token code; last holds the code of the latest non-whitespace token
     * before it, or -1 at the start.
     */
    short state;
    short last;
    int offset;
    int length;

    void init(String expr) {
        this.expr = expr;

        this.last = -1;
        this.state = 0;
        // Starting at -1 makes the first peek read index 0.
        this.offset = -1;
        this.length = 0;
    }

    short nextToken() {
        return scan();
    }

    /** Returns the next non-whitespace character in the stream without any changes
     * to the current state
     */
    private char nextNonWhite() {
        return peekChar(getOffsetForNonWhite());
    }

    /** Return the current offset in the stream, advanced by the number of
     * whitespaces in the stream, so that if the next character in the stream is not
     * whitespace, (offset + length + 1) == getOffsetForNonWhite()
     */
    int getOffsetForNonWhite() {
        // Example: with offset 2 and length 3 the search starts at index 6 and moves past any
        // whitespace from there.
        int co = offset + length + 1;
        char c;
        for (c = 0; XMLUtils.isWhitespace(peekChar(co)); ++co);
        return co;
    }

    boolean hasMoreTokens() {
        return state != EOF;
    }

    String getImage() {
        if (state == EOF)
            return "<EOF>";
        else
            return expr.substring(offset + 1, length + offset + 1);
    }

    int getOffset() {
        return offset;
    }

    int getLength() {
        return length;
    }

    private char popChar() {
        // Pre-increments length, so the popped character becomes the last character of the current
        // token.
        return expr.charAt(offset + (++length));
    }

    private char peekChar() {
        return peekChar(offset + length + 1);
    }

    private char peekChar(int offset) {
        // An out-of-range index gives char 0, which stands for end of input.
        if (expr.length() > offset)
            return expr.charAt(offset);
        return 0;
    }

    private short scan() {
        // Whitespace is not recorded, so "a  *" still sees the name as the previous token.
        if (state != WHITESPACE)
            last = state;

        // Moves offset past the previous token so that the new token starts empty.
        offset += length;
        length = 0;

        // State machine
        char c = peekChar();
        if (c == 0) {
            state = EOF;
        } else if (XMLUtils.isDigit(c)) {
            state = scanNumber();
        } else if (c == '_' || XMLUtils.isLetter(c)) {
            state = scanQName();
        } else if (c == '"' || c == '\'') {
            state = scanLiteral();
        } else {
            switch (c) {
                case '@' : popChar(); state = AT; break;
                // ".." gives DOTDOT, ".5" continues as a number, and a lone "." gives DOT.
                case '.' :
                    popChar();
                    if (peekChar() == '.') {
                        state = DOTDOT;
                        popChar();
                    }
                    else if (XMLUtils.isDigit(peekChar())) {
                        state = scanNumber();
                    }
                    else {
                        state = DOT;
                    }
                    break;
                case '(' : popChar(); state = LPARAN; break;
                case ')' : popChar(); state = RPARAN; break;
                case '[' : popChar(); state = LBRACK; break;
                case ']' : popChar(); state = RBRACK; break;
                case '/' :
                    popChar();
                    if (peekChar() == '/') {
                        state = SLASHSLASH;
                        popChar();
                    }
                    else {
                        state = SLASH;
                    }
                    break;
                case ',' : popChar(); state = COMMA; break;
                // Whether "*" means multiplication or a name wildcard depends on the previous
                // token.
                case '*' : popChar(); state = solveStar(); break;
                case '|' : popChar(); state = UNION; break;
                case '+' : popChar(); state = PLUS; break;
                case '-' : popChar(); state = MINUS; break;
                case '=' : popChar(); state = EQUAL; break;
                // Only "!=" is valid; a lone "!" is an error.
                case '!' :
                    popChar();
                    if (peekChar() == '=') {
                        state = NOTEQUAL;
                        popChar();
                    }
                    else {
                        state = ERROR;
                    }
                    break;                    
                case '<' :
                    popChar();
                    if (peekChar() == '=') {
                        state = LEQUAL;
                        popChar();
                    }
                    else {
                        state = LESS;
                    }
                    break;
                case '>' :
                    popChar();
                    if (peekChar() == '=') {
                        state = GEQUAL;
                        popChar();
                    }
                    else {
                        state = GREATER;
                    }
                    break;                    

                // Whitespace is checked only here, after the digit, name and quote tests above.
                case ' ' :
                case '\t' :
                case '\r' :
                case '\n' :
                    state = scanWhitespace(); break;
                // The "$" is not popped here; scanVariable consumes it.
                case '$' : state = scanVariable(); break;
                // A lone ":" is an error here; "::" separates an axis name from its node test.
                case ':' :
                    popChar();
                    if (peekChar() == ':') {
                        state = COLONCOLON;
                        popChar();
                    }
                    else {
                        state = ERROR;
                    }
                    break;
                default :
                    popChar();
                    state = ERROR;
            }
        }
        return state;
    }

    /* The diambiguation rule identifies special tokens that certain QNames
     * get mapped to (Such as "*" which can either mean a MULTIPLYOPERATOR OR STAR) as
     * follows :
     *
     * If there is a preceding token and the preceding token is not one of @, ::, (,
     * [, Operator, then a * must be recognized as a MULTIPLYOPERATOR and an NCName
     * must be recognized as an OperatorName
     */
    private boolean solveDiambiguate() {
        // Example: in "a * b" last is NCNAME, so the star is MULTIPLYOPERATOR; in "@*" last is AT,
        // and at the start last is -1, so both give STAR.
        return last != -1 && 
            last != AT && 
            last != COLONCOLON &&
            last != LPARAN &&
            last != LBRACK &&
            last != AND &&
            last != OR &&
            last != MOD &&
            last != DIV &&
            last != SLASH &&
            last != MULTIPLYOPERATOR &&
            last != SLASHSLASH &&
            last != UNION &&
            last != PLUS &&
            last != MINUS &&
            last != EQUAL &&
            last != NOTEQUAL &&
            last != LEQUAL &&
            last != LESS &&
            last != GEQUAL &&
            last != GREATER &&
            last != COMMA;
    }

    private short solveStar() {
        if (solveDiambiguate()) {
            return MULTIPLYOPERATOR;
        }
        else {
            return STAR;
        }
    }

    /**
     * Example: "1.2.3" gives the number "1.2", because the second '.' stops the loop once decimal
     * is set; then ".3" is scanned as a number on the next call.
     */
    private short scanNumber() {
        char c = popChar();
        // The token's first character is checked, since after a leading '.' c is already a digit.
        boolean decimal = (expr.charAt(offset + 1) == '.');

        while (true) {
            c = peekChar();

            if (!decimal && c == '.')
                decimal = true;
            else if (XMLUtils.isDigit(c))
                ;
            else
                break;
            popChar();
        }
        return NUMBER;
    }

    private short scanVariable() {
        // Ignore the "$"
        popChar();

        // The token text includes the leading "$". Any non-ERROR result from scanQName, even
        // FUNCTIONNAME, becomes VARIABLE.
        if (scanQName() == ERROR)
            return ERROR;
        else
            return VARIABLE;
    }

    private short scanWhitespace() {
        char c;
        do {
            popChar();
            c = peekChar();
        }
        while (XMLUtils.isWhitespace(c));
        return WHITESPACE;
    }

    /**
     * The token text keeps both quotes, and no escape form exists: "'ab'" scans as four
     * characters. Reaching the end before the matching quote gives ERROR.
     */
    private short scanLiteral() {
        // Skip the first quote
        char quote = popChar();

        char p;
        while (true) {
            p = peekChar();
            if (p == quote || p == 0)
                break;
            popChar();
        }

        // An unterminated literal is an error
        if (p == 0)
            return ERROR;
        popChar();
        return LITERAL;
    }

    private short scanQName() {
        scanNCName();

        int second = -1;  
        // A single ':' followed by a name joins prefix and local part, but "a::b" leaves the "::"
        // for the axis check.
        if (peekChar() == ':' && peekChar(offset + length + 2) != ':') {
            // This is a QName
            popChar();
            second = scanNCName();
        }

        String image = getImage();
        // In operator position only "and", "or", "mod" and "div" are valid; any other name,
        // prefixed ones included, is ERROR.
        if (solveDiambiguate()) {
            if ("and".equals(image))
                return AND;
            else if ("or".equals(image))
                return OR;
            else if ("mod".equals(image))
                return MOD;
            else if ("div".equals(image))
                return DIV;
            else
                return ERROR;
        }

        // Decide if we're dealing with a function
        char c = nextNonWhite();
        
        // The lookahead skips whitespace, so "text ()" is still the TEXT node test, and "foo (" is
        // a FUNCTIONNAME.
        if (c == '(') {
            // Is it a node type?
            if ("comment".equals(image))
                return COMMENT;
            else if ("text".equals(image))
                return TEXT;
            else if ("processing-instruction".equals(image))
                return PI;
            else if ("node".equals(image))
                return NODE;
            else
                return FUNCTIONNAME;
        }
        // Decide if we're dealing with an axis name or a name
        int of = getOffsetForNonWhite();
        // A name followed by optional whitespace and "::" must be a known axis; any other name
        // there is ERROR.
        if (peekChar(of) == ':' && peekChar(of + 1) == ':') {
            if ("ancestor".equals(image))
                return ANCESTOR;
            else if ("ancestor-or-self".equals(image))
                return ANCESTOR_OR_SELF;
            else if ("attribute".equals(image))
                return ATTRIBUTE;
            else if ("child".equals(image))
                return CHILD;
            else if ("descendant".equals(image))
                return DESCENDANT;
            else if ("descendant-or-self".equals(image))
                return DESCENDANT_OR_SELF;
            else if ("following".equals(image))
                return FOLLOWING;
            else if ("following-sibling".equals(image))
                return FOLLOWING_SIBLING;
            else if ("namespace".equals(image))
                return NAMESPACE;
            else if ("parent".equals(image))
                return PARENT;
            else if ("preceding".equals(image))
                return PRECEDING;
            else if ("preceding-sibling".equals(image))
                return PRECEDING_SIBLING;
            else if ("self".equals(image))
                return SELF;
            else
                return ERROR;
        }
        else {
            // second is set only when a prefix colon was consumed.
            if (second != -1) {
                return QNAME;
            }
            return NCNAME;
        }
    }

    private short scanNCName() {
        char c = popChar();

        // The first character must be a letter or underscore; other name characters are accepted
        // only after it.
        if (c == '_' || XMLUtils.isLetter(c))
            ;
        else
            return ERROR;

        while (true) {
            c = peekChar();

            if (XMLUtils.isNCNameChar(c))
                ;
            else
                break;

            popChar();
        }
        return NCNAME;
    }
}
