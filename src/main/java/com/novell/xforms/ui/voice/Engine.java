/*
 * Voice output whose speak method accepts text and does nothing.
 */
package com.novell.xforms.ui.voice;

public class Engine {

	public void speak(String input) {
	}
	
}
