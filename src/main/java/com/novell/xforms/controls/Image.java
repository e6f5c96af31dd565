/*
 * Image control with component type 20 whose setValue ignores any value.
 */
package com.novell.xforms.controls;

/**
* The image control.
*/ 

public class Image extends Control {
	
	public Image() {
		componentType = 20;
	}

  public void setValue(String val) {
  }
}
