/*
 * Splits XPath expression text into tokens for highlighting and gives each token kind a text
 * style. nextToken first stores in last the kind of the nearest earlier token that is not
 * whitespace, then scan reads one token and returns its kind. That stored kind decides whether '*'
 * and names such as 'and' are operators or name tests. Lookahead past whitespace sets function
 * names, node types and axis names apart from plain names. Bad input becomes ERROR tokens and
 * scanning goes on after them.
 */
package com.novell.xforms.ui.editor.xpath;

import com.novell.xforms.ui.editor.AbstractLexer;
import com.novell.xforms.ui.editor.Token;
import com.novell.xpath.XMLUtils;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Custom XPath expression syntax lexer w/ SAMPLE error production.
 */

public class XPathLexer extends AbstractLexer
{
	/**
	 * Token kinds shared with the completion code; they must stay distinct because they serve as
	 * case labels in the switches here and in XPathCompletion.
	 */
	public static final short LPARAN = 0;
	public static final short RPARAN = 1;
	public static final short LBRACK = 2;
	public static final short RBRACK = 3;
	public static final short AT = 4;
	public static final short COMMA = 5;
	public static final short COLONCOLON = 6;
	public static final short ERROR = 200;
	public static final short DOT = 7;
	public static final short DOTDOT = 8;
	public static final short SLASH = 9;
	public static final short SLASHSLASH = 10;
	public static final short UNION = 11;
	public static final short PLUS = 12;
	public static final short MINUS = 13;
	public static final short EQUAL = 14;
	public static final short NOTEQUAL = 15;
	public static final short LEQUAL = 16;
	public static final short LESS = 17;
	public static final short GEQUAL = 18;
	public static final short GREATER = 19;
	public static final short MULTIPLYOPERATOR = 20;
	public static final short WHITESPACE = 21;
	public static final short NUMBER = 22;
	public static final short LITERAL = 23;
	public static final short AND = 24;
	public static final short OR = 25;
	public static final short MOD = 26;
	public static final short DIV = 27;
	public static final short NODE = 28;
	public static final short PI = 29;
	public static final short TEXT = 30;
	public static final short COMMENT = 31;
	public static final short FUNCTIONNAME = 32;
	public static final short NCNAME = 33;
	public static final short QNAME = 34;
	public static final short VARIABLE = 35;
	public static final short STAR = 36;
	public static final short ANCESTOR = 37;
	public static final short ANCESTOR_OR_SELF = 38;
	public static final short ATTRIBUTE = 39;
	public static final short CHILD = 40;
	public static final short DESCENDANT = 41;
	public static final short DESCENDANT_OR_SELF = 42;
	public static final short FOLLOWING = 44;
	public static final short FOLLOWING_SIBLING = 45;
	public static final short NAMESPACE = 46;
	public static final short PARENT = 47;
	public static final short PRECEDING = 48;
	public static final short PRECEDING_SIBLING = 49;
	public static final short SELF = 50;
	public static final short EOF = 900;
	
    /**
     * Kind of the token being scanned; scan returns it.
     */
    short state;
    
    protected int nextToken() {
        // previous is the token before this one; whitespace tokens are passed over, e.g. for 'a
        // *' the two spaces are skipped and last becomes NCNAME.
        Token t = previous;
        // -1 means no earlier token, i.e. the start of the text.
        last = -1;
        if (t != null) {
	        do {
	            if (t.getToken() != XPathLexer.WHITESPACE) {
	                last = t.getToken();
	            }
	            t = t.getPreviousToken();
	        }
	        while (t != null && last == -1);
        }
        return scan();
    }

	public MutableAttributeSet getAttributeSet(int token) {
	    // Each call builds a new set; kinds with no case here, such as AND, OR, VARIABLE and
	    // WHITESPACE, get an empty set and keep the default style.
	    MutableAttributeSet set =  new SimpleAttributeSet();
	    switch (token) {
			case LPARAN: 
			case RPARAN: 
			case LBRACK: 
			case RBRACK: 
			case AT: 
			case COMMA: 
			case SLASH: 
			case SLASHSLASH: 
			case UNION: 
			case PLUS: 
			case EQUAL: 
			case NOTEQUAL: 
			case LEQUAL: 
			case LESS: 
			case GEQUAL: 
			case GREATER: 
			case MULTIPLYOPERATOR: 
			case MINUS: 
			    set.addAttribute(StyleConstants.Foreground, Color.black);
				break;
			// Name tests, '.', '..', '::' and '*' are blue bold; node types and axis names below
			// add italic to tell them apart.
			case COLONCOLON: 
			case DOT: 
			case DOTDOT: 
			case QNAME: 
			case NCNAME: 
			case STAR: 
				set.addAttribute(StyleConstants.Foreground, Color.blue);
				set.addAttribute(StyleConstants.Bold, Boolean.TRUE);
	    		break;
			case COMMENT: 
			case PI: 
			case TEXT: 
			case NODE: 
			case NAMESPACE: 
			case ATTRIBUTE: 
			case CHILD: 
			case ANCESTOR: 
			case ANCESTOR_OR_SELF: 
			case DESCENDANT: 
			case FOLLOWING: 
			case FOLLOWING_SIBLING: 
			case SELF: 
			case PARENT: 
			case PRECEDING: 
			case PRECEDING_SIBLING: 
			case DESCENDANT_OR_SELF: 
				set.addAttribute(StyleConstants.Bold, Boolean.TRUE);
				set.addAttribute(StyleConstants.Foreground, Color.blue);
				set.addAttribute(StyleConstants.Italic, Boolean.TRUE);
	    		break;
			case FUNCTIONNAME: 
				set.addAttribute(StyleConstants.Bold, Boolean.TRUE);
				set.addAttribute(StyleConstants.Foreground, REDCOLOR);
	    		break;
			case LITERAL: 
				set.addAttribute(StyleConstants.Foreground, new Color(0, 130, 0));
				set.addAttribute(StyleConstants.Bold, Boolean.FALSE);
	    		break;
			case NUMBER: 
				set.addAttribute(StyleConstants.Foreground, Color.black);
	    		break;
			// Bad input shows as white text on red.
			case ERROR: 
			    set.addAttribute(StyleConstants.Background, Color.red);
			    set.addAttribute(StyleConstants.Foreground, Color.white);
	    		break;
	    }
	    
	    return set;
	}

	Color REDCOLOR = new Color(127,0,85);
    /**
     * Kind of the nearest earlier non-whitespace token, or -1 at the start; nextToken sets it
     * before every scan and solveDiambiguate reads it.
     */
    int last;
    
    /**
     * Scanning begins outside any string literal.
     */
    public int getInitialState() {
        return STATE_INIT;
    }
    
	/**
	 * STATE_LITERAL marks a string literal still open at the end of the scanned text; STATE_INIT
	 * is the normal state.
	 */
	static final int STATE_INIT = 0;
	static final int STATE_LITERAL = 1;
	
    private char nextNonWhite() {
        return peekChar(getOffsetForNonWhite());
    }
	
	/**
	 * Counts the whitespace characters ahead without consuming them, so peekChar at the result is
	 * the next real character; e.g. for '  (' it returns 2, and the end marker is not whitespace,
	 * so the loop stops at the end of text.
	 */
	int getOffsetForNonWhite() {
	    int co = 0;
	    char c = 0xFFFF;
	    while (XMLUtils.isWhitespace(c = peekChar(co))) {
	        co++;
	    }
	    return co;
    }
	private int scan() {
	    // peekChar yields 0xFFFF past the end of the text, which becomes the EOF token.
	    char c = peekChar();
	    
	    if (c == 0xFFFF) {
	        popChar();
	        state = EOF;
	    }
	    else if (XMLUtils.isDigit(c)) {
	        state = scanNumber();
	    }
	    else if (c == '_' || XMLUtils.isLetter(c)) {
	        state = scanQName();
	    }
	    else if (c == '\'' || c == '\"') {
	        state = scanLiteral();
	    }
	    else {
	        // Single-character tokens are consumed at once; for two-character tokens the first
	        // character is consumed and the second only peeked.
	        switch (c) {
	        case '$':
	            state = scanVariable();
	            break;
	        case '[':
	        	state = LBRACK;
	        	popChar();
	        	break;
	        case ']':
	        	state = RBRACK;
	        	popChar();
	        	break;
	        case '@':
	        	state = AT;
	        	popChar();
	        	break;
	        case '(':
	        	state = LPARAN;
	        	popChar();
	        	break;
	        case ')':
	        	state = RPARAN;
	        	popChar();
	        	break;
	        case '+':
	        	popChar();
	        	state = PLUS;
	        	break;
	        case '-':
	        	popChar();
	        	state = MINUS;
	        	break;
	        case '=':
	        	popChar();
	        	state = EQUAL;
	        	break;
	        case ':':
	        	// A prefix colon is already taken inside scanQName, so a lone ':' reaching here is
	        	// a one-character ERROR.
	        	popChar();
	        	if (peekChar() == ':') {
	        		state = COLONCOLON;
	        		popChar();
	        	}
	        	else {
	        		state = ERROR;
	        	}
	        	break;
	        case '<':
	        	popChar();
	        	if (peekChar() == '=') {
	        		state = LEQUAL;
	        		popChar();
	        	}
	        	else {
		        	state = LESS;
	        	}
	        	break;
	        case '>':
	        	popChar();
	        	if (peekChar() == '=') {
	        		state = GEQUAL;
	        		popChar();
	        	}
	        	else {
		        	state = GREATER;
	        	}
	        	break;
	        case '!':
	        	// '!' is valid only as part of '!='.
	        	popChar();
	        	if (peekChar() == '=') {
	        		state = NOTEQUAL;
	        		popChar();
	        	}
	        	else {
		        	state = ERROR;
	        	}
	        	break;
	        case '/':
	        	popChar();
	        	if (peekChar() == '/') {
	        		state = SLASHSLASH;
	        		popChar();
	        	}
	        	else {
		        	state = SLASH;
	        	}
	        	break;
	        case ',':
	        	state = COMMA;
	        	popChar();
	        	break;
	        case '\r':
	        case '\n':
	        case '\t':
	        // Each whitespace character is its own WHITESPACE token; nextToken skips them when
	        // setting last.
	        case ' ':
	            popChar();
	            state = WHITESPACE;
	        	break;
	        case '|':
	        	popChar();
	        	state = UNION;
	        	break;
	        case '*':
	        	popChar();
	        	// Whether '*' multiplies or matches any name depends on the token before it.
	        	state = solveStar();
	        	break;
	        case '.':
	        	popChar();
	        	// '..' is the parent step, '.5' is a number that starts with a point, and a lone
	        	// '.' is the self step.
	        	if (peekChar() == '.') {
	        		state = DOTDOT;
	        		popChar();
	        	}
	        	else if (XMLUtils.isDigit(peekChar())) {
	        	    state = scanFraction();
	        	}
	        	else {
		        	state = DOT;
	        	}
	        	break;
	        default:
	        	// Any other character is consumed alone as an ERROR token, so scanning continues
	        	// after it.
	        	popChar();
	            state = ERROR;
	        	break;
	        }
	    }
	    return state;
    }
    
    private boolean solveDiambiguate() {
        // True when an earlier token exists and is none of '@', '::', '(', '[', ',' or an
        // operator; then '*' is multiplication and a name must be an operator name, e.g. in 'a *
        // b' last is NCNAME so '*' is MULTIPLYOPERATOR, while in 'child::*' or at the start it is
        // STAR.
        return !((last == -1) || (last == AT)
                 || (last == COLONCOLON)
                 || (last == LPARAN)
                 || (last == LBRACK)
                 || (last == AND)
                 || (last == OR)
                 || (last == DIV)
                 || (last == MOD)
                 || (last == SLASH)
                 || (last == MULTIPLYOPERATOR)
                 || (last == SLASHSLASH)
                 || (last == UNION)
                 || (last == PLUS)
                 || (last == MINUS)
                 || (last == EQUAL)
                 || (last == NOTEQUAL)
                 || (last == LESS)
                 || (last == LEQUAL)
                 || (last == GEQUAL)
                 || (last == GREATER)
                 || (last == COMMA));
    }
    
    private short solveStar() {
        if (solveDiambiguate()) {
            return MULTIPLYOPERATOR;
        }
        return STAR;
    }

	private short scanNumber() {
	    // scan calls this only on a digit, so period starts false; one '.' is then allowed among
	    // the digits, so '12.5' is one NUMBER while '1.2.3' stops after '1.2' and '.3' is scanned
	    // as the next number.
	    char c = popChar();
		boolean period = (c == '.');
		while (true) { 
		    c = peekChar();
			if (!period && c == '.') {
			    period = true;
			}
			else if (!XMLUtils.isDigit(c)) {
			    break;
			}
			popChar();
		}
		return NUMBER;
	}

	/**
	 * Scans the digits after a leading '.' that was already consumed. No further period is taken.
	 */
	private short scanFraction() {
		while (XMLUtils.isDigit(peekChar())) {
			popChar();
		}
		return NUMBER;
	}

	private short scanVariable() {
		// Drops the '$' and reads the name; any kind but ERROR, FUNCTIONNAME included when a '('
		// follows, is reported as VARIABLE.
		popChar();
		int token = scanQName();
		if (token == ERROR) {
			return ERROR;
		}
		return VARIABLE;
	}

	private short scanWhitespace() {
		char c = Character.UNASSIGNED;
		do {
			popChar();
		} while (XMLUtils.isWhitespace(c=peekChar()));
		return WHITESPACE;
	}

	private short scanLiteral() {
		// The opening quote is kept to find its match, so the other quote kind may appear inside,
		// as in 'a"b'.
		char startQuote = popChar();
		setState(STATE_LITERAL);
		return scanLiteral(startQuote);
	}

	private short scanLiteral(char startQuote) {
		char c = Character.UNASSIGNED;
		while ((c=peekChar()) != startQuote && c != 0xFFFF)  {
			popChar();
		}
		// Text that ends before the closing quote still gives LITERAL but leaves the state at
		// STATE_LITERAL; only a found closing quote is consumed and resets it to STATE_INIT.
		if (c == 0xFFFF) {
			return LITERAL;
		}
		popChar();
		setState(STATE_INIT);
		return LITERAL;
	}
	
	public String getImage() {
	    StringBuffer buf = new StringBuffer();
	    int l = getLength();
	    for (int i=0; i < l; i++) {
	        // Reads back the getLength() characters already consumed for this token with negative
	        // offsets, e.g. for length 3 the offsets -3, -2 and -1.
	        buf.append(peekChar(-l + i));
	    }
	    return buf.toString();
    }

	private short scanQName() {

	    if (scanNCName() == ERROR) {
	        return ERROR;
	    }
		
		int secondnc = -1;
		// A single ':' followed by more text joins prefix and local part, as in 'p:name'; a '::'
		// is left for the axis check below.
		if (peekChar() == ':' && peekChar(1) != ':') {
			popChar();
			secondnc = scanNCName();
		}

		String qname = getImage();
		// In operator position only the four operator names are valid, so 'a and b' gives AND
		// while in 'a b' the 'b' is ERROR; at the start of the text 'and' is an ordinary name.
		if (solveDiambiguate()) {
			if ("and".equals(qname)) {
				return AND; 
			}
			if ("or".equals(qname)) {
				return OR; 
			}
			if ("mod".equals(qname)) {
				return MOD; 
			}
			if ("div".equals(qname)) {
				return DIV; 
			}
			return ERROR;
		}
		
		// The lookahead skips whitespace without consuming it, so 'text ()' is still a node type
		// and 'count (' a function name; any other name before '(' is FUNCTIONNAME.
		char c = nextNonWhite();
		if (c == '(') {
			if ("comment".equals(qname)) {
				return COMMENT; 
			}
			if ("text".equals(qname)) {
				return TEXT; 
			}
			if ("processing-instruction".equals(qname)) {
				return PI; 
			}
			if ("node".equals(qname)) {
				return NODE; 
			}
			return FUNCTIONNAME;
		} 

		int of = getOffsetForNonWhite();
		
		// A name followed by '::' must be one of the axes; any other, e.g. 'foo::x', is ERROR.
		if (peekChar(of) == ':' && peekChar(of + 1) == ':') {
			if ("ancestor".equals(qname)) {
				return ANCESTOR; 
			}
			if ("ancestor-or-self".equals(qname)) {
				return ANCESTOR_OR_SELF; 
			}
			if ("attribute".equals(qname)) {
				return ATTRIBUTE; 
			}
			if ("child".equals(qname)) {
				return CHILD; 
			}
			if ("descendant".equals(qname)) {
				return DESCENDANT; 
			}
			if ("descendant-or-self".equals(qname)) {
				return DESCENDANT_OR_SELF; 
			}
			if ("following".equals(qname)) {
				return FOLLOWING; 
			}
			if ("following-sibling".equals(qname)) {
				return FOLLOWING_SIBLING; 
			}
			if ("namespace".equals(qname)) {
				return NAMESPACE; 
			}
			if ("parent".equals(qname)) {
				return PARENT; 
			}
			if ("preceding".equals(qname)) {
				return PRECEDING; 
			}
			if ("preceding-sibling".equals(qname)) {
				return PRECEDING_SIBLING; 
			}
			if ("self".equals(qname)) {
				return SELF; 
			}
			return ERROR;
		} 

		
		// QNAME when a prefix colon was consumed, otherwise NCNAME.
		if (secondnc != -1) {
		    return QNAME;
		}
        return NCNAME;
	}

	/**
	 * [26]  	NCName	  ::=  	(Letter | '_') (NCNameChar)*
	 */
	private short scanNCName() {
	    // At the end of the text nothing is consumed and NCNAME is returned rather than ERROR, so
	    // a name cut off right after a prefix colon does not turn into an error.
	    if (peekChar() == 0xFFFF) {
	        return NCNAME;
	    }

	    char c = popChar();
		// The first character must be a letter or '_'; it is consumed even when it fails, and the
		// token is then ERROR.
		if (c == '_' || XMLUtils.isLetter(c)) {
		    while (true) {
		        c = peekChar();
				if (XMLUtils.isNCNameChar(c)) {
				    popChar();					
				}
				else {
					break;
				}
			} 
	    	return NCNAME;
		}
		else {
		    return ERROR;
		}
	}
}
