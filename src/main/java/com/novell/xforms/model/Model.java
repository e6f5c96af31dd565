/*
 * Builds and runs one XForms model from its model element. initialize collects the instance,
 * schema, extension and submission elements and registers default event handlers.
 * buildDependencyGraph then feeds the instance documents, their datatypes and the nested bind
 * elements into an MDGraph; UI code obtains Binding objects through the get*Binding methods, which
 * resolve bind ids or ref/nodeset expressions against the shared root binding. While notification
 * is on, DOM mutation events on the instance documents reach handleEvent, which reports changed
 * nodes to the graph, and doFlags runs rebuild, recalculate, revalidate and refresh in that order.
 * The root binding, the graph and the id-keyed instance document map are shared by all these
 * paths.
 */
package com.novell.xforms.model;

import com.novell.xforms.actions.Action;
import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.NCName;
import com.novell.xforms.common.Namespaces;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.schema.SchemaUtil;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xlink.XLink;
import com.novell.xforms.xpath.XPathExtensionTable;
import com.novell.xforms.xpath.XPathHelper;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

/**
 * The model represents an XForms model
 *
 */
public class Model implements EventListener {
  /**
   * First xforms schema element found among the model element's descendants in document order, or
   * null when there is none.
   */
  protected Node		m_schema;
  /**
   * Every xforms instance element under the model element, in document order; it stays null when
   * there are none, and that null is what sends getBinding and UIInitialized down the
   * implied-instance path.
   */
  protected Element[]	m_instance;
  // Instance documents keyed by instance id
  protected Map			instanceDocument = null;
  protected List		m_submissions;
  protected List		m_actions;
  protected XLink		m_linker;
  /**
   * Root binding of the model; every binding lookup below falls back to it when no parent binding
   * is given.
   */
  protected Binding		m_instance_binding;
  protected XFormsProcessor	m_processor;
  protected boolean		m_defaultModel;
  /**
   * Mirrors whether this model is registered as a mutation listener, so that setEventNotification
   * only enables or disables listeners when the state really changes.
   */
  protected boolean		notify = false;
  // The <xform:model ... />
  protected Element		m_element;
  // The dependency graph used for calculation, validation and refresh.
  protected MDGraph		graph;
  protected String		defaultID;
  /**
   * Created only when an extension function element is installed; while it is null,
   * checkXPathFunctions reports every function that is not native as unsupported.
   */
  XPathExtensionTable		extensionTable;
  /**
   * Initializes the model with the data.
   * @param linker the XLink of the model
   * @param modelElement the &lt;xform:model ... /&gt; element.
   * @param processor the owning processor
   */
  public void initialize(XLink linker, Element modelElement, XFormsProcessor processor) {
    m_element	= modelElement;
    m_linker	= linker;
    m_processor	= processor;
    // getElementsByTagNameNS searches all descendants, not just direct children, and the array is
    // sized to exactly the number found.
    NodeList instance	= modelElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "instance");
    if(instance.getLength() > 0) {
      m_instance	= new Element[instance.getLength()];
      for(int i = 0; i < instance.getLength(); i++) {
        m_instance[i] = (Element)instance.item(i);
      }
    }

    NodeList schema	= modelElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "schema");
    if(schema.getLength() > 0) {
      m_schema	= (Element)schema.item(0);
    }
    // Attaches this model to its element as user data, so code holding the element can reach the
    // model.
    UserDataHelper.setObject(modelElement, "novell-model", this);
    NodeList extensions	= modelElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "extension");
    // Only the first extension element is installed, and this has to happen before
    // checkXPathFunctions at the end, because that check reads the extension table filled here.
    if(extensions.getLength() > 0) {
      installExtensions((Element)extensions.item(0));
    }
    // Each call builds the action the model element declares for that event name and binds it as
    // the default action for the event.
    installHandler("xforms-model-construct");
    installHandler("xforms-model-construct-done");
    installHandler("xforms-model-destruct");
    installHandler("xforms-rebuild");
    installHandler("xforms-recalculate");
    installHandler("xforms-revalidate");
    installHandler("xforms-reset");
    installHandler("xforms-refresh");
    installHandler("xforms-binding-exception");
    installHandler("xforms-link-exception");
    installHandler("xforms-compute-exception");
    installHandler("xforms-exception");
    NodeList submissions	= modelElement.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "submission");
    for(int i = 0; i < submissions.getLength(); i++) {
      // Each submission element gets an action with no binding, bound as its default action for
      // xforms-submit.
      Action act = ActionFactory.buildAction((Binding)null, (Element)submissions.item(i));
      ActionFactory.bindDefaultAction(act, submissions.item(i), "xforms-submit");
    }
    // Runs last so that extension functions installed above count as supported.
    checkXPathFunctions();
  }

  /**
   * Splits the model's functions attribute on whitespace and checks each name first against the
   * native functions, then against the extension table after resolving its prefix on the model
   * element; an empty attribute checks nothing. For functions="my:f" with no native f and no
   * extension table, found becomes false and an xforms-compute-exception naming my:f is
   * dispatched, and the loop goes on with the next name.
   */
  private void checkXPathFunctions() {
    String functions = m_element.getAttribute("functions");
    StringTokenizer tokens = new StringTokenizer(functions);
    while(tokens.hasMoreTokens()) {
      String function	= tokens.nextToken();
      boolean found	= true;
      if(!XPathHelper.hasFunctionNative(m_element, function)) {
        if(extensionTable != null) {
          // So now look in the table
          NCName name	= DomUtil.buildNCName(m_element, function);
          found		= extensionTable.hasFunction(name.getURI(), name.getLocalName());
        }
        else {
          found	= false;
        }
      }
      if(!found) {
        EventTable.dispatchEvent("xforms-compute-exception", m_element, function + " is not supported");
      }
    }
  }

  // Registers actions as event handlers for particular events
  public void installHandler(String handlerName) {
    // Uses the root binding as it stands at call time; in initialize that is whatever
    // m_instance_binding already holds.
    Action action = ActionFactory.buildAction(m_instance_binding, m_element, "http://www.w3.org/2002/xforms", handlerName);
    ActionFactory.bindDefaultAction(action, m_element, handlerName);
  }

  public XPathExtensionTable getExtensionTable() {
    return extensionTable;
  }

  /**
   * Walks the element descendants of the extension element that pass the extension node filter and
   * dispatches on each one's local name. When no prefix attribute is given, the prefix is split
   * off the name at its first colon: name="my:f" yields prefix "my" and name "f"; a name without a
   * colon leaves the prefix null.
   */
  private void installExtensions(Element extensions) {
    NodeIterator itor = ((DocumentTraversal)extensions.getOwnerDocument()).createNodeIterator(extensions, NodeFilter.SHOW_ELEMENT, Namespaces.EXT_NODEFILTER, true);
    Element extNode = null;
    try {
      while((extNode = (Element)itor.nextNode()) != null) {
        String name		= extNode.getAttribute("name");
        String classname	= extNode.getAttribute("classname");
        String prefix		= DomUtil.getAttributeValue(extNode, "prefix");
        if(prefix == null) {
          int in	= name.indexOf(":");
          if(in != -1) {
            prefix	= name.substring(0, in);
            name	= name.substring(in + 1);
          }
        }
        if("action".equals(extNode.getLocalName())) {
          ActionFactory.addExtensionAction(extNode, prefix, name, classname);
        }
        else if("function".equals(extNode.getLocalName())) {
          // create the table on demand and verify that the prefix resolves
          if(extensionTable == null) {
            extensionTable	= new XPathExtensionTable();
          }
          // The prefix must be declared in scope of the extension node; otherwise the function is
          // skipped with an error and the loop continues.
          Map prefixes	= DomUtil.getNamespaceWithPrefix(extNode);
          if(prefixes.get(prefix) == null) {
            addError("Failed installing XPath extension function " + name + " the prefix " + prefix + " cannot be resolved");
            continue;
          }
          try {
            // A rejected registration only records an error, so one bad function does not stop the
            // remaining extensions.
            extensionTable.addExtensionFunction((String)prefixes.get(prefix), name, classname);
          }
          catch(IllegalArgumentException ex) {
            // log the error
            addError(ex.getMessage());
          }
        }
        else if("locator".equals(extNode.getLocalName())) {
          LocatorFactory.registerCustomLocator(extNode, name, classname);
        }
        else if("initilization".equals(extNode.getLocalName())) {
          try {
            // Loads the class by name through the thread's context class loader, creates it with
            // its no-argument constructor, casts it to InitilizationElement and passes it the
            // extension node; any Throwable, including a failed cast, becomes a recorded error.
            InitilizationElement init =  (InitilizationElement)Thread.currentThread().getContextClassLoader().loadClass(classname).newInstance();
            init.init(extNode);
          }
          catch(Throwable ex) {
            addError(ex);
          }
        }
        else if("formsui".equals(extNode.getLocalName()) || "component".equals(extNode.getLocalName())) {
          // UI extensions are not handled by the model.
        }
      }
    }
    finally {
      // Detaching in finally releases the iterator even when an exception leaves the loop.
      itor.detach();
    }
  }

  /**
   * Gets the root binding for the model
   * @return the root binding
   */
  public Binding getRootBinding() {
    return m_instance_binding;
  }

  /**
   * Gets the first instance node
   * @return the instance node base element or null if nothing
   * exits.
   */
  public Element getInstanceElement() {
    // Only the first instance element is returned, even when the model declares several.
    if(m_instance != null) {
      return m_instance[0];
    }
    return null;
  }

  /**
   * Builds the dependency graph from the instance documents, their
   * datatypes and the bind elements of the model.
   */
  public void buildDependencyGraph() {
    // Does nothing until instance documents exist; the root binding must already be set, since it
    // is given the model and used as the starting context.
    if(instanceDocument != null) {
      m_instance_binding.setModel(this);
      Document documents[] = (Document[])instanceDocument.values().toArray(new Document[0]);
      // The graph object is reused on later rebuilds and only created the first time.
      if(graph == null) {
        graph = new MDGraph();
      }
      try {
        // inputStart and inputDone bracket all input: datatypes from every instance document
        // first, then the bind elements of the model, starting at position 0 of the root binding
        // as context set.
        graph.inputStart(documents);
        Iterator instances = instanceDocument.values().iterator();
        while(instances.hasNext()) {
          SchemaUtil.traverseForDatatypes(this, graph, (Document)instances.next());
        }
        traverseBindings(m_element, m_instance_binding, 0);
        graph.inputDone(documents);
      }
      catch(XFormsException x) {
        // A graph failure is recorded as an error, and the root binding is still told its
        // structure changed.
        addError(x);
      }
      m_instance_binding.structureChanged();
    }
  }

  /**
   * Builds the dynamic portion of the graph by attaching the
   * UI bindings to it.
   */
  public void buildDynamicGraph() {
    if(graph != null) {
      // The graph exists only after buildDependencyGraph ran with instance documents, so before
      // that there is nothing to attach to.
      graph.attachUIBinding(m_instance_binding);
    }
  }

  /**
   * For each bind child, evaluates its nodeset against the context node at contextPosition in
   * contextSet, then for every selected node attaches the datatype and inserts each property
   * expression present, each with its own short code. Nested binds recurse with the selected list
   * and index j as context, so an outer nodeset selecting three nodes evaluates each inner nodeset
   * three times, once relative to each node.
   */
  private void traverseBindings(Element parentElement, NodeList contextSet, int contextPosition) {
    NodeList childBindings = DomUtil.getChildNodes(parentElement, Namespaces.BIND_NODEFILTER);
    for(int i = 0; i < childBindings.getLength(); i++) {
      Element bindElement = (Element)childBindings.item(i);
      if(DomUtil.getAttributeValue(bindElement, "nodeset") != null) {
        XSDatatype type	= null;
        // A null result leaves the selected nodes without an attached datatype.
        type		= SchemaUtil.getDatatype(this, bindElement, DomUtil.getAttributeValue(bindElement, "type"));
        NodeList list = XPathHelper.evalNodeList(bindElement, contextSet, contextPosition, bindElement.getAttribute("nodeset"));
        // the nodes used in predicates make this binding dynamic
	graph.markAsDynamic(contextSet.item(contextPosition),
                            XPathHelper.getPredicateNodesOfInterest(bindElement,
                                                                    contextSet,
                                                                    contextPosition,
                                                                    bindElement.getAttribute("nodeset")).getSelectedPredicateNodes());
        // Absent property attributes come back null and are simply not inserted into the graph.
        String readonly    = DomUtil.getAttributeValue(bindElement, "readonly");
        String relevant    = DomUtil.getAttributeValue(bindElement, "relevant");
        String required    = DomUtil.getAttributeValue(bindElement, "required");
        String constraint  = DomUtil.getAttributeValue(bindElement, "constraint");
        String calculated  = DomUtil.getAttributeValue(bindElement, "calculate");
        for(int j = 0; j < list.getLength(); j++) {
          Node node = list.item(j);
          if(type != null) {
            graph.attachDatatype(2, node, type);
          }
          if(readonly != null) {
            graph.insert(bindElement, list, j, readonly, (short) 1);
          }
          if(relevant != null) {
              graph.insert(bindElement, list, j, relevant, (short) 3);
          }
          if(required != null) {
              graph.insert(bindElement, list, j, required, (short) 4);
          }
          if(constraint != null) {
              graph.insert(bindElement, list, j, constraint, (short) 2);
          }
          if(calculated != null) {
              graph.insert(bindElement, list, j, calculated, (short) 0);
          }
          if(bindElement.hasChildNodes()) {
            traverseBindings(bindElement, list, j);
          }
        }
      }
      else {
        // A bind without a nodeset is reported and its nested binds are not visited.
        EventTable.dispatchEvent("xforms-exception", m_element, DomUtil.nodeToString(bindElement)+ " should have a 'nodeset' attribute");
      }
    }
  }



  /**
   * Marks the structure of the bindings as changed and
   * invalidates them.
   */
  public void invalideAll() {
    // Marks the structure as changed before invalidating the root binding.
    m_instance_binding.structureChanged();
    m_instance_binding.invalid();
  }

  public void refreshUI() {
    // Without a UI on the processor there is nothing to refresh.
    UI ui = getProcessor().getUI();
    if(ui != null) {
      ui.refresh();
    }
  }

  /**
   * Gets the ID or null of this model, taken from the
   * 'id' attribute of the model element.
   * @return the ID or null
   */
  public String getModelID() {
    return DomUtil.getAttributeValue(m_element, "id");
  }


  int 	count = 0;
  /**
   * Registers this model as a non-capturing listener for five mutation event types on each
   * instance document, so every change arrives at handleEvent.
   */
  private void enableEvent() {
      if(instanceDocument != null) {
        Iterator idoc = instanceDocument.values().iterator();
        while(idoc.hasNext()) {
          EventTarget target = (EventTarget)idoc.next();
          if(target != null) {
            target.addEventListener("DOMAttrModified", this, false);
            target.addEventListener("DOMCharacterDataModified", this, false);
            target.addEventListener("DOMNodeInserted", this, false);
            target.addEventListener("DOMNodeRemoved", this, false);
            target.addEventListener("DOMSubtreeModified", this, false);
          }
          else {
            notify = false;
          }
        }
      }
  }

  /**
   * Removal has to use the same event types and useCapture value as enableEvent, because the DOM
   * only removes a listener whose registration matches exactly.
   */
  private void disableEvent() {
      if(instanceDocument != null) {
          Iterator idoc = instanceDocument.values().iterator();
          while(idoc.hasNext()) {
            EventTarget target = (EventTarget)idoc.next();
            if(target != null) {
              target.removeEventListener("DOMAttrModified", this, false);
              target.removeEventListener("DOMCharacterDataModified", this, false);
              target.removeEventListener("DOMNodeInserted", this, false);
              target.removeEventListener("DOMNodeRemoved", this, false);
              target.removeEventListener("DOMSubtreeModified", this, false);
            }
          }
      }
  }

  /**
   * Turns notification of changes to the instance documents on or off.
   * When on, the model listens to mutation events of the instance
   * documents. The default state is off.
   * @param on if we should support notification of
   * changes to the models XForms data objects.
   */
  public void setEventNotification(boolean on) {
    // Acting only on a real change keeps enableEvent and disableEvent paired.
    if(on != notify) {
      notify	= on;
      if(on) {
        enableEvent();
      }
      else {
        disableEvent();
      }
    }
  }
  /**
   * Should we be getting notification of changes
   * to the models XForms data object.
   * @return true if and only if we are going to do
   * notification of such changes.
   */
  public boolean isEventNotification() {
    return notify;
  }

  /**
   * Get the default instance document of the model. If the model
   * has neither instance elements nor instance documents, and no
   * errors occurred, an implied instance document is created.
   * @return the default instance document or null
   */
  public Document getInstanceDocument() {
    // An implied instance is created only when the model has no instance elements, no document map
    // yet and no recorded error. It gets a root element instanceData in no namespace with an
    // explicit empty xmlns attribute, becomes the root binding's node and is stored under the null
    // key.
    if(m_instance == null && instanceDocument == null && !hadErrors()) {
      instanceDocument = new HashMap();
      Document in = getProcessor().getDocumentBuilder().newDocument();
      UserDataHelper.setObject(in, "novell-model",this);
      // The processor is stored through a WeakReference, so this user data does not by itself keep
      // the processor reachable.
      UserDataHelper.setObject(in, "novell-processor", new WeakReference(getProcessor()));
      instanceDocument.put(null, in);
      Element docElement;
      in.appendChild(docElement = in.createElementNS("", "instanceData"));
      Attr at;
      docElement.getAttributes().setNamedItem(at = in.createAttribute("xmlns"));
      at.setValue("");
      m_instance_binding		= new Binding(docElement);
    }
    if(instanceDocument == null) {
      return null;
    }
    return (Document)instanceDocument.get(null);
  }

  public Set getInstanceIds() {
    // The key set is a live view of the map, so later additions show up in it.
    return instanceDocument == null ? Collections.EMPTY_SET : instanceDocument.keySet();
  }

  public Document[] getInstanceDocuments() {
    Document doms[] = new Document[0];
    if(m_instance != null) {
      // One slot per instance element, looked up by its id attribute; an instance without an id
      // yields a null id and so the document under the null key.
      doms	= new Document[m_instance != null ? m_instance.length : 0];
      for(int i = 0; i < doms.length; i++) {
        String value = DomUtil.getAttributeValue(m_instance[i],"id");
        doms[i] = getInstanceDocument(value);
      }
      return doms;
    }
    // only the implied instance document
    else if(instanceDocument != null) {
      doms	= new Document[1];
      doms[0]	= getInstanceDocument(null);
    }
    return doms;
  }
  /**
   * Get an instance document for a particular value
   * that is referenced by that identifier value.
   * @param id the id or null for the specified instance
   * @return a document referenced by that identifier
   * or null if it doesn't exist.
   */
  public Document getInstanceDocument(String id) {
    if(instanceDocument != null) {
      // Returns null until the document map has been created.
      return (Document)instanceDocument.get(id);
    }
    return null;
  }

  /**
   * Load from input stream and replace the instance document
   * that contains the given node.
   */
  public void loadInstanceDocument(Node nd, InputStream in) {
      // Replaces the instance document that owns nd with a document parsed from the stream. The
      // parsed document goes through a submission event first, so listeners can substitute another
      // document, and the one left in the event is used. The map entry holding the old document is
      // then swapped: under the null key the root binding's fixed node moves to the new root
      // element, under a named id that id is reused. Parse and read failures are wrapped in
      // XFormsRuntimeException, and listeners are registered again in finally.
      try {
        disableEvent();
        Document doc = m_processor.getDocumentBuilder().parse(in);
        XFormsSubmitEvent event = new XFormsSubmitEvent(getProcessor(), (short) 3);
        event.setResponseDocument(doc);
        getProcessor().fireSubmissionEvent(event);
        doc = event.getResponseDocument();
        Document ninstance = DomUtil.getDocument(nd);
        String id = null;
        // The map must already exist here; the loop compares documents by identity to find which
        // key owned nd.
        Iterator iter = instanceDocument.keySet().iterator();
        while(iter.hasNext()) {
          String value = (String)iter.next();
          Document dom = (Document)instanceDocument.get(value);
          if(ninstance == dom) {
            if(value == null) {
              // the default instance document is replaced
              m_instance_binding.fixedNode = doc.getDocumentElement();
            }
            else {
              id = value;
            }
          }
        }
        if(id != null) {
          instanceDocument.put(id, doc);
        }
        // Holds only when the null-key branch above just pointed the root binding at this parse,
        // so the default entry is replaced only in that case.
        if(m_instance_binding.fixedNode == doc.getDocumentElement()) {
          instanceDocument.put(null, doc);
        }
        UserDataHelper.setObject(doc, "novell-processor", new WeakReference(m_processor));
        UserDataHelper.setObject(doc, "novell-model", this);
        // User data of the replaced document is cleaned up after the new one has received the
        // model and processor.
        UserDataHelper.cleanUp(ninstance);
        instancesUpdated();
      } catch(IOException ioe) {
        throw new XFormsRuntimeException("Error reading DOM Exception", ioe);
      }
      catch(SAXException saxEx) {
        throw new XFormsRuntimeException("Error reading DOM Exception", saxEx);
      }
      finally {
        enableEvent();
      }
  }

  /**
   * After documents change, turns listening on, raises all four flags and lets doFlags rebuild the
   * graph, recalculate, revalidate and refresh, before invalidating the root binding and resetting
   * the whole binding tree.
   */
  public void instancesUpdated() {
      setEventNotification(true);
      // flag everything dirty and process the flags
      setRebuildFlag(true);
      setRecalculationFlag(true);
      setRevalidationFlag(true);
      setRefreshFlag(true);
      doFlags();
      m_instance_binding.invalid();
      // reset all bindings and notify them of the changed context

      update(m_instance_binding);
  }


  /**
   * Depth first, parent before children: each binding is reset and then told its context changed.
   */
  private void update(Binding bind) {
    bind.reset();
    bind.fireContextChanged(bind);
    Binding binds[] = bind.getChildBindings();
    if(binds != null) {
      for(int i = 0; i < binds.length; i++) {
        update(binds[i]);
      }
    }
  }


  /**
   * Gets the value of the attribute 'bind' or 'ref'.
   * @param parent the parent node of this item
   * @param declarationElement the element in the UI set
   * @return the created binding
   */
  public Binding getSingleNodeBinding(Binding parent, Element declarationElement) {
    // A bind attribute wins over ref; its id is resolved relative to the given parent, or the root
    // binding when the parent is null.
    Node bind = declarationElement.getAttributeNode("bind");
    if(bind != null) {
      return getSingleNodeBindingFromID(parent == null
                                           ? m_instance_binding : parent,
                                           bind.getNodeValue());
    }
    else {
      Node ref = declarationElement.getAttributeNode("ref");
      return getBinding(ref, parent, declarationElement);
    }
  }

  /**
   * Gets the value of the attribute 'value'.
   * @param parent the parent node of this item
   * @param declarationElement the element in the UI set
   * @return the created binding
   */
  public ValueBinding getValueBinding(Binding parent, Element declarationElement) {
    Node valueAttr = declarationElement.getAttributeNode("value");
    // Calling getInstanceDocument may create the implied instance and with it the root binding
    // that the parent defaults to just below.
    if(m_instance_binding == null) {
      getInstanceDocument();
    }
    if(parent == null) {
      parent = m_instance_binding;
    }
    return new ValueBinding(this, parent, DomUtil.getText(valueAttr), declarationElement);
  }

  /**
   * Gets the value of and attribute 'bind' or 'nodeset'.
   * @param parent the parent node of this item
   * @param declarationElement the element in the UI set
   * @return the created binding
   */
  public NodesetBinding getNodesetBinding(Binding parent, Element declarationElement) {
    // A bind attribute wins over nodeset; otherwise getBinding is used and any result that is not
    // a NodesetBinding becomes null. For example, with neither bind nor nodeset attribute
    // getBinding hands back the parent, and a parent that is a plain Binding yields null.
    Node bind = declarationElement.getAttributeNode("bind");
    if(bind != null) {
      return getNodesetBindingFromID(parent == null
                                        ? m_instance_binding
                                        : parent, bind.getNodeValue());
    }
    else {
      Node ref = declarationElement.getAttributeNode("nodeset");
      Binding binding = getBinding(ref, parent, declarationElement);
      if(!(binding instanceof NodesetBinding)) {
        binding = null;
      }
      return (NodesetBinding)binding;
    }
  }

  /**
   * Strips the parent binding's path off the front of the bind element's path: parent path "/a"
   * and bind path "/a/b" give "/b"; without a common start the full bind path is returned.
   */
  private String getXPath(Binding bind, Node bindelement) {
    // subtract the binding path from the path of the bind element
    String bounds	= getBindingXPath(bind);
    String b		= getBindingXPath(bindelement);
    if(b.startsWith(bounds)) {
      return b.substring(bounds.length(), b.length());
    }
    return b;
  }

  /**
   * Builds a path by walking up parent bindings and putting each ref in front, joined with "/".
   * Refs "c", "b" and "/a" from child to ancestor give "c", then "b/c", then "/a/b/c", where the
   * walk stops because the path has become absolute.
   */
  private String getBindingXPath(Binding bind) {
    StringBuffer buffer	= new StringBuffer();
    while(bind != null) {
      String ref = bind.getRef();
      if(append(buffer, ref)) {
        return buffer.toString();
      }
      bind = bind.getParentBinding();
    }
    return buffer.toString();
  }

  /**
   * Same walk over nested xforms bind elements using their nodeset attributes; it stops at the
   * first ancestor that is not a bind element, and a null element gives an empty string.
   */
  public String getBindingXPath(Node element) {
    StringBuffer buffer = new StringBuffer();
    while(element != null &&
          element.getNodeType() == Node.ELEMENT_NODE &&
          "http://www.w3.org/2002/xforms".equals(element.getNamespaceURI()) &&
          "bind".equals(element.getLocalName())) {
      String ref = ((Element)element).getAttributeNode("nodeset").getNodeValue();
      if(append(buffer, ref)) {
        return buffer.toString();
      }
      element = element.getParentNode();
    }
    return buffer.toString();
  }

  /**
   * Null and "." refs add nothing; the return value is true only once the buffer begins with "/",
   * which tells callers to stop climbing.
   */
  private boolean append(StringBuffer buffer, String ref) {
    if(ref != null) {
      ref = ref.trim();
      if(!ref.equals(".")) {
        if(buffer.length() > 0) {
          buffer.insert(0, "/");
        }
        buffer.insert(0, ref);
        if(buffer.charAt(0) == '/') {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Resolves a ref or nodeset attribute into a binding under parent, reusing the parent's existing
   * child binding for the same expression before creating a new one. A missing attribute
   * dispatches xforms-binding-exception and returns the parent itself.
   */
  private Binding getBinding(Node ref, Binding parent, Element declarationElement) {
    parent = (parent == null ? m_instance_binding : parent);
    Binding binding = null;
    if(ref != null) {
      // without instance elements, create the referenced elements in the implied instance
      if (m_instance == null) {
        Element element = getInstanceDocument().getDocumentElement();
        parent = m_instance_binding;
        String qname=ref.getNodeValue();
        NCName name = DomUtil.buildNCName(m_element, qname);
        try {
          if(name.getPrefix() == null) {
            // Check if the element exists.
            if(element.getElementsByTagNameNS("", name.getLocalName()).getLength() == 0) {
              element.appendChild(getInstanceDocument().createElementNS("",
                                                                          name.getLocalName()));
            }
          }
          else if(element.getElementsByTagNameNS(name.getURI(), name.getLocalName()).getLength() == 0) {
            element.appendChild(getInstanceDocument().createElementNS(name.getURI(),
                                                                          name.getLocalName()));
          }
        }
        catch(DOMException ex) {
          // An illegal name makes createElementNS throw DOMException; that is reported and the
          // root binding is returned in place of a new binding.
          EventTable.dispatchEvent("xforms-binding-exception", m_element, "The control " + DomUtil.nodeToString(declarationElement) + " did not have a legal QName but [" + qname + "]. When there is no instanceData all UI binding expression has to be QNames");
          return parent;
        }
      }
      // The attribute's own local name decides the kind: a nodeset attribute yields a
      // NodesetBinding, anything else a single-node Binding.
      if("nodeset".equals(ref.getLocalName())) {
        binding = parent.getNodesetBinding(ref.getNodeValue());
        if(binding == null) {
          binding = new NodesetBinding(this, parent, ref);
        }
      }
      else {
        binding	= parent.getSingleNodeBinding(ref.getNodeValue());
        if(binding == null) {
          binding = new Binding(this, parent, ref);
        }
      }
    }
    else {
      // dispatch the error
      EventTable.dispatchEvent("xforms-binding-exception", getDeclarationElement(), "The control " + DomUtil.nodeToString(declarationElement) + " do not have the binding attributes");
      binding = parent;
    }
    return binding;
  }

  private boolean checkBindElement(Element element, String id) {
    // Accepts only an element named bind in the XForms namespace; anything else, including a null
    // lookup result, dispatches xforms-binding-exception.
    boolean ok = (element != null &&
                  element.getNodeType() == Node.ELEMENT_NODE &&
                  "http://www.w3.org/2002/xforms".equals(element.getNamespaceURI()) &&
                  "bind".equals(element.getLocalName()));
    if(!ok) {
      // dispatch the error
      EventTable.dispatchEvent("xforms-binding-exception", m_element, "The ID " + id + " does not point to a bind element but points to " + (element != null ? DomUtil.nodeToString(element) : "nothing"));

    }
    return ok;
  }

  /**
   * Looks up the element by id and expresses its path relative to the parent binding. When the
   * bind path starts with a non-empty parent path, the rest is used under the parent: parent
   * "/data" and bind "/data/item" give "/item"; otherwise the full path is used under the root
   * binding. An existing child binding for that path is reused before a new one is made.
   */
  private NodesetBinding getNodesetBindingFromID(Binding parent, String id) {
    Element element	= getProcessor().getElementByID(id);
    // the path of the bind element relative to the parent binding
    String bounds	= getBindingXPath(parent);
    String b		= getBindingXPath(element);
    Binding bind	= null;

    if(checkBindElement(element, id)) {
      if(b.startsWith(bounds) && !"".equals(bounds)) {
        b	= b.substring(bounds.length(), b.length());
      }
      else {
        parent	= m_instance_binding;
      }
      bind = (NodesetBinding)parent.getNodesetBinding(b);
      if(bind == null) {
        bind	= new NodesetBinding(this, parent, b, element);
        bind.setModel(this);
      }
    }
    else {
      // Place the binding on the root node
      bind	= new NodesetBinding(this, m_instance_binding, ".", element);
    }
    return (NodesetBinding)bind;
  }

  /**
   * Resolves like getNodesetBindingFromID but also drops the separating slash: parent "/data" and
   * bind "/data/item" give "item". An id that does not name a bind element yields the root
   * binding.
   */
  private Binding getSingleNodeBindingFromID(Binding parent, String id) {
    Element element = getProcessor().getElementByID(id);
    Binding bind = m_instance_binding;
    if(checkBindElement(element, id)) {
      // the path of the bind element relative to the parent binding
      String bounds	= getBindingXPath(parent);
      String b		= getBindingXPath(element);
      if(bounds.length() > 0 && b.startsWith(bounds)) {
        b		= b.substring(bounds.length() + 1, b.length());
      }
      else {
        parent	= m_instance_binding;
      }
      bind = parent.getSingleNodeBinding(b);
      if(bind == null) {
        bind	= new Binding(this, parent, b, element);
      }
    }
    return bind;
  }

  /**
   * Receives the mutation events of the instance documents.
   * @param evt the mutation event
   */

  public void handleEvent(Event evt) {
    // Every event is cast to MutationEvent; a runtime failure is recorded as an error and then
    // rethrown.
    try {
      handleRecalculate((MutationEvent)evt);
    }
    catch(RuntimeException ex) {
        addError(ex);
        throw ex;
    }
  }

  /**
   * Only models without instance elements build their graph here, after controls have created
   * their elements in the implied instance through getBinding.
   */
  protected void UIInitialized() {
    // only build the graph here when there are no instance elements
    if(m_instance == null) {
      buildDependencyGraph();
      buildDynamicGraph();
      setEventNotification(true);
    }
  }

  // Tracks a node insertion or removal followed by a subtree modification
  int state = 0;

  /**
   * Listening is off while a mutation is handled, so changes made by the graph during this call do
   * not trigger handleEvent again. state counts an insertion or removal followed directly by
   * DOMSubtreeModified: DOMNodeInserted resets it to 0 and raises it to 1, the next
   * DOMSubtreeModified raises it to 2, and at 2 the modified node is reported to the graph.
   */
  private void handleRecalculate(MutationEvent mutation) {
    try {
      setEventNotification(false);
      String type		      = mutation.getType();
      Node   target           = (Node)mutation.getTarget();

      if(state == 1 && type.equals("DOMSubtreeModified")) {
        state++;
      }
      else {
        state = 0;
      }
      if(state == 0 && type.equals("DOMNodeInserted") || type.equals("DOMNodeRemoved")) {
        state++;
      }

      // Element insertions and removals with a related node mark the root binding's structure
      // changed and dispatch a structure-inserted or structure-deleted event at the related node,
      // carrying the target.
      if(target.getNodeType() == Node.ELEMENT_NODE) {
        Node related = mutation.getRelatedNode();
        if(related != null) {
          if("DOMNodeInserted".equals(type)) {
            m_instance_binding.structureChanged();
            EventTable.dispatchEvent("novell-structure-inserted", related,  target);
          }
          else if("DOMNodeRemoved".equals(type)) {
            m_instance_binding.structureChanged();
            EventTable.dispatchEvent("novell-structure-deleted", related,  target);
          }
        }
      }
      if(state == 2) {
        graph.nodeChanged(DomUtil.getModifiedNode(mutation));
      }
      if("DOMAttrModified".equals(type) ||
         "DOMCharacterDataModified".equals(type)) {
        // ignore mutations where the value did not change
        String nValue	= mutation.getNewValue();
        String oValue	= mutation.getPrevValue();
        // Null-safe comparison: a change from "a" to "a", or from null to null, is ignored; any
        // other attribute or text change is reported.
        if(nValue != oValue &&
           (nValue == null || !nValue.equals(oValue))) {
          graph.nodeChanged(DomUtil.getModifiedNode(mutation));
        }
      }

    }
    finally {
      // Listening is turned back on even when the graph throws.
      setEventNotification(true);
    }
  }

  // Nesting count of the base action
  int caseActionCounter = 0;

  public Element getElement() {
    return m_element;
  }

  public Element getDeclarationElement() {
      // Returns the same model element as getElement.
      return m_element;
  }

  public void setElement(Element element) {
      m_element = element;
  }

  public boolean isDefaultModel() {
    return m_defaultModel;
  }

  public void setDefaultModel(boolean defaultModel) {
      m_defaultModel = defaultModel;
  }

  public XFormsProcessor getProcessor() {
    return m_processor;
  }

  List xpathErrors;
  List xpathWarnings;

  /**
   * The same message is stored only once, but the processor is told about every occurrence; after
   * the first error, hadErrors is true and getInstanceDocument no longer creates an implied
   * instance.
   */
  public void addError(String error) {
    if(xpathErrors == null) {
      xpathErrors	= new ArrayList();
    }
    if(!xpathErrors.contains(error)) {
      xpathErrors.add(error);
    }
    m_processor.fireError(error);
  }

  /**
   * Records the full stack trace text of the throwable as one error message.
   */
  public void addError(Throwable ex){
    try {
      StringWriter out = new StringWriter();
      PrintWriter p = new PrintWriter(out);
      ex.printStackTrace(p);
      p.close();
      out.close();
        addError(out.toString());
      }
      catch(Exception impossible) {
        impossible.printStackTrace();
      }
  }

  /**
   * Warnings are kept even when repeated and are not forwarded to the processor.
   */
  public void addWarnings(String warning) {
    if(xpathWarnings == null) {
      xpathWarnings = new ArrayList();
    }
    xpathWarnings.add(warning);
  }

  public boolean hadErrors() {
      return xpathErrors != null;
  }

  public boolean hadWarnings() {
      return xpathWarnings != null;
  }

  public String[] getErrors() {
    if(xpathErrors == null) {
      return new String[0];
    }
    return (String[])xpathErrors.toArray(new String[0]);
  }

  public String[] getWarnings() {
    if(xpathWarnings == null) {
      return new String[0];
    }
    return (String[])xpathWarnings.toArray(new String[0]);
  }

  Action	baseAction;

  /**
   * The first action set becomes the base; the counter only counts further calls with that same
   * action, and calls with other actions change nothing.
   */
  public void setBaseAction(Action action) {
    if(baseAction == null) {
      baseAction = action;
    }
    if(baseAction == action) {
      caseActionCounter++;
    }
  }

  public void unsetBaseAction(Action action) {
    // Base A set twice gives a counter of 2; unsetting A twice brings it to 0 and clears the base.
    if(action == baseAction) {
      caseActionCounter--;
    }
    if(caseActionCounter == 0) {
      baseAction = null;
    }
  }

  public Action getBaseAction() {
    return baseAction;
  }

  /**
   * Pending work for doFlags; setting a flag does nothing until doFlags runs.
   */
  boolean rebuildFlag	= false;
  boolean recalculationFlag = false;
  boolean revalidationFlag  = false;
  boolean refreshFlag       = false;

  public void setRebuildFlag(boolean on) {
    rebuildFlag = on;
  }

  public void setRecalculationFlag(boolean on) {
    recalculationFlag	= on;
  }

  public void setRevalidationFlag(boolean on) {
    revalidationFlag	= on;
  }

  public void setRefreshFlag(boolean on) {
    refreshFlag	= on;
  }

  boolean inFlags = false;

  /**
   * The inFlags guard makes a nested doFlags call return at once, so pending work is left to the
   * running loop. Each stage runs only if the flag of the stage just before it is still clear
   * after that stage ran; otherwise the loop starts over. With all four flags set, one pass runs
   * rebuild, recalculate, revalidate and refresh, and the loop ends once refresh leaves
   * refreshFlag clear.
   */
  public void doFlags() {
    // If multiple flags are set they are
    // performed in the correct order.
    if(!inFlags) {
      inFlags = true;
      try {
      do {
        if(rebuildFlag) {
          rebuildFlag = false;
          buildDependencyGraph();
          buildDynamicGraph();
        }
        if(!rebuildFlag) {
          if(recalculationFlag) {
            recalculationFlag	= false;
            if(graph != null) {
              graph.recalculate();
            }
          }
          if(!recalculationFlag) {
            if(revalidationFlag) {
              revalidationFlag	= false;
              if(graph != null) {
                graph.revalidate();
              }
            }
            if(!revalidationFlag) {
              if(refreshFlag) {
                refreshFlag	= false;
                if(graph != null) {
                  graph.refresh();
                }
                refreshUI();
              }
              if(!refreshFlag) {
                break;
              }
            }
          }
        }
      } while(true);
      }
      finally {
        // The guard is reset even when a stage throws, so later calls can run again.
        inFlags = false;
      }
    }
  }

  /**
   * Gives the model id or "No ID", plus " [Default Model]" for the default model, for example "m1
   * [Default Model]".
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    String id = getModelID();
    if(id == null) {
      buffer.append("No ID");
    }
    else {
      buffer.append(id);
    }
    if(isDefaultModel()) {
      buffer.append(" [Default Model]");
    }
      return buffer.toString();
  }
}
