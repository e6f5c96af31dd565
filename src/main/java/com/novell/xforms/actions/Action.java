/*
 * Base class for DOM event listeners that are declared by action elements. init reads the XML
 * Events target, handler, propagate and defaultAction attributes. handleEvent then filters by
 * target, applies stopPropagation/preventDefault, and either queues the action on the processor,
 * delegates to a handler element's action, or calls handleEventExecution. handleEventExecution
 * wraps the subclass's invoke in the extension if/foreach/while attributes and afterwards sends
 * deferred model events. The rebuild/recalculate/revalidate/refresh flags are routed through the
 * model's base action or up the parentAction chain, so nested actions share one set of flags held
 * by the root.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.events.XFormsEvent;
import com.novell.xforms.model.Binding;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.objects.NodeListImpl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/*****************************************************************
 * This class provides the core functionality for an object that can be associated as an event handler
 * in the DOM.
 *****************************************************************
 */
public abstract class Action implements org.w3c.dom.events.EventListener
{

/**
 * Filled lazily by getProcessor and kept once found.
 */
private XFormsProcessor processor;
private Node actionNode;
private Binding parentBinding;
private Map properties;
private Action parentAction;
/**
 * Set in handleEvent and cleared in the finally block of handleEventExecution.
 */
private Event currentEvent;
/**
 * True only while the foreach loop in handleEventExecution runs. It makes getContextNode return
 * explicitContextNode and stops evalNodeList from applying foreach a second time.
 */
private boolean iterate = false;
/**
 * Holds the current foreach item. It is not cleared after the loop, so it keeps the last item.
 */
private Node explicitContextNode;
/**
 * When non-null, handleEvent reacts only if the current target is this exact node.
 */
Node target;
Element handler;
boolean propagateStop = false;
boolean perform = true;

private Object m_contextInfomation;

protected void init(Binding parentBinding, Node actionNode) {
	this.parentBinding = parentBinding;
	this.actionNode = actionNode;
	
	// Read through getNamespacedProperty, so a value stored with setProperty under the local name,
	// such as "target", is used when the attribute is absent.
	String ta = getNamespacedProperty("http://www.w3.org/2001/xml-events","target");
	String ha = getNamespacedProperty("http://www.w3.org/2001/xml-events","handler");
	String pr = getNamespacedProperty("http://www.w3.org/2001/xml-events","propagate");
	String de = getNamespacedProperty("http://www.w3.org/2001/xml-events","defaultAction");
	
	if(ta != null){
		// If the ID is unknown, an exception event is sent but target stays null, so the action
		// then responds on every target.
		this.target = getProcessor().getElementByID(ta);
		if(target == null){
			EventTable.dispatchEvent(
				"xforms-exception",
				getModel().getDeclarationElement(),
				"Target attibute ["+ta+"] on "+DomUtil.nodeToString(getDeclarationElement())+
				" does not have a matching ID on a element");
		}
	}
	
	if(pr != null){
		// Only the exact value "stop" stops propagation; any other value, such as "continue",
		// leaves it false.
		propagateStop = "stop".equals(pr);
	}
	
	if(de != null){
		// Any value other than "perform", such as "cancel", sets perform to false, so handleEvent
		// calls preventDefault.
		perform = "perform".equals(de);
	}
	
	if(ha != null){
		// Only "#id" references are resolved; " #h1 " is trimmed and looked up as "h1". Any other
		// form leaves handler null, which is reported just below.
		if(ha.trim().startsWith("#"))
			handler = getProcessor().getElementByID(ha.trim().substring(1));
		if(handler == null){
			EventTable.dispatchEvent(
				"xforms-exception",
				getModel().getDeclarationElement(),
				"Handler attibute ["+ha+"] on "+DomUtil.nodeToString(getDeclarationElement())+
				" is not a supported scheme or is an idref which cannot be found");
		}
		else if(! ActionFactory.hasAction(this.handler, this.handler.getNamespaceURI(), this.handler.getLocalName())){
			EventTable.dispatchEvent(
				"xforms-exception",
				getModel().getDeclarationElement(),
				"Handler attibute ["+ha+"] on "+DomUtil.nodeToString(getDeclarationElement())+
				" points to "+ DomUtil.nodeToString(handler) +" but that is not an event handler");
		}
	}
}

protected abstract void checkValidity();

public void setParentAction(Action parentAction){
	this.parentAction = parentAction;
}

public Action getOutermost(){
	if(parentAction != null){
		return parentAction.getOutermost();
	}
	else
		return this;
}

boolean rebuildFlag = false;
boolean recalculationFlag = false;
boolean revalidationFlag = false;
boolean refreshFlag = false;

/**
 * When a base action is set on the model and it is not this, the write goes to that action.
 * Otherwise it climbs parentAction until it reaches the outermost action, whose field is the one
 * written. The other three setters and getters route the same way, so every nested action reads
 * and writes the root's flags.
 */
public void setRebuildFlag(boolean on){
	if(getModel().getBaseAction() == this  || getModel().getBaseAction() == null){
		if(parentAction != null)
			parentAction.setRebuildFlag(on);
		else
			this.rebuildFlag = on;
	}
	else{
		getModel().getBaseAction().setRebuildFlag(on);
	}
}

/**
 * Reads follow the same route as setRebuildFlag, so a child sees the value its root holds.
 */
public boolean getRebuildFlag(){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			return parentAction.getRebuildFlag();
		else
			return this.rebuildFlag;
	}
	else{
		return getModel().getBaseAction().getRebuildFlag();
	}
}

public void setRecalculationFlag(boolean on){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			parentAction.setRecalculationFlag(on);
		else
			this.recalculationFlag = on;
	}
	else{
		getModel().getBaseAction().setRecalculationFlag(on);
	}
}


public boolean getRecalculationFlag(){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			return parentAction.getRecalculationFlag();
		else
			return this.recalculationFlag;
	}
	else{
		return getModel().getBaseAction().getRecalculationFlag();
	}
}

public void setRevalidationFlag(boolean on){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			parentAction.setRevalidationFlag(on);
		else
			this.revalidationFlag = on;
	}
	else{
		getModel().getBaseAction().setRevalidationFlag(on);
	}
}

public boolean getRevalidationFlag(){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			return parentAction.getRevalidationFlag();
		else
			return this.revalidationFlag;
	}
	else{
		return getModel().getBaseAction().getRevalidationFlag();
	}
}

public void setRefreshFlag(boolean on){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			parentAction.setRefreshFlag(on);
		else
			this.refreshFlag = on;
	}
	else{
		getModel().getBaseAction().setRefreshFlag(on);
	}
}

public boolean getRefreshFlag(){
	if(getModel().getBaseAction() == this || getModel().getBaseAction() == null){
		if(parentAction != null)
			return parentAction.getRefreshFlag();
		else
			return this.refreshFlag;
	}
	else{
		return getModel().getBaseAction().getRefreshFlag();
	}
}


/****************************************************************
 * this method returns an attribute property specified in this
 * action's declaration.
 *****************************************************************
 */
public String getNamespacedProperty(String namespace,String attname,String defaultValue){
	
	// Lookup order: the declared attribute (namespaced when namespace is non-null, otherwise a
	// no-namespace attribute), then a setProperty value under the local name, then defaultValue.
	// An attribute that is present with an empty value wins over both fallbacks. actionNode must
	// be an Element.
	Attr value;
	if(namespace != null)
		value = ((Element)actionNode).getAttributeNodeNS(namespace, attname);
	else
		value = ((Element)actionNode).getAttributeNode(attname);
	
	if(value == null){
		String customAtt = getCustomProperty(attname);
		if(customAtt== null){
			return defaultValue;
		}
		else
			return customAtt;
	}
	else
		return value.getNodeValue();
}

private String getCustomProperty(String props){
	if(properties != null){
		return (String)properties.get(props);
	}
	return null;
}


/**
 * The map is created on first use, and a second put under the same name replaces the first.
 * Declared attributes still take precedence in getNamespacedProperty.
 */
public void setProperty(String att,String value){
	if(properties == null)
		properties = new HashMap();
	properties.put(att,value);
}

/****************************************************************
 * this method returns an attribute property specified in this
 * action's declaration.
 *****************************************************************
 */
public String getNamespacedProperty(String namespace,String attname){
	return getNamespacedProperty(namespace,attname,null);
}

/****************************************************************
 * Gets the specified attribute from the action declaration.  This
 * method does not search the parents if the attribute is not
 * found.
 *****************************************************************
 */
public String getProperty(String attname,String defaultValue){
	return getNamespacedProperty(null,attname,defaultValue);

}


/****************************************************************
 * Gets the specified attribute from the action declaration.  This
 * method does not search the parents if the attribute is not
 * found.
 *****************************************************************
 */
public String getProperty(String attname){
	return getProperty(attname,null);
}

/**
 * The processor is found through a WeakReference stored as user data on the owning document under
 * "novell-processor". This returns null if there is no entry or the reference was cleared. Once
 * found it is cached, so later calls return it even after isAlive turns false.
 */
public XFormsProcessor getProcessor(){
	if(processor == null){	
		WeakReference weakRef =  (WeakReference) UserDataHelper.getObject(actionNode.getOwnerDocument(),"novell-processor");
		if(weakRef != null)
			processor = (XFormsProcessor) weakRef.get();
	}
	return processor;
}

/**
 * True while the owning document still carries the processor entry; handleEvent and
 * handleEventExecution check this before acting.
 */
public boolean isAlive(){
	return  UserDataHelper.getObject(actionNode.getOwnerDocument(), "novell-processor") != null;
}

/**
 * The model attribute (or custom property) selects by ID first, then the parent binding's model is
 * used. An unknown ID or a missing binding falls back to the processor's default model.
 */
public Model getModel() {

	Model model = null;
	
	if (getProperty("model") != null) {
		model = getProcessor().getModelWithID(getProperty("model"));
	}
	else if (parentBinding != null) {
		model = parentBinding.getModel();
	}
	if (model == null)
		model = getProcessor().getDefaultModel();
	return model;
}

/****************************************************************
 * Returns the action node that declares this action object.
 *****************************************************************
 */
public Node getActionNode() {
	return actionNode;
}

public Element getDeclarationElement(){
	return (Element)actionNode;
}


/**
 * Returns the 'current node' define by this actions parent binding.
 * If this action has no parent binding, the currentNode will default
 * to the documement element of the model associated with this action 
 */
public Node getContextNode() {

	// Inside a foreach loop this returns the current item. Otherwise, when parentBinding exists
	// but holds no nodes, explicitContextNode is returned unchanged.
	Node contextNode = explicitContextNode;
	
	if(!iterate){
	
		if (getProperty("bind") != null) {
			return getModel().getInstanceDocument().getDocumentElement();
		}
		else if (parentBinding != null){
			// For an empty parent binding neither branch runs, so the initial value is kept.
			if(parentBinding.getLength() > 0)
				if(getModel() == parentBinding.getModel()){
					contextNode = parentBinding.getContextNode();
				}
				else{
					contextNode = getModel().getInstanceDocument().getDocumentElement();
				}
		}
		else {
			contextNode = getModel().getInstanceDocument().getDocumentElement();
		}
	}
	return contextNode;
}



/****************************************************************
 * this methods return the first not null context for this
 * action.
 ****************************************************************
 */
public Node getClosestContextNode(){

	// Walks parent bindings upward and returns the first non-null context node, or null when there
	// is no binding or none of them has one.
	Node contextNode = null;

	Binding temp = parentBinding;

	while(contextNode == null && temp != null){

		contextNode = temp.getContextNode();
		temp = temp.getParentBinding();
	}

	return contextNode;
}

/****************************************************************
 * Returns the text content of the action declaration.
 ****************************************************************
 */
public String getText(){
	return DomUtil.getText(actionNode);
}


/*****************************************************************
 * Binding Resolution.  Returns the nodes referenced by this
 * action's bind attribute or, failing that, by the given property.
 * If nothing can be resolved and notify is set, a binding exception
 * is dispatched to the model.
 *****************************************************************
 */
private NodeList evalNodeList(String propertyName, boolean notify) {

	// bind attribute is an IDREF to a binding element
	String bind = DomUtil.getAttributeValue(actionNode, "bind");

	// With a bind attribute, the bind's expression is evaluated against the root of the instance
	// of the model that owns the bind. Otherwise the named property is evaluated against the
	// context node.
	String expr;
	if (bind != null) {
		// A one-element array acts as an out-parameter: getBindingWithID fills model[0] with the
		// model that owns the bind.
		Model[] model = new Model[1];
		expr = getProcessor().getBindingWithID(bind, model);
		if (expr != null) {
			Document dom = model[0].getInstanceDocument();
			if (dom != null)
				return XPathHelper.evalNodeList(actionNode, dom
						.getDocumentElement(), expr);
		}
	}
	else {
		expr = getProperty(propertyName);
		if (expr != null && getContextNode() != null) {

			Node contextNode = getContextNode();
			String foreach = ((Element)actionNode).getAttributeNS("http://www.novell.com/xforms/extensions","foreach");
			
			
			// getAttributeNS returns "" for an absent foreach, so the narrowing is skipped.
			// Otherwise the context becomes the first foreach node, and an empty foreach result
			// returns EMPTY without notification.
			if(!"".equals(foreach) && !iterate){
				NodeList list = XPathHelper.evalSingleNode(actionNode,contextNode,foreach);
				if(list.getLength() > 0)
					contextNode = list.item(0);
				else
					return NodeListImpl.EMPTY;
			}
			
			return XPathHelper.evalNodeList(actionNode, contextNode, expr);
			
		}
	}

	// Reached when the bind ID is unknown, the instance document is null, or there is no
	// expression or context node. Only the get* variants notify; the ifHas* variants stay silent.
	if (notify) {
		EventTable.dispatchEvent(
			"xforms-binding-exception",
			getModel().getDeclarationElement(),
			"The action " + DomUtil.nodeToString(actionNode) + " has an illegal bind reference");
	}

	return NodeListImpl.EMPTY;
}

/**
 * Returns the expression text without evaluating it: the bind's expression when bind is present
 * (null for an unknown ID), otherwise the named property.
 */
protected String getRef(String property){
// bind attribute is an IDREF to a binding element
	String bind = DomUtil.getAttributeValue(actionNode, "bind");

	String expr;
	if (bind != null) {
		Model[] model = new Model[1];
		expr = getProcessor().getBindingWithID(bind, model);
	}
	else {
		expr = getProperty(property);
	}

	return expr;
}

protected String getNodesetRef(){
	return getRef("nodeset");
}

protected String getSingleRef(){
	return getRef("ref");
}

protected NodeList getSingleNodes() {
	return evalNodeList("ref",true);
}

protected NodeList getNodesetNodes() {
	return evalNodeList("nodeset",true);
}

protected NodeList ifHasSingleNodes() {
	return evalNodeList("ref",false);
}

protected NodeList ifHasNodesetNodes() {
	return evalNodeList("nodeset",false);
}

/****************************************************************
 * Execute this action.
 ****************************************************************
 */
public abstract void invoke(Node invocationNode) throws XFormsException;

/**
 * The event is dispatched immediately. When it targets this action's model element, the matching
 * deferred flag is cleared, so handleEventExecution does not send the same event again at the end.
 */
public void dispatchEvent(Node target,String event){
	
	EventTable.dispatchEvent(event,target);
	
	if(target == getModel().getDeclarationElement()){
		if("xforms-rebuild".equals(event))
			setRebuildFlag(false);
		if("xforms-recalculate".equals(event))
			setRecalculationFlag(false);
		if("xforms-revalidate".equals(event))
			setRevalidationFlag(false);
		if("xforms-refresh".equals(event))
			setRefreshFlag(false);
	}
	
}

/**
 * For a nested action, the outermost action is made the model's base action during dispatch, so
 * flag setters called by listeners route to it. It is unset afterwards.
 */
public void dispatchEvent(Node target,String event,boolean canBubble,boolean isCanceble){
	
	if(parentAction != null){
		getModel().setBaseAction(getOutermost());
	}
	Event e = EventTable.createEvent(event,target);
	// When EventTable.createEvent returns null, a plain DOM Event is built instead; this requires
	// the owner document to implement DocumentEvent.
	if(e == null){
		Document document = target.getOwnerDocument();
		e = ((org.w3c.dom.events.DocumentEvent)document).createEvent("Event");
		e.initEvent(event, canBubble, isCanceble);
	}
	EventTable.dispatchEvent(target,e);
	
	if(parentAction != null)
		getModel().unsetBaseAction(getOutermost());
	
	if(target == getModel().getDeclarationElement()){
		if("xforms-rebuild".equals(e.getType()))
			setRebuildFlag(false);
		if("xforms-recalculate".equals(e.getType()))
			setRecalculationFlag(false);
		if("xforms-revalidate".equals(e.getType()))
			setRevalidationFlag(false);
		if("xforms-refresh".equals(e.getType()))
			setRefreshFlag(false);
	}
}


/**
 * The context information of the last XFormsEvent handled, or null for other event types.
 */
public Object getXFormsContextInformation(){
	return m_contextInfomation;
}

/*****************************************************************
 * Fire this Action as the response to an event.
 *****************************************************************
 */
public void handleEvent(Event evt) {
	// The event's target is passed on as the current target.
	if(isAlive()){
		this.handleEvent(evt,(Node)evt.getTarget());
	}
}

public void handleEventExecution(Action action, Node currentTarget){
	
	// Reset so that the if and foreach expressions below are evaluated against the normal context,
	// not a stale foreach item.
	iterate = false;
	String conditional = ((Element)actionNode).getAttributeNS("http://www.novell.com/xforms/extensions","if");
	String foreach = ((Element)actionNode).getAttributeNS("http://www.novell.com/xforms/extensions","foreach");
	String whiledo = ((Element)actionNode).getAttributeNS("http://www.novell.com/xforms/extensions","while");
		
	boolean doit = true;
	
	// The if expression is evaluated once, before any iteration; false skips invoke and the
	// deferred events entirely.
	if(!"".equals(conditional)){
		doit = XPathHelper.evalBoolean(actionNode,getContextNode(),conditional);
	}
	
	if(doit){
		
		NodeList foreachList = null;
		if(!"".equals(foreach)){
			foreachList = XPathHelper.evalNodeList(actionNode,getContextNode(),foreach);
			iterate = true;
		}
		
		
		try{
			
			// A null currentTarget throws a NullPointerException here, which the catch below turns
			// into an xforms-exception before any invoke runs.
			currentTarget.getOwnerDocument();
			
			// Without foreach the loop runs once (i == 0). With foreach it runs once per node and
			// zero times for an empty list; for example, three nodes and no while means three
			// invoke calls.
			for(int i = 0 ; i == 0 && foreachList == null ||  foreachList != null && i < foreachList.getLength() ;i++ ){
			
				doit = true;
			
				if(iterate){
					explicitContextNode = foreachList.item(i);
				}
			
				if(!"".equals(whiledo))
					doit = XPathHelper.evalBoolean(actionNode,getContextNode(),whiledo);
			
				// The while expression is re-evaluated after each invoke. If it is false from the
				// start, invoke never runs for that item.
				while(doit){
					doit = false;
					invoke(currentTarget);
					if(!"".equals(whiledo))
						doit = XPathHelper.evalBoolean(actionNode,getContextNode(),whiledo);	
				}
			}
			
			// Only a root action with no base action set sends the deferred events, in the order
			// rebuild, recalculate, revalidate, refresh. Each flag is cleared before its dispatch,
			// so a re-entrant set during the dispatch is not lost or repeated. An action whose page
			// was replaced meanwhile has no model left to update.
			if(isAlive() && parentAction == null && getModel().getBaseAction() == null){
				if(rebuildFlag){
					rebuildFlag = false;
					EventTable.dispatchEvent("xforms-rebuild",getModel().getDeclarationElement());
				}
				if(recalculationFlag){
					recalculationFlag = false;
					EventTable.dispatchEvent("xforms-recalculate",getModel().getDeclarationElement());
				}
				if(revalidationFlag){
					revalidationFlag = false;
					EventTable.dispatchEvent("xforms-revalidate",getModel().getDeclarationElement());
				}
				if(refreshFlag){
					refreshFlag = false;
					EventTable.dispatchEvent("xforms-refresh",getModel().getDeclarationElement());
				}
			}
			
			
		}
		catch(RuntimeException ex){
			// Both RuntimeException and XFormsException are reported as xforms-exception on the
			// model element instead of leaving the listener.
			EventTable.dispatchEvent(
					"xforms-exception",
					getModel().getDeclarationElement(),
					DomUtil.getExceptionAsString(ex));
		}
		catch(XFormsException efx ){
			EventTable.dispatchEvent(
					"xforms-exception",
					getModel().getDeclarationElement(),
					DomUtil.getExceptionAsString(efx));
		}
		finally{
			
			// Runs even on failure, so the next event starts with a cleared event and iterate set
			// to false.
			currentEvent = null;
			iterate = false;
				
		}
	}
}

public void handleEvent(Event evt, Node currentTarget){
	
	// Ignored once the processor is gone, or when an XML Events target is set and differs from the
	// current target. The propagate and defaultAction settings affect the event even when the
	// action is only queued.
	if(isAlive() && (target == null || target == currentTarget)){
		
		if(propagateStop)
			evt.stopPropagation();
		if(!perform)
			evt.preventDefault();
		
		this.currentEvent = evt;
			
		if(evt instanceof XFormsEvent )
			m_contextInfomation = ((XFormsEvent)evt).getContextInformation();
		else
			m_contextInfomation = null;
		
		
		// With the processor's action queue on, the action and its current target are pushed for
		// later execution instead of running now.
		if(getProcessor().isActionQueOn()){
			getProcessor().pushAction(this,currentTarget);
		}
		else{
		
			if(handler != null){
				// A fresh action is built from the handler element on every event with the same
				// parent binding, and its one-argument handleEvent uses the event's own target.
				Action action = ActionFactory.buildAction(parentBinding,handler);
				if(action != null)
					action.handleEvent(evt);
			}
			else{
				handleEventExecution(this,currentTarget);
			}
		}
	}
}

}
