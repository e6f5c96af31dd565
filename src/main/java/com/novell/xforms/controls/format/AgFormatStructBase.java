package com.novell.xforms.controls.format;

import java.text.Format;

/**
 * This is the AgFormatStructBase class. It is used to cache format objects
 * for performance reasons.
 */
abstract class AgFormatStructBase {
    /**
     * Null until createFormatApplyPattern runs. Subclasses must assign it there, because cache
     * hits return getFormat().
     */
    protected Format m_format = null;

    Format getFormat() {
        return m_format;
    }

    // contains the real work
    abstract Format createFormatApplyPattern();
    /**
     * An overload, not Object.equals. Implementations cast the argument to their own type.
     */
    abstract boolean equals(AgFormatStructBase formatStruct);
}
