package com.novell.xforms.events;

import com.novell.xforms.actions.Action;
import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.Namespaces;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * The Listener class implements the XML Events listener element
 * for XForms.
 *
 */
public class Listener
implements EventListener
{

  Element
    listenerElement;

  String
    event,
    handler;

  Node
    observer,
    target;

  boolean
    capture = false,
    propagateStop = false,
    perform = true;
  
  /**
   * Create the Listener object for the given listener element and
   * register it on its observer.
   *
   * @param p XFormsProcessor
   * @param element Element
   */
  public Listener(XFormsProcessor p, Element element)
  { 
    
    listenerElement = element;
    
    event = element.getAttribute("event");
    
    // Without an event there is nothing to listen for.
    if (event == null || "".equals(event))
      return;

    // An attribute that is absent is read as an empty string, which the checks below treat as
    // unset.
    String ta = element.getAttribute("target");
    String ha = element.getAttribute("handler");
    String ob = element.getAttribute("observer");
    String ph = element.getAttribute("phase");
    String pr = element.getAttribute("propagate");
    String de = element.getAttribute("defaultAction");

    // if observer is empty the parent element is the observer
    // it would be better to remove the listener when the parent no 
    // longer exists, but we assume outside control of the DOM, so that 
    // might not always be true.
    if ("".equals(ob))
      observer = element.getParentNode();
    else
      observer = p.getElementByID(ob);

    // Error if the observer cannot be found
    if (observer == null)
    {
      // EXCEPTION uses XFormsEventDescriptor, so the message can travel as context information. No
      // listener is registered in this case.
      EventTable.dispatchEvent(
        EventConstants.EXCEPTION, 
        p.getDefaultModel().getDeclarationElement(),
        "The listener element " + 
          DomUtil.nodeToString(element) +
        " has an observer attribute which cannot be found"
      );
      return;
    }
    
    // if there is no target then any target is accepted;
    // if there is a target only events for it are handled.
    if (!"".equals(ta))
    {
      // If the target cannot be resolved, an exception is dispatched but registration still goes
      // ahead with target null. The listener then accepts events from every target.
      target = p.getElementByID(ta);
      if (target == null)
      {
        EventTable.dispatchEvent(
          EventConstants.EXCEPTION, 
          p.getDefaultModel().getDeclarationElement(),
          "The listener element " + 
            DomUtil.nodeToString(element) +
          " has an target attribute which cannot be found"
        );
      }
    }
    
    // the phase attribute controls capture
    if (!"".equals(ph))
    {
      // Any phase value other than "capture" means the bubbling phase.
      capture = "capture".equals(ph);
    }

    // control the propagation
    if (!"".equals(pr))
    {
      // Only "stop" halts propagation. Any other non-empty value lets the event propagate.
      propagateStop = "stop".equals(pr);
    }
    
    // control the default behavior
    if (!"".equals(de))
    {
      // Any non-empty value other than "perform" cancels the default action.
      perform = "perform".equals(de);
    }
    
    // store the handler id to be checked at run time
    if (!"".equals(ha))
    {
      // Only same-document references are supported. For example, "#h1" resolves to the element
      // whose id is "h1". Errors found here are reported, but the listener is still registered.
      handler = ha.trim();
      // if it is not an idref then we probably do not know how to handle it
      if (!handler.startsWith("#"))
      {
        EventTable.dispatchEvent(
          EventConstants.EXCEPTION, 
          p.getDefaultModel().getDeclarationElement(),
          "The listener element " + 
            DomUtil.nodeToString(element) +
          " has an handler attribute which uses an unknown scheme"
        );
      }
      else
      {
        Node n = p.getElementByID(handler.substring(1));
        if (n == null)
        {
          EventTable.dispatchEvent(
            EventConstants.EXCEPTION, 
            p.getDefaultModel().getDeclarationElement(),
            "The listener element " + 
              DomUtil.nodeToString(element) +
            " has an handler attribute which cannot be found"
          );
        }
        else if (!ActionFactory.hasAction(n, n.getNamespaceURI(), n.getLocalName()))
        {
          EventTable.dispatchEvent(
            EventConstants.EXCEPTION, 
            p.getDefaultModel().getDeclarationElement(),
            "The listener element " + 
              DomUtil.nodeToString(element) +
            " has an handler attribute which points to " + 
              DomUtil.nodeToString(n) + 
            " but that is not an event handler"
          );
        }
      }
    }

    ((EventTarget)observer).addEventListener(event, this, capture);

  }
  
  /**
   * handle the events for this listener.  If it is contingent on 
   * the target then discard it if it is not for this component's 
   * target.
   *
   * @param evt Event
   */
  public void handleEvent(Event evt)
  {
    // The target is matched by object identity.
    if (target == null || target == evt.getTarget())
    {
      // Propagation and default-action settings apply even when there is no handler, and they
      // apply before the handler runs.
      if (propagateStop)
        evt.stopPropagation();
      if (!perform)
        evt.preventDefault();
      if (handler != null && handler.startsWith("#"))
      {
        // if there is a handler attribute, it is checked at initialization time
        // to ensure that it is an element and that is has an action statement.
        // the following code finds that element again and invokes that action.
        String id = handler.substring(1);
        // The processor is found from the observer (the current target), not from the original
        // event target.
        XFormsProcessor processor = XPathHelper.getProcessor((Node)evt.getCurrentTarget());
        if (processor == null)
          return;
        // The id is resolved again on every event. A handler that has since disappeared is skipped
        // silently.
        Element e = processor.getElementByID(id);
        if (e == null)
          return;

        // prepare for finding the correct actions
        UI ui = processor.getUI();
        UIComponent uic = null;
        Model
          m,
          model = processor.getModelWithID(e.hasAttribute("model")?
                                           e.getAttribute("model"):
                                           null
        );

        // find the binding of the handler element if there is one.
        // It assumes that there is an inline binding.  We would have
        // to compute pairs of namespace and href in order to resolve
        // which context modifies a reference.  Thus we use this best
        // attempt at determining the context by walking up to the
        // nearest UI component of the same model.
        for (Node decl = e; decl.getNodeType() == Node.ELEMENT_NODE && uic == null; decl = decl.getParentNode())
        {
          // The walk stops at the first ancestor that is not an element. A component bound to a
          // different model is skipped and the search continues upward.
          uic = ui.getComponentByDeclaration((Element)decl);
          if (uic != null)
          {
            m = uic.getModel();
            if(model != m)
              uic = null;
          }
        };
        
        Action a = null;
        if (uic != null)
        {
          a = ActionFactory.buildAction(uic.getBinding(), e, null);
        }
        else
        {
          // When there is neither a matching component nor a root binding, the handler does not
          // run.
          if (model != null && model.getRootBinding() != null)
            a = ActionFactory.buildAction(model.getRootBinding(), e, null);
        }
        if (a != null)
        {
          // run the handler action for this event
          a.handleEvent(evt);
        }
      }
    }

  }
  
  // External methods dealing with registering all local listener elements 
  // with the DOM.
  
  /**
   * This is how the model registers all of its known listener elements with
   * actual listener objects on the DOM.
   * It can be expected that this will only happen once on the initial
   * bootup of a model.
   * 
   * @param processor XFormsProcessor
   */  
  public static void registrate(XFormsProcessor processor)
  {
    // The processor's document must implement DocumentTraversal.
    DocumentTraversal traversal = (DocumentTraversal)processor.getDocument();
    // Only elements in the XML Events namespace pass the filter. Entity references are expanded.
    NodeIterator i = traversal.createNodeIterator(
      (Node)traversal,
      NodeFilter.SHOW_ELEMENT,
      Namespaces.XMLEVENT_NODEFILTER,
      true
    );
    Node n;
    while ((n = i.nextNode()) != null)
    {
      if ("listener".equals(n.getLocalName()))
      {
        // The constructor registers itself on the observer, and that registration is the only
        // thing that keeps the object alive.
        new Listener(processor, (Element)n);
      }
    }
    // Detaching releases the iterator's hold on the document.
    i.detach();
  }
}
