package com.novell.xforms.ui;

/**
 * Superclass for all ui events
 */

public interface UIEvent
{
}
