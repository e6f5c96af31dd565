/*
 * Short codes for each token kind that Scanner returns and records in its state and last fields.
 * Most codes are small and almost consecutive, while ERROR and EOF sit far outside that range.
 */
package com.novell.xpath;

public interface Tokens {
    final short LPARAN = 0;
    final short RPARAN = 1;
    final short LBRACK = 2;
    final short RBRACK = 3;
    final short AT = 4;
    final short COMMA = 5;
    final short COLONCOLON = 6;
    /**
     * Returned for any character sequence the scanner cannot match, such as a lone "!" or an
     * unterminated literal.
     */
    final short ERROR = 200;
    final short DOT = 7;
    final short DOTDOT = 8;
    final short SLASH = 9;
    final short SLASHSLASH = 10;
    final short UNION = 11;
    final short PLUS = 12;
    final short MINUS = 13;
    final short EQUAL = 14;
    final short NOTEQUAL = 15;
    final short LEQUAL = 16;
    final short LESS = 17;
    final short GEQUAL = 18;
    final short GREATER = 19;
    /**
     * Chosen over STAR when the previous token is an operand rather than an operator or opening
     * token.
     */
    final short MULTIPLYOPERATOR = 20;
    /**
     * Returned to the caller but never kept as the previous token.
     */
    final short WHITESPACE = 21;
    final short NUMBER = 22;
    final short LITERAL = 23;
    final short AND = 24;
    final short OR = 25;
    final short MOD = 26;
    final short DIV = 27;
    final short NODE = 28;
    final short PI = 29;
    final short TEXT = 30;
    final short COMMENT = 31;
    final short FUNCTIONNAME = 32;
    final short NCNAME = 33;
    final short QNAME = 34;
    final short VARIABLE = 35;
    final short STAR = 36;
    final short ANCESTOR = 37;
    final short ANCESTOR_OR_SELF = 38;
    final short ATTRIBUTE = 39;
    final short CHILD = 40;
    final short DESCENDANT = 41;
    final short DESCENDANT_OR_SELF = 42;
    final short FOLLOWING = 44;
    final short FOLLOWING_SIBLING = 45;
    final short NAMESPACE = 46;
    final short PARENT = 47;
    final short PRECEDING = 48;
    final short PRECEDING_SIBLING = 49;
    final short SELF = 50;
    /**
     * Once this is the state, hasMoreTokens returns false and getImage gives "<EOF>".
     */
    final short EOF = 900;
}
