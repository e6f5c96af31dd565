package com.novell.xforms.controls.format;

/**
 * String helpers of the format classes.
 */
public class StringMisc {

    private StringMisc() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(String s) {
        return Misc.emptyString(s);
    }
}
