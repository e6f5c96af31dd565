package com.novell.xforms.controls.format;

import java.text.Format;

/**
 * Linear cache of format specifications and the Format built for each. It grows without bound, and
 * every returned Format is shared by all callers asking for the same specification.
 */
class AgFormatHelper {
	/**
	 * FORMAT_INITIAL_SIZE is set to a "reasonable" starting size for the array
	 * holding the different formats. It automatically grows.
	 */
	private static final int FORMAT_INCREMENTS = 10;

	private static final int FORMAT_INITIAL_SIZE = 10;

	private volatile AgFormatStructBase[] m_knownFormats;

	private volatile int m_known;

	AgFormatHelper() {
		m_knownFormats = new AgFormatStructBase[FORMAT_INITIAL_SIZE];
		m_known = 0;
	}

	AgFormatHelper(int initialSize) {
		m_knownFormats = new AgFormatStructBase[initialSize];
		m_known = 0;
	}

	private Format search(AgFormatStructBase formatStruct) {
		// search for a match
		for (int idx = 0; idx < m_known; idx++)// iterate
		{
			// compare the format specifications
			if (formatStruct.equals(m_knownFormats[idx])) {
				// if it matches then return its format object.
				return m_knownFormats[idx].getFormat();
			}
		}

		return null; // nothing found
	}

	/**
	 * The lookupAndCreate calls createFormatApplyPattern if we don't find the
	 * format in the cache of already made format objects. It calls
	 * equals(AgFormatStructBase) to compare with the contents.
	 */
	Format lookupAndCreate(AgFormatStructBase formatStruct) {
		Format f = search(formatStruct);
		if (null != f)
			return f;

		// It couldn't be found with unsynchronized code, so let's try again
		// synchronously
		synchronized (this) {
			// OK, really do the lookup, in synchronized code.
			f = search(formatStruct);
			if (null != f)
				return f;// found it

			// Create the format
			f = formatStruct.createFormatApplyPattern();
			// and add to the array
			if (m_known >= m_knownFormats.length) {
				// make a bigger array and copy the elements
				int newsz = m_knownFormats.length + FORMAT_INCREMENTS;
				AgFormatStructBase[] newF = new AgFormatStructBase[newsz];
				System.arraycopy(m_knownFormats, 0, newF, 0, m_known);
				m_knownFormats = newF;
			}
			// OK, now store the new entry
			m_knownFormats[m_known] = formatStruct;
			m_known++;
			return f;
		}

	}

}
