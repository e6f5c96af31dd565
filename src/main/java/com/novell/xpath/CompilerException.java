package com.novell.xpath;

/**
 * An exception that records where a compiler error occurred.
 */
public class CompilerException extends Exception {

    /** Expression. */
    protected String expression;

    /** Offset of error. */
    protected int offset;

    /** Length of error. */
    protected int length;

    /**
     * Constructs a compiler exception with the specified detail message and
     * information about where the error occured.
     *
     * @param msg The detail message.
     * @param expression The expression.
     * @param offset The offset of error.
     * @param length The length of error.
     */
    public CompilerException(String msg, String expression, int offset, int length)
    {
        super(msg);
        this.expression = expression;
        // The offset is shifted past the message and ": " because toString prints the expression
        // after that prefix. For example, message "Bad token" (9 characters) and offset 3 gives
        // 14, which lines the carets up under the expression.
        this.offset     = offset + msg.length() + 2;
        // At least one caret is always printed, even when the length is zero or negative.
        this.length     = Math.max(1, length);

    } // <init>(String,String,int,int)

    /**
     * To generate readable exception description.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(getMessage());
        buffer.append(": ");
        // A single-line expression gets a caret marker under it. A multi-line one cannot be
        // aligned that way, so its offset, length and the substring at that range are listed
        // instead.
        int index = expression.indexOf('\n');
        if(index == -1) {
            buffer.append(expression);
            buffer.append('\n');
            for(int i = 0; i < offset; i++) {
                buffer.append(' ');
            }
            for(int i = 0; i < length; i++) {
                buffer.append('^');
            }
            buffer.append('\n');
        } else {
            // The offset given to the constructor, before the message prefix was added.
            int start = offset - getMessage().length() - 2;
            buffer.append("\nExpression: "+expression);
            buffer.append("\nOffset:     "+start);
            buffer.append("\nLength:     "+length);
            buffer.append("\nError part  "+expression.substring(start,start+length));
        }
        return buffer.toString();
    }

} // class CompilerException
