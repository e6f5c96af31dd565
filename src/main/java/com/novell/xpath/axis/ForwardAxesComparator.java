package com.novell.xpath.axis;

import com.novell.xforms.common.DomUtil;

import java.util.Comparator;

import org.w3c.dom.Node;

/**
 * ForwardAxesComparator, this comparator used to sort node for the forward axes.
 * 
 */
class ForwardAxesComparator implements Comparator {
	
	public ForwardAxesComparator() {
	}

	public int compare(Object o1, Object o2) {
		short ret = DomUtil.compareDocumentPosition((Node)o1, (Node)o2);
		if (ret == 0)
			return 0;
		// Only bit 0x20 of the position result decides: when set, o1 sorts after o2; any other
		// non-zero value puts o1 before o2.
		if ((ret & 0x20)!=0)
			return 1;
		else
			return -1;
	}
	
}
