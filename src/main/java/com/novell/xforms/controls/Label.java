/*
 * Label whose text comes from one of three sources. With binding attributes it comes from the
 * bound node. With link attributes it is content fetched from the src location. Otherwise it is
 * the inline text, whose holder is created in bind only when there are no binding attributes.
 * valueChanged forwards the changed index to listeners in a ValueChangedEvent.
 */
package com.novell.xforms.controls;

import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.ui.ValueChangedEvent;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
* Label of a control or container.
*/
public class Label extends Control {
  // Inline text used as the label when it has no binding attributes
  UIInline uiInline = null;

	public Label() {
		componentType = 19;
	}

  public void bind() {
    super.bind();
    if(!hasBindAttributes()) {
      uiInline = new UIInline(this);
      uiInline.initialize(xformsProcessor);
    }
  }

  public void valueChanged(Binding source, int index) {
    ValueChangedEvent vce = new ValueChangedEvent();
    vce.setIndex(index);
    notifyValueChanged(vce);
  }

  public String getFormattedValue(Locale locale) {
    String value = null;
    // Only bound labels get locale formatting; linked and inline labels return their raw text.
    if(hasBindAttributes())
      value = super.getFormattedValue(locale);
    else
      value = getValue();
    return value;
  }

  public String getValue() {
    String value = null;
    if(hasBindAttributes())
      value = super.getValue();
    else if(hasLinkAttributes()) {
      // if there is link attributes, then value will be 
      // retrieved from src attribute
      StringBuffer buf = new StringBuffer();
      
      // The linked content is fetched with GET and its lines are joined without separators, so the
      // lines "a" and "b" become "ab".
      try {
        getAttributeValue("src");
		
  		Locator locator = LocatorFactory.getLocator(getDeclarationElement(),
  		    getSrc(), getXFormsProcessor().getBaseLocator());
        locator.setMethod("GET");
		  
        InputStream is = null;
        InputStreamReader sr = null;
        BufferedReader r = null;
        try {
        is = locator.getInputStream();
        sr = new InputStreamReader(is);
        
        r = new BufferedReader(sr);
        String s; 
      			
        while((s = r.readLine()) != null)
          buf.append(s);
        
        } finally {
          try {
            if(is != null)
              is.close();
            if(sr != null)
              sr.close();
            if(r != null)
              r.close();
          } finally {
            // The locator is closed in an inner finally, so it is released even if closing a
            // stream throws.
            locator.close();
          }
        }
        
      } catch(Exception ex) {
        // Any failure while locating or reading dispatches xforms-link-error on the model's
        // declaration element, and the label value is null.
        EventTable.dispatchEvent("xforms-link-error", getModel()
            .getDeclarationElement(), ex);

        return null;
      }
      
      value = buf.toString();
 
    }
    else {
      // No binding or link attributes: use the inline text
      value = uiInline.getText();
    }
    return value;
  }
  
  public UIInline getUiInline() {
    return uiInline;
  }
}
