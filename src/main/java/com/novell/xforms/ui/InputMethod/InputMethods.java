/*
 * Keeps a static, ordered registry of input methods, which the static initializer seeds with the
 * file browse handler under type "*" and name "Browse...". The getInputMethods overloads filter
 * the registry by media type. The array version repeats the filter for each type, so a method that
 * matches several types is listed once per match. A null array yields only the first registered
 * entry.
 */
package com.novell.xforms.ui.InputMethod;

import java.util.ArrayList;
import java.util.List;

// stores the list of available input methods

public class InputMethods
{
    protected static List inputmethods = new ArrayList();

    // FileBrowseHandler is registered by default

    static 
    {
	// Runs before any other static call, so this entry is always at index 0.
	registerInputMethod ("*", "Browse...", InputMethods.fileBrowseHandlerClass == null ? (fileBrowseHandlerClass = classForName("com.novell.xforms.ui.InputMethod.FileBrowseHandler")) : InputMethods.fileBrowseHandlerClass);
    }

    public static List getInputMethods (String mediatype)
    {
	List ims = new ArrayList();

	for (int i = 0; i < inputmethods.size(); i++)
	{
	    InputMethod im = (InputMethod)inputmethods.get(i);

	    if (im.handlesType (mediatype))
		ims.add (im);
	}

	return ims;
    }

    public static List getInputMethods (String[] mediatypes)
    {
	List ims = new ArrayList();

	if (mediatypes != null)
	{
	    for (int j = 0; j < mediatypes.length; j++)
	    {
		String mediatype = mediatypes[j];

		for (int i = 0; i < inputmethods.size(); i++)
		{
		    InputMethod im = (InputMethod)inputmethods.get(i);

		    if (im.handlesType (mediatype))
			ims.add (im);
		}
	    }
	}
	else
	{
	    // Index 0 is the default "Browse..." entry added by the static initializer.
	    ims.add (inputmethods.get(0));
	}

	return ims;
    }

    public static void registerInputMethod (String mt, String name, Class handler)
    {
	// Entries are appended in call order, and duplicates are kept.
	inputmethods.add (new InputMethod (mt, name, handler));
    }
    static java.lang.Class fileBrowseHandlerClass ;
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
