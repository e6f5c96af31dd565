package com.novell.xforms.ui.components;

import java.awt.font.TextLayout;

/**
 * Class to flesh out the n-tree of controls.
 * 
 */
public class BoxText extends BoxComponent {
	
	//store a text layout object
	TextLayout tl = null;
	
}
