package com.novell.xpath.axis;

/**
 * ReverseAxesComparator, this comparator used to sort node for the backward axes.
 */
class ReverseAxesComparator extends ForwardAxesComparator {
	
	public ReverseAxesComparator() {	
	}

	public int compare(Object o1, Object o2) {
		// Negation keeps 0 at 0, so equal nodes still collapse in the set.
		return -super.compare(o1, o2); 
	}
	
}
