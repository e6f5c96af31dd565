package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.resources.ResourceHelper;
import com.novell.xforms.xpath.XPathHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.EventTarget;

public class ActionFactory 
{
    /** Maps actions; the key is the resolved namespace URI and the local name joined by ':' */
    protected static Map actionMap = new TreeMap();

    /** Action classes, resolved lazily on first use */
    static Class actionBaseClass;
    static Class actionActionClass;
    static Class dispatchActionClass;
    static Class loadActionClass;
    static Class messageActionClass;
    static Class rebuildActionClass;
    static Class recalculateActionClass;
    static Class refreshActionClass;
    static Class resetActionClass;
    static Class revalidateActionClass;
    static Class sendActionClass;
    static Class setFocusActionClass;
    static Class setValueActionClass;
    static Class insertActionClass;
    static Class deleteActionClass;
    static Class setIndexActionClass;
    static Class submitActionClass;
    static Class toggleActionClass;
    static Class modelConstructHandlerClass;
    static Class modelConstructDoneHandlerClass;
    static Class modelDestructHandlerClass;
    static Class recalculationHandlerClass;
    static Class revalidationHandlerClass;
    static Class resetHandlerClass;
    static Class rebuildHandlerClass;
    static Class refreshHandlerClass;
    static Class bindingExceptionHandlerClass;
    static Class linkExceptionHandlerClass;
    static Class computeExceptionHandlerClass;
    static Class exceptionHandlerClass;

    /**
     * Runs once at class load and fills the shared map with the built-in actions and handlers.
     * Each field is still null here, so every line loads its class and caches it. A missing class
     * raises NoClassDefFoundError from classForName, and a class not assignable to Action makes
     * registerAction throw; either way ActionFactory fails to initialize. The "xforms-*" keys are
     * event names mapped to classes from the model package, and they go through the same lookup as
     * element names.
     */
    static 
    {
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "action",
			              actionActionClass == null ? (actionActionClass = ActionFactory.classForName( "com.novell.xforms.actions.ActionAction" )) : actionActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "dispatch",
			              dispatchActionClass == null ? (dispatchActionClass = ActionFactory.classForName( "com.novell.xforms.actions.DispatchAction" )) : dispatchActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "load",
			              loadActionClass == null ? (loadActionClass = ActionFactory.classForName( "com.novell.xforms.actions.LoadAction" )) : loadActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "message",
			              messageActionClass == null ? (messageActionClass = ActionFactory.classForName( "com.novell.xforms.actions.MessageAction" )) : messageActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "rebuild",
			              rebuildActionClass == null ? (rebuildActionClass = ActionFactory.classForName( "com.novell.xforms.actions.RebuildAction" )) : rebuildActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "recalculate",
			              recalculateActionClass == null ? (recalculateActionClass = ActionFactory.classForName( "com.novell.xforms.actions.RecalculateAction" )) : recalculateActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "refresh",
			              refreshActionClass == null ? (refreshActionClass = ActionFactory.classForName( "com.novell.xforms.actions.RefreshAction" )) : refreshActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "reset",
			              resetActionClass == null ? (resetActionClass = ActionFactory.classForName( "com.novell.xforms.actions.ResetAction" )) : resetActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "revalidate",
			              revalidateActionClass == null ? (revalidateActionClass = ActionFactory.classForName( "com.novell.xforms.actions.RevalidateAction" )) : revalidateActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "send",
			              sendActionClass == null ? (sendActionClass = ActionFactory.classForName( "com.novell.xforms.actions.SendAction" )) : sendActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "setfocus",
			              setFocusActionClass == null ? (setFocusActionClass = ActionFactory.classForName( "com.novell.xforms.actions.SetFocusAction" )) : setFocusActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "setvalue",
			              setValueActionClass == null ? (setValueActionClass = ActionFactory.classForName( "com.novell.xforms.actions.SetValueAction" )) : setValueActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "insert",
			              insertActionClass == null ? (insertActionClass = ActionFactory.classForName( "com.novell.xforms.actions.InsertAction" )) : insertActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "delete",
			              deleteActionClass == null ? (deleteActionClass = ActionFactory.classForName( "com.novell.xforms.actions.DeleteAction" )) : deleteActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "setindex",
			              setIndexActionClass == null ? (setIndexActionClass = ActionFactory.classForName( "com.novell.xforms.actions.SetIndexAction" )) : setIndexActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "submission",
			              submitActionClass == null ? (submitActionClass = ActionFactory.classForName( "com.novell.xforms.actions.SubmitAction" )) : submitActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "toggle",
			              toggleActionClass == null ? (toggleActionClass = ActionFactory.classForName( "com.novell.xforms.actions.ToggleAction" )) : toggleActionClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-model-construct",
			              modelConstructHandlerClass == null ? (modelConstructHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ModelConstructHandler" )) : modelConstructHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-model-construct-done",
			              modelConstructDoneHandlerClass == null ? (modelConstructDoneHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ModelConstructDoneHandler" ))
						                 : modelConstructDoneHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-model-destruct",
			              modelDestructHandlerClass == null ? (modelDestructHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ModelDestructHandler" )) : modelDestructHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-recalculate",
			              recalculationHandlerClass == null ? (recalculationHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.RecalculationHandler" )) : recalculationHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-revalidate",
			              revalidationHandlerClass == null ? (revalidationHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.RevalidationHandler" )) : revalidationHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-reset",
			              resetHandlerClass == null ? (resetHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ResetHandler" )) : resetHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-rebuild",
			              rebuildHandlerClass == null ? (rebuildHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.RebuildHandler" )) : rebuildHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-refresh",
			              refreshHandlerClass == null ? (refreshHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.RefreshHandler" )) : refreshHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-binding-exception",
			              bindingExceptionHandlerClass == null ? (bindingExceptionHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.BindingExceptionHandler" ))
						                 : bindingExceptionHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-link-exception",
			              linkExceptionHandlerClass == null ? (linkExceptionHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.LinkExceptionHandler" ))
						                 : linkExceptionHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-compute-exception",
			              computeExceptionHandlerClass == null ? (computeExceptionHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ComputeExceptionHandler" ))
						                 : computeExceptionHandlerClass );
        ActionFactory.registerAction( "http://www.w3.org/2002/xforms", "xforms-exception",
			              exceptionHandlerClass == null ? (exceptionHandlerClass = ActionFactory.classForName( "com.novell.xforms.model.ExceptionHandler" )) : exceptionHandlerClass );
    }

    /**
     * Builds an action.
     * This is the method you should call to get a new action instance
     * It factors in whether it is developer defined or custom extension based
     *
     * @param parentBinding The binding which these actions are inside. 
     * @param actionContextElement - identifies context element. 
     */
    public static Action buildAction( Binding parentBinding, Element actionContextElement ) 
    {
        /*
          If the observer attribute is present then a different target is used (provided by a different element)
          Otherwise the parent of actionContextElement is used 
        */
        return ActionFactory.buildAction( parentBinding, actionContextElement, actionContextElement.getParentNode() );
    }

    /**
     * Builds the action and stores it as the default action for its ev:event value on
     * actionContextElement, instead of adding a DOM listener. Returns null when no class is
     * registered for the element's name.
     */
    public static Action buildDefaultAction( Binding parentBinding, Element actionContextElement, Node target ) 
    {
        String URI = actionContextElement.getNamespaceURI();
        String localName = actionContextElement.getLocalName();
        String event = actionContextElement.getAttributeNS( "http://www.w3.org/2001/xml-events", "event" );
        Action action = ActionFactory.buildAction( parentBinding, actionContextElement, URI, localName );
        ActionFactory.bindDefaultAction( action, actionContextElement, event );

        return action;
    }

    /**
     * Keeps at most one default action per event name per node, in a map stored as user data under
     * "novell-default-map" and created on first use. A null action or event makes this a no-op;
     * the null check also matters because a TreeMap rejects a null key.
     */
    public static void bindDefaultAction( Action action, Node target, String event ) 
    {
        if (action != null && event != null) 
        {
            action.getNamespacedProperty( "http://www.w3.org/2001/xml-events", "phase", "default" );

            Map defaultMap = (Map)UserDataHelper.getObject( target, "novell-default-map" );
            
            if (defaultMap == null) {
                defaultMap = new TreeMap();
                UserDataHelper.setObject( target, "novell-default-map", defaultMap );
            }

            /* a pre-existing default action for the same event is replaced */
            defaultMap.put( event, action );

            // Recording the event lets getEventReg report it for this node even though no DOM
            // listener was added.
            ActionFactory.addEventReg( target, event );

            action.checkValidity();
        }
    }

    /**
     * Builds the action and registers it as a DOM listener for its ev:event. An ev:observer
     * attribute takes precedence over target and is resolved as an element ID. A null action is
     * returned as is, and the Node form of bindAction ignores it.
     */
    public static Action buildAction( Binding parentBinding, Element actionContextElement, Node target ) 
    {
        String URI = actionContextElement.getNamespaceURI();
        String localName = actionContextElement.getLocalName();
        String event = actionContextElement.getAttributeNS( "http://www.w3.org/2001/xml-events", "event" );
        Action action = ActionFactory.buildAction( parentBinding, actionContextElement, URI, localName );

        // if we have the observer extension attribute then 
        // we get the target for the action from the ID associated with the extension
        Attr tgt;
        
        if (action != null && (tgt = actionContextElement.getAttributeNodeNS( "http://www.w3.org/2001/xml-events",
								  "observer" )) != null) 
        {
            ActionFactory.bindAction( action, tgt.getNodeValue(), event );
        }
        else 
        {
            ActionFactory.bindAction( action, target, event );
        }

        return action;
    }

    /**
     * Names are kept per node in a set stored under "novell-event-map", so registering the same
     * event twice leaves one entry.
     */
    public static void addEventReg( Node node, String eventName ) 
    {
        Set eventRegs = (Set)UserDataHelper.getObject( node, "novell-event-map" );
        if (eventRegs == null) {
            eventRegs = new HashSet();
            UserDataHelper.setObject( node, "novell-event-map", eventRegs );
        }
        eventRegs.add( eventName );
    }

    /**
     * Returns the stored set itself, so later registrations show through it. A node with no
     * registrations gets the shared immutable empty set, and adding to that throws
     * UnsupportedOperationException.
     */
    public static Set getEventReg( Node node ) 
    {
        Set eventRegs = (Set)UserDataHelper.getObject( node, "novell-event-map" );

        if (eventRegs == null) {
            eventRegs = Collections.EMPTY_SET;
        }

        return eventRegs;
    }

    /**
     * Returns null when no class is registered for URI and localName. Otherwise init runs before
     * the action is returned, so a non-null result is always initialized.
     */
    public static Action buildAction( Binding parentBinding, Node actionContextElement, String URI, String localName ) 
    {
        Action action = ActionFactory.buildAction( actionContextElement, URI, localName );
        if (action != null) 
        {
            action.init( parentBinding, actionContextElement );
            return action;
        }
        return null;
    }

    /**
     * The ID is resolved through the XPath processor of the action's declaration element. When no
     * element carries it, an xforms-exception is dispatched to the model's declaration element and
     * the action stays unbound; nothing is thrown. action must not be null here.
     */
    public static void bindAction( Action action, String id, String event ) 
    {
        Node targetNode = XPathHelper.getProcessor( action.getDeclarationElement() ).getElementByID( id );
        
        if (targetNode == null) 
        {
            EventTable.dispatchEvent( "xforms-exception", action.getModel().getDeclarationElement(),
				      "The action " +
				      DomUtil.nodeToString( action.getDeclarationElement() ) + " has an observer attribute [" + id +
				      "] which does not have a corresponding ID on a element" );
        }
        else 
        {
            ActionFactory.bindAction( action, targetNode, event );
        }
    }

    /**
     * Does nothing for a null action, a null or empty event name, or a null target. DOM
     * getAttributeNS yields an empty string for an absent ev:event, so the length check also skips
     * elements without one. target must implement EventTarget or the cast fails.
     */
    public static void bindAction( Action action, Node target, String event ) 
    {
        if (action != null && event != null && event.length() > 0 && target != null) 
        {
            String phase = action.getNamespacedProperty( "http://www.w3.org/2001/xml-events", "phase", "default" );
            EventTarget etarget = (EventTarget)target;

            // Only the phase "capture" registers a capturing listener; "default" and any other
            // value register for the target and bubbling phases.
            etarget.addEventListener( event, action, "capture".equals( phase ) );
            action.checkValidity();
            ActionFactory.addEventReg( target, event );
        }
    }

    /**
     * For use with action extensions.
     *
     * @param extensionNode derives the namespace prefix mapping.
     * @param prefix the namespace prefix of the custom action; an empty prefix denotes the default namespace.
     * @param localName the localname of the custom action. This may not be null.
     * @param fqnClassName the fully qualified name of the class implementation of 
     * this custom action. This may not be null.
     */
    public static void addExtensionAction( Node extensionNode, String prefix, String localName, String fqnClassName ) 
    {
        // The map lives on the owner document, so an extension registered here is seen only by
        // nodes of that document.
        Map customActions = ActionFactory.getExtensionActionMap( extensionNode, true );	      
                
        Map prefixes = DomUtil.getNamespaceWithPrefix( extensionNode );

        // The empty prefix is looked up as "xmlns", the key that stands for the default namespace
        // in the prefix map. An unmapped prefix yields a null URI, which the lookup key spells as
        // "null".
        if ("".equals( prefix )) {
            prefix = "xmlns";
        }

        try 
        {
            // The thread's context class loader is used, so the extension class need only be
            // visible to the calling code, not to this library's loader. A class that is not an
            // Action surfaces as a RuntimeException from registerAction rather than as
            // XFormsRuntimeException. A second registration under the same name replaces the
            // first.
            ActionFactory.registerAction( customActions, (String) prefixes.get( prefix ), localName,
					  Thread.currentThread().getContextClassLoader().loadClass( fqnClassName ) );
        }
        catch( ClassNotFoundException ex ) 
        {
            throw new XFormsRuntimeException( ResourceHelper.getMessage( extensionNode, "ACTION_FACTORY_EXT_REGISTRATION_FAILED",
					  new Object[]{ prefixes.get( prefix ), localName, fqnClassName } ) );
        }
    }

    /**
     * Consults only the document's extension map and never creates it, so built-in actions in the
     * shared map report false.
     */
    public static boolean hasExtensionAction( Node node, String URI, String localname ) 
    {
        boolean has = false;
        Map map = ActionFactory.getExtensionActionMap( node, false );
        
        if (map != null) 
        {        
            has = map.containsKey( URI + ":" + localname );
        }

        return has;
    }

    /** 
     * @param extensionNode - contextualizes to the document on which this node is found.
     */
    private static Map getExtensionActionMap( Node extensionNode, boolean create ) 
    {
        Document doc = extensionNode.getOwnerDocument();
        Map customAction = (Map)UserDataHelper.getObject( doc, "novell-custom-actions" );	      
        
        if (customAction == null && create) 
        {
            customAction = new TreeMap();
            UserDataHelper.setObject( doc, "novell-custom-actions", customAction );
        }

        return customAction;
    }

    /**
     * Action factory hook.
     * For use in determining whether a node named by the local name and namespace URI denotes an action
     * registered either as a regular action or a custom registered action.
     * @param actionNode the action node defining a particular action context
     * @param namespaceURI the namespace URI of the action
     * @param localName the local name of the action under a particular namespace URI
     * @return true - if there exists a developer defined action or custom extension action 
     * for the given namespace and localname
     */
    public static boolean hasAction( Node actionNode, String namespaceURI, String localName ) 
    {
        // Uses the same key format and precedence as buildAction: extension map first, then the
        // shared map.
        String lookup = namespaceURI + ":" + localName;
	// lookup takes the namespace + localName

        boolean isXmlListener = false;
        Class clazz = null;
        
        if (actionNode != null) 
        {
            Map customActionMap = ActionFactory.getExtensionActionMap( actionNode, false );
            
            if (customActionMap != null) 
            {
                clazz = (Class)customActionMap.get( lookup );
            }
            
            // An ev:listener element counts as an action even though no class is registered for
            // it.
            isXmlListener = "http://www.w3.org/2001/xml-events".equals( actionNode.getNamespaceURI() ) && 
		"listener".equals( actionNode.getLocalName() );
        }

        if (clazz == null) 
        {
            clazz = (Class)ActionFactory.actionMap.get( lookup );
        }

        return clazz != null || isXmlListener;
    }

    /**
     * Action factory hook.
     * Note we can't check if the actionNode is developer developed or custom extension 
     * based because there might be some discrepancies in the order for which these items are 
     * registered into the action factory. This method may perform the look up each time.
     * For instance at the time the action factory is constructed (statically), an extension
     * of some form may not be loaded which may potentially handle an action which is
     * known about on the action factory. 
     * Extension actions for now take precedence over developer defined actions.
     *
     * @param actionNode references the action context element from which this action has been declared
     * This parameter is required to contextualize on the extension URI mapping for this element.
     * @param namespaceURI the namespaceURI of this action
     * @return an action or null if no such within the context specified
     */
    private static Action buildAction( Node actionNode, String namespaceURI, String localName ) 
    {
        Action action = null;
        String lookup = namespaceURI + ":" + localName;
        Class clazz = null;

        if (actionNode != null) 
        {
            Map customActionMap = ActionFactory.getExtensionActionMap( actionNode, false );
            if (customActionMap != null) 
            {
                clazz = (Class)customActionMap.get( lookup );
            }
        }
        
        if (clazz == null) 
        {
            clazz = (Class)ActionFactory.actionMap.get( lookup );
        }

        // An unknown name yields null rather than an exception.
        if (clazz != null) 
        {
            try 
            {
                // The class needs an accessible no-argument constructor. Each reflective failure
                // is rethrown as XFormsRuntimeException carrying the URI and local name, with its
                // own message key.
                action = (Action)clazz.newInstance();
            }
            catch( InstantiationException ie ) 
            {
                String msg = ResourceHelper.getMessage( actionNode, "ACTION_FACTORY_BUILD_INSTANCE", new Object[]{ namespaceURI, localName } );
                throw new XFormsRuntimeException( msg, ie );
            }
            catch( IllegalAccessException iae ) 
            {
                String msg = ResourceHelper.getMessage( actionNode, "ACTION_FACTORY_BUILD_ACCESS", new Object[]{ namespaceURI, localName } );
                throw new XFormsRuntimeException( msg, iae );
            }
            catch( IllegalArgumentException iare ) 
            {
                String msg = ResourceHelper.getMessage( actionNode, "ACTION_FACTORY_BUILD_CONSTRUCTOR", new Object[]{ namespaceURI, localName } );
                throw new XFormsRuntimeException( msg, iare );
            }
        }
        
        return action;
    }

    /**
     * adds or replaces an action, where the key is URI + ":" + localName
     * @param URI resolved namespace URI for this action
     * @param name localName
     * @param actionClass the class to instantiate for this action.
     */
    public static void registerAction( String URI, String name, Class actionClass ) 
    {
        // Changes the map shared by every document; per-document actions go through
        // addExtensionAction instead.
        ActionFactory.registerAction( ActionFactory.actionMap, URI, name, actionClass );
    }

    /**
     * A second registration under the same key replaces the first. A null actionClass makes
     * isAssignableFrom throw NullPointerException.
     */
    private static void registerAction( Map actionMap, String URI, String name, Class actionClass ) 
    {
        // The Action base class is loaded on the first call, which comes from the static block,
        // and is cached afterwards.
        if ((actionBaseClass == null ? (actionBaseClass = ActionFactory.classForName( "com.novell.xforms.actions.Action" )) : actionBaseClass).isAssignableFrom( actionClass )) 
        {
            actionMap.put( URI + ":" + name, actionClass );
        }
        else 
        {
            throw new RuntimeException( ResourceHelper.getMessage( "ACTION_FACTORY_REGISTRATION_FAILED", new Object[]{ URI, name } ) );
        }
    }

    /**
     * Deregisters an action which was previously registered with registerAction
     * @param URI resolved namespace URI for this action
     * @param name localName
     */
    public static void deregistrateAction( String URI, String name ) 
    {
        // Removes only from the shared map; extension maps are untouched, and an unknown key is a
        // no-op.
        ActionFactory.actionMap.remove( URI + ":" + name );		
    }

    /**
     * Converts ClassNotFoundException into an Error so the static block needs no checked-exception
     * handling. An Error thrown during class initialization propagates as is, and later uses of
     * the class fail with NoClassDefFoundError.
     */
    static Class classForName(String className) {
       try {
            return Class.forName( className );
       }catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError( e.getMessage() );
       }
    }
}// end class ActionFactory
