/*
 * Inserts a copy of a prototype node into the instance data. init deep-clones the last node of the
 * bound nodeset once and keeps it in nodeToClone. Each invoke imports a fresh copy of that
 * prototype and places it beside the node chosen by 'at' and 'position', under the parent of an
 * empty nodeset, or under the closest context node. It then raises all four model flags and
 * dispatches xforms-insert. checkValidity gathers every attribute problem into one
 * xforms-exception message.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.model.Model;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InsertAction extends Action {
  /**
   * The prototype is taken at init, so later inserts copy the last node as it was then, even after
   * the nodeset has changed. It is null when cloning failed.
   */
  Node nodeToClone;

  public InsertAction() {
  }

  public void init(Binding parentBinding, Node actionNode) {
    super.init(parentBinding, actionNode);

    try {
      NodeList nodes = getNodesetNodes();
      // For an empty nodeset item(-1) returns null, so the cloneNode call throws. The catch below
      // reports the failure, and nodeToClone stays null.
      nodeToClone = nodes.item(nodes.getLength() - 1);
      nodeToClone = nodeToClone.cloneNode(true);
    } catch (Throwable e) {
      EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
                               "Unable to create clone of the prototypical element " +
                               DomUtil.nodeToString(getDeclarationElement()));
    }
  }

  public void invoke(Node invocationNode) throws XFormsException {
    // Get the Model
    Model model = getModel();

    Element modelDeclElem = model.getDeclarationElement();
    Document instanceDoc = model.getInstanceDocument();

    // <insert> element attributes
    String at = getProperty("at");
    String position = getProperty("position");

    Node parentNodeOfInsertedNode;

    if (getContextNode() != null) {
      NodeList nl = getNodesetNodes();
      //
      // the index at which the node should be inserted
      // at is 1 based
      // nl is zero based
      //
      double dIndex = XPathHelper.evalNumber(getDeclarationElement(), nl, 0, at);
      // Worked examples: at="2" gives dIndex 2.0 and index 1. at="0" gives -1, which is clamped to
      // 0 below. A NaN result rounds to 0, giving -1, and is forced to the last node below.
      int index = (int)Math.round(dIndex) - 1;

      if (nl.getLength() == 0) { // the nodeset is empty
        // determine the parent element
        String refToParent = getNodesetRef();
        // Drops the last location step to reach the parent: "items/item" becomes "items", while a
        // single step such as "item" becomes ".", the context node itself.
        int slashIndex = refToParent.lastIndexOf('/');
        refToParent = (slashIndex == -1) ? "." :
                      refToParent.substring(0, slashIndex);

          NodeList parentEleList = XPathHelper.evalNodeList(getDeclarationElement(),
                                                            getContextNode(),
                                                            refToParent);

          if (parentEleList.getLength() == 0 || nodeToClone == null) // no parent element return
            return;
          else {
            parentNodeOfInsertedNode = parentEleList.item(0);
            Document document = DomUtil.getDocument(parentNodeOfInsertedNode);
            // importNode makes a new deep copy owned by the parent's document, so the prototype
            // itself is never inserted and can be reused on every invoke. Only the first parent
            // match receives the copy.
            parentNodeOfInsertedNode.appendChild(document.importNode(nodeToClone, true));
          }
      }
      else { // there are some elements in the node set
        if (index < 0)
          index = 0;

        // Any index past the end falls back to the last node; for example, at="10" against three
        // nodes gives index 2.
        if (index >= nl.getLength() || Double.isNaN(dIndex))
          index = nl.getLength() - 1;

        // just a sanity check
        if (index < 0 || index >= nl.getLength())
          return;

        Node nodeAtIndex = nl.item(index);
        parentNodeOfInsertedNode = nodeAtIndex.getParentNode();

        // "before" inserts ahead of the chosen node. Any other value, "after" included, inserts
        // ahead of its next sibling element, which skips text siblings. If that sibling is null,
        // insertBefore appends at the end. The cast requires the chosen node to be an element.
        if ("before".equals(position))
          parentNodeOfInsertedNode.insertBefore(DomUtil.getDocument(parentNodeOfInsertedNode).importNode(nodeToClone, true), nodeAtIndex);
        else
          parentNodeOfInsertedNode.insertBefore(DomUtil.getDocument(parentNodeOfInsertedNode).importNode(nodeToClone, true), DomUtil.getNextSiblingElement((Element) nodeAtIndex));
      }

    } else {  // no context node: append to the closest context node
      Node closestNode = getClosestContextNode();
      closestNode.appendChild(DomUtil.getDocument(closestNode).importNode(nodeToClone, true));
      parentNodeOfInsertedNode = closestNode;
    }

    // Setting the flags for re-build, re-calculate, re-validate and refresh
    setRebuildFlag(true);
    setRecalculationFlag(true);
    setRevalidationFlag(true);
    setRefreshFlag(true);

    // dispatching "xforms-insert" event
    EventTable.dispatchEvent("xforms-insert", model.getInstanceElement(), getNodesetRef());
  }

  /**
   * Checks the attributes of the action and reports problems as an
   * xforms-exception.
   */
  protected void checkValidity() {
    String at = getProperty("at");
    String nodeset = getProperty("nodeset");
    String bind = getProperty("bind");
    String position = getProperty("position");

    // Created on the first problem, which starts the message with the element's serialized text.
    // Each later problem is appended with " and ...", so all problems arrive in one event.
    StringBuffer errMsg = null;

    if (at == null) {
      errMsg = new StringBuffer();
      errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
      errMsg.append(" requires attribute 'at'");
    }

    if (position == null) {
      if (errMsg == null) {
        errMsg = new StringBuffer();
        errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
        errMsg.append(" requires attribute 'position'");
      }
      else
        errMsg.append(" and attribute 'position'");
    }
    else if (!"before".equals(position) && !"after".equals(position)) {
      if (errMsg == null) {
        errMsg = new StringBuffer();
        errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
        errMsg.append(" attribute 'position' should be either 'before' or 'after'");
      }
      else
        errMsg.append("and attribute 'position' should be either 'before' or 'after'");
    }

    // The nodeset attribute is required, and checked as XPath, only when no bind attribute is
    // present.
    if (bind == null)
      if (nodeset == null) {
        if (errMsg == null) {
          errMsg = new StringBuffer();
          errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
          errMsg.append(" requires attribue 'nodeset'");
        }
        else
          errMsg.append(" and attribute 'nodeset'");
      }
      else {
        String errMsgFromXPath = XPathHelper.checkXPath(getDeclarationElement(),
                                                        nodeset);
        if (errMsgFromXPath != null) {
          if (errMsg == null) {
            errMsg = new StringBuffer();
            errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
            errMsg.append(" xpath expression on 'nodeset' is invalid\n");
            errMsg.append(errMsgFromXPath);
          }
          else {
            errMsg.append(" and xpath expression on 'nodeset' is invalid\n");
            errMsg.append(errMsgFromXPath);
          }
        }
      }


    // For example, missing at and position yields the element text followed by " requires
    // attribute 'at' and attribute 'position'".
    if (errMsg != null)
      EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
                               errMsg.toString());
  }
}
