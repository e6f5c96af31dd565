/*
 * Defines one-character codes for datatypes, so a type can travel as a char and, widened to int,
 * serve as a switch label, as in AgParse.
 */
package com.novell.xforms.controls.format;

// single-character datatype codes

public class DatatypeCodes
{
    public static final char TYPE_BOOLEAN = 'b'; // didn't use 'T' - conflict with TYPE_TIMESTAMP
    public static final char TYPE_CHAR = 'c';
    public static final char TYPE_BYTE = 'B';
    public static final char TYPE_SHORT = 's';
    public static final char TYPE_INT = 'i';
    public static final char TYPE_LONG = 'l';
    public static final char TYPE_FLOAT = 'f';
    public static final char TYPE_DOUBLE = 'd';
    public static final char TYPE_BYTEARRAY='y';
    public static final char TYPE_BLOB = 'z';
    public static final char TYPE_CLOB = 'Z';
    public static final char TYPE_STRING = 'S';
    public static final char TYPE_DATE = 'D';
    public static final char TYPE_TIME = 't';
    public static final char TYPE_TIMESTAMP = 'T';
    public static final char TYPE_UUID = 'U';
    /**
     * TYPE_BIGDECIMAL and TYPE_NUMERIC share 'N', so a switch cannot list both, and code that
     * receives 'N' cannot tell them apart.
     */
    public static final char TYPE_BIGDECIMAL = 'N'; // ANSI "NUMERIC"
    public static final char TYPE_LINK = 'L'; // link to another table
    public static final char TYPE_OTHER = 'X'; // don't care about type of data
    public static final char TYPE_NONE = 'o'; // don't care about cell type
    public static final char TYPE_END_OF_ROWS = 'E';
    /**
     * This code differs from TYPE_END_OF_ROWS only in case, so comparisons must be case-sensitive.
     */
    public static final char TYPE_SERVER_EXCEPTION = 'e';
    /**
     * Color and font use digit characters, which sit apart from the letter codes above.
     */
    public static final char TYPE_COLOR = '0';
    public static final char TYPE_FONT = '1';
    public static final char TYPE_NUMERIC = 'N';
}
