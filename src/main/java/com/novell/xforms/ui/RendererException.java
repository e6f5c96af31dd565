package com.novell.xforms.ui;

import com.novell.xforms.common.XFormsException;

/**
 * Problem rendering ui.
 */
public class RendererException extends XFormsException {}
