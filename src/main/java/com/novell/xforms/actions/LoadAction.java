/*
 * Loads a resource named either by the resource attribute or by the text of a bound instance node.
 * invoke picks the URI, and the show attribute decides whether the processor replaces the current
 * form, opens it in a new window, or reads it into the model's instance document. Failures there
 * become xforms-link-error events. checkValidity requires resource or a binding and checks the
 * binding's XPath.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Model;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadAction extends Action
{
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    Model model = getModel();
    
    String link = getProperty("resource");
    // bind takes precedence; ref is read only when bind is absent.
    String ref = getProperty("bind");

    if (ref == null)
      ref = getProperty("ref");
    
    // Runs only when at least one of resource and the binding is missing. When both are present
    // nothing is loaded; when both are missing, uri stays null.
    if(link == null || ref == null)
    {
      String uri=null;
      
      if(ref != null)
      {
        NodeList nl = getSingleNodes();
        
        if(nl.getLength() <= 0) // There must be a single node
          return;
        
        // The URI is the text content of the first bound node.
        uri = DomUtil.getText(nl.item(0));
      }
      else
        uri = link;
  
      // show defaults to "replace"; a value other than the three below loads nothing.
      String show = getProperty("show", "replace");
      
      try
      {
        if("replace".equals(show)) // Replace the current window
        {
          getProcessor().process(uri);
        }
        else if("new".equals(show))
        {
          getProcessor().processInNewWindow(uri);
        }
        else if("none".equals(show))
        {
          // With "none", the resource is fetched through a locator resolved against the
          // processor's base locator and loaded at the current instance's document element.
          model.loadInstanceDocument(model.getInstanceDocument().getDocumentElement(),
                                     LocatorFactory.getLocator(getDeclarationElement(), uri,
                                                               getProcessor().getBaseLocator()).getInputStream());
        }
      }
      catch(XFormsException xf)
      {
        EventTable.dispatchEvent("xforms-link-error", getModel().getDeclarationElement(), xf);
      }
      catch(LocatorFactory.UnknownSchemeException us)
      {
        EventTable.dispatchEvent("xforms-link-error", getModel().getDeclarationElement(), us);
      }
    }
  }

  protected void checkValidity()
  {
    String ref = getProperty("bind");

    if (ref == null)
      ref = getProperty("ref");
    
    String resource = getProperty("resource");
    
    if (ref == null && resource == null)
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "" + DomUtil.nodeToString(getDeclarationElement()) +
                               " either attribute 'resource' or 'ref' should be present");

    // ref holds the bind value when bind is set, so whichever attribute was read is the one
    // checked as XPath.
    if(ref != null)
    {
      String msg = XPathHelper.checkXPath(getDeclarationElement(), ref);
      
      if(msg != null)
        EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
                                 "" + DomUtil.nodeToString(getDeclarationElement()) + 
                                 " attribute 'ref' have XPath errors\n" + msg);
    }
  }
}
