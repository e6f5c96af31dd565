/*
 * Values that UserDataHelper.setObject links back to their node.
 */
package com.novell.xforms.common;

import org.w3c.dom.Node;

public interface UserDataObject {

  public Node getNode();
  
  public void setNode( Node node );
  
  public boolean hasChildren();
  
  

}
