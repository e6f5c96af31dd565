package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Represents an XForms Upload Control.
 * This Control allows for input of file by the user.
 * The class also provides access to the mediatype attribute and to the
 * mediatype and filename child elements of the upload control.
 * Binding is restricted to single nodes of type anyURI, base64Binary
 * or hexBinary.
 */

public class Upload extends LabeledControl
{
  /**
   * Constructor for Upload Controls.
   */

  public Upload()
  {
    super();
    componentType = 21;
    bindingRequired = true;
    this.bindrestriction = true;
  }

  /**
   * Determine whether the specified simple type is allowed to be bound to
   * this control type.
   *
   * @param datatypename the simple type name
   *
   * @return true if allowed; false if not
   */
  protected boolean isAllowed(String datatypename)
  {
    // Only these three type names pass; any other name, or null, is refused.
    if ("anyURI".equals(datatypename) ||
              "base64Binary".equals(datatypename) ||
              "hexBinary".equals(datatypename))
    {
        return true;
    }
    return false;
  }

  /**
   * Returns the value of the mediatype attribute
   * of the upload Control.
   */

  public String getMediaType()
  {
    return getAttributeValue("mediatype");
  }

  /**
   * Returns the space separated entries of the mediatype attribute
   * of the upload Control, or null if the attribute is missing or empty.
   */
  public String[] getMediaTypes()
  {
    String[]    mediatypes = null;
    String      mta = getMediaType();
    if (mta != null && mta.length() > 0)
    {
      // Padding with a space adds no token, because StringTokenizer skips delimiters: "a  b" and
      // "a b " both give two entries. An attribute of only spaces yields a zero-length array, not
      // null.
      mta = mta+" ";
    }
    if (mta != null && mta.length() > 0)
    {
      StringTokenizer st = new StringTokenizer(mta," ");
      mediatypes = new String[st.countTokens()];
      int x = 0;
      while (st.hasMoreTokens())
      {
        mediatypes[x] = st.nextToken();
        x++;
      }
    }
    return mediatypes;
  }

 /**
  * Sets the contents of the mediatype child element
  * of the upload Control, if that element exists. No validation is
  * performed to see if the upload control supports changing the value of
  * the mediatype element.
  *
  * @param   mediatype the new media type value
  */
  public void setMediaType(String mediatype)
  {
    // Does nothing when there is no mediatype child. The child is wrapped in a throwaway Control.
    // Its element and parent are set before initialize, and initialize runs before setValue.
    Element mt = DomUtil.getChildElement(getDeclarationElement(), "mediatype");
    if (mt != null)
    {
      Control l = new Control();
      l.setDeclarationElement(mt);
      l.setParent(this);
      l.initialize(getXFormsProcessor());
      l.setValue(mediatype);
    }
  }
  /**
   * Sets the contents of the filename child element
   * of the upload Control, if that element exists. No validation is
   * performed to see if the upload control supports changing the value of
   * the filename element.
   *
   * @param   filename the new file name value
   */

  public void setFileName(String filename)
  {
    // Same wrapping as setMediaType, aimed at the filename child. An absent child means no change.
    Element mt = DomUtil.getChildElement(getDeclarationElement(), "filename");
    if (mt != null)
    {
      Control l = new Control();
      l.setDeclarationElement(mt);
      l.setParent(this);
      l.initialize(getXFormsProcessor());
      l.setValue(filename);
    }
  }
}
