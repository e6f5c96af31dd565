package com.novell.xforms.controls.format;

/**
 * Small helpers shared by the format classes.
 */
public class Misc {

    public static final Integer ONE = Integer.valueOf(1);
    public static final Integer ZERO = Integer.valueOf(0);

    private Misc() {
    }

    public static Integer getInteger(int i) {
        return Integer.valueOf(i);
    }

    public static Boolean getBoolean(boolean b) {
        return b ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Two nulls are equal; a null never equals a value.
     */
    public static boolean equals(Object o1, Object o2) {
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean emptyString(String s) {
        return s == null || s.length() == 0;
    }
}
