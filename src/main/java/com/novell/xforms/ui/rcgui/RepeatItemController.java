/*
 * Declares an empty class with no fields or methods.
 */
package com.novell.xforms.ui.rcgui;

public class RepeatItemController {
}
