/*
 * Tracks, per pseudoclass name, whether an element has that pseudoclass and whether it is
 * currently on, in two maps keyed by the name. Setting a state for a pseudoclass registered
 * through setHas raises a change flag, which changeSinceLastCall reads and clears.
 */
package com.novell.xforms.ui.css;

import java.util.HashMap;
import java.util.Map;

public class CSSElementState {
	
	protected Map hasMap = new HashMap();
	protected Map stateMap = new HashMap();
	
	protected boolean cslc; //change since last call
	
	public void addElementState(int state) {
	}

	public void removeElemetState(int state) {
	}
	
	public void setHas(String pseudoclass, Boolean exists) {
		hasMap.put(pseudoclass, exists);
	}
	
	protected void setState(String pseudoclass, Boolean state) {
		// Only pseudoclasses with a key in hasMap, even one mapped to false, count as a change;
		// others are stored without raising the flag.
		if(hasMap.containsKey(pseudoclass)) {
			cslc = true; //changed
		}
		this.stateMap.put(pseudoclass, state);
	}
	
  public void setState(String pseudoclass, boolean state, int elementState) {
  	boolean bstate = false;
  	if(state) {
  		bstate = true;
  	}
  	this.setState(pseudoclass, Boolean.valueOf(bstate));
  }
  
  /**
   * A missing key and a stored false both give false.
   */
  public boolean getState(String pseudoclass) {
  	Object o = stateMap.get(pseudoclass);
  	boolean ret = false;
  	if(o!=null) {
  		Boolean b = (Boolean)o;
  		if(b.booleanValue()) {
  			ret = true;
  		}
  	}
  	return ret;
  }
  
  public boolean getHas(String pseudoclass) {
  	Object o = hasMap.get(pseudoclass);
  	boolean ret = false;
  	if(o!=null) {
  		Boolean b = (Boolean)o;
  		if(b.booleanValue()) {
  			ret = true;
  		}
  	}
  	return ret;
  }
  
  public Map getHasMap() {
  	return hasMap;
  }
  
  public boolean changeSinceLastCall() {
  	//return the change flag and reset it
  	boolean ret = cslc;
  	cslc = false;
  	return ret;
  }
}
