/*
 * Holds the locale, pattern, style and zone that describe a time format. It builds the matching
 * DateFormat on request and compares two such descriptions field by field.
 */
package com.novell.xforms.controls.format;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

class AgTimeStruct extends AgFormatStructBase
{
    private Locale m_locale;
    private String m_pattern;
    private int m_style;
    private String m_zone;

    // constructor
   AgTimeStruct(
            Locale locale,
            String pattern,
            int style,
            String zone)
    {
        m_locale = locale;
        m_pattern = pattern;
        m_style = style;
        m_zone = zone;
    }


    /**
     * Starts from the locale's time instance at m_style, replaces its pattern when one is set and
     * the instance is a SimpleDateFormat, then applies the zone. The result is kept in the
     * inherited m_format.
     */
    Format createFormatApplyPattern()
    {
        m_format = DateFormat.getTimeInstance(m_style, m_locale);
        if (m_pattern != null && m_format instanceof SimpleDateFormat)
        {
            ((SimpleDateFormat)m_format).applyPattern(m_pattern);
        }

        AgFormat.setTimeZone((DateFormat)m_format, m_zone);
        return m_format;
    }

    // equals(x, y) ==> x.item1 == y.item1 && x.item2 == y.item2
    boolean equals(AgFormatStructBase formatStruct )
    {

        boolean equal = false;
        // The cast requires the other struct to be an AgTimeStruct, and this object's locale and
        // zone are dereferenced, so they must be set. Only the pattern is compared with null
        // allowed.
        AgTimeStruct otherFormat = (AgTimeStruct)formatStruct;
        equal = m_style == otherFormat.m_style &&
                m_locale.equals(otherFormat.m_locale) &&
                m_zone.equals(otherFormat.m_zone);

        if (!equal)
            return false;

        if (null == m_pattern)
            return null == otherFormat.m_pattern;

        return m_pattern.equals(otherFormat.m_pattern);
    }
}
