/*
 * Describes one cached date/time format by locale, pattern, date style, time style and zone.
 * AgFormatHelper matches instances through equals and, on a miss, calls createFormatApplyPattern
 * once, so m_format is filled before getFormat serves it.
 */
package com.novell.xforms.controls.format;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

class AgDateTimeStruct extends AgFormatStructBase {
	private Locale m_locale;
	private String m_pattern;
	private int m_style1;
	private int m_style2;
	private String m_zone;

	// contructor
	AgDateTimeStruct(Locale locale, String pattern, int style1,
			int style2, String zone) {
		m_locale = locale;
		m_pattern = pattern;
		m_style1 = style1;
		m_style2 = style2;
		m_zone = zone;
	}

	Format createFormatApplyPattern() {
		// Only the date style is checked for SHORT4; AgFormat.getFormat already turns a SHORT4 or
		// -1 time style into SHORT, so m_style2 reaches getDateTimeInstance as given.
		if (AgFormat.SHORT4 == m_style1) {
			m_format = DateFormat.getDateTimeInstance(AgFormat.SHORT, m_style2, m_locale);
			AgFormat.make4DigitYear((DateFormat) m_format);
		} else {	
			m_format = DateFormat.getDateTimeInstance(m_style1, m_style2, m_locale);
		}

		// A non-null pattern overrides both styles and the four-digit widening.
		if (m_pattern != null && m_format instanceof SimpleDateFormat) {
			((SimpleDateFormat)m_format).applyPattern(m_pattern);
		}

		AgFormat.setTimeZone((DateFormat)m_format, m_zone);

		return m_format;
	}

	boolean equals(AgFormatStructBase formatStruct) {
		AgDateTimeStruct otherFormat = (AgDateTimeStruct) formatStruct;
		boolean equal = m_style1 == otherFormat.m_style1
				&& m_style2 == otherFormat.m_style2
				&& m_locale.equals(otherFormat.m_locale)
				&& m_zone.equals(otherFormat.m_zone);

		if (!equal)
			return equal;

		// A null pattern equals only another null pattern.
		if (null == m_pattern)
			return (null == otherFormat.m_pattern);
		else
			return m_pattern.equals(otherFormat.m_pattern);
	}
}
