/*
 * Holds one registered input method: its media type, display name and handler class. getHandler
 * makes a new handler from that class's no-argument constructor on each call, giving null if this
 * or the cast fails.
 */
package com.novell.xforms.ui.InputMethod;

// stores information about a supported input method

public class InputMethod
{
    protected String mediatype = null, name = null;
    protected Class handler = null;

    public InputMethod (String mt, String n, Class h)
    {
	mediatype = mt;
	name = n;
	handler = h;
    }

    public boolean handlesType (String mediatype)
    {
	// The argument is ignored, so every type is accepted.
	return true;
    }

    public String getMediaType()
    {
	return mediatype;
    }

    public String getName()
    {
	return name;
    }

    public InputMethodHandler getHandler()
    {
	try
	{
	    InputMethodHandler im = (InputMethodHandler)handler.newInstance();
	    return im;
	}
	catch (Exception e)
	{
	    return null;
	}
    }
}
