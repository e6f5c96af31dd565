/*
 * Builds a model's instance documents, attaches its actions once and loads its schemas when the
 * model-construct event is handled. Each instance element is taken either from the document its
 * linker retrieves, when it has a src attribute, or from its element child. That node is
 * deep-copied, with surrounding comments and processing instructions, into a fresh document and
 * stored in the model's instance map: under the key null for the first instance, and under its id.
 * Problems are reported as xforms-exception or xforms-link-exception events rather than thrown.
 * Later stages run only while the model reports no errors.
 */
package com.novell.xforms.model;

import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.Namespaces;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.schema.handler.HfoSchemaHandlerImpl;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xlink.URINotFoundException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

/**
 * <p>
 * <b>The Intitalization event handler. This event handler implements the
 * necessary functionality described in the model construction sechtion of the
 * xforms speciifcation</b>
 * </p>
 * 
 */
public class ModelConstructHandler extends Handler
{  
    /**
     * Set the first time actions are built, so a later model-construct on the same handler
     * rebuilds instances and schemas but does not attach the action elements a second time.
     */
    boolean actionsAttached = false; 

    /*****************************************************************************************************************************************************/
    /* PUBLIC METHODS */
    /*****************************************************************************************************************************************************/
    /**
     * Called by the model when the model-construct event is dispatched.
     *  
     *  
     */
    public void  handle()        
    {           
        // Notification stays off while instance documents are replaced. Both branches below turn
        // it back on before actions, schemas or rebuild work run.
        model.setEventNotification(false);

        //
        // Reset the instance documents.
        //
        model.instanceDocument = null;
        // With no instance elements the map stays null, but action attachment and schema loading
        // below still run when no errors are recorded.
        if ( model.m_instance != null )
        {
            //
            // Iterate over each instance node.      
            //
            for (int instanceCount = 0; instanceCount < model.m_instance.length; instanceCount++)
            {
                Element instanceNode = model.m_instance[instanceCount];                                    
                boolean hadChildren = false;
                int childid = 0;
                Document instanceDocument = null;
                // Only the presence of the src attribute decides the path. Its value is not
                // checked here.
                boolean linked = instanceNode.getAttributeNode("src") != null;  
                boolean failedLinking = false;
                //
                // Attempt to pull the document referenced by the src attribute.
                //
                try
                {
                    // The linker is called for every instance element, linked or not. Its result
                    // is stored under the key DOM, and the linked branch below reads it back from
                    // there.
                    UserDataHelper.setObject(instanceNode, "DOM", model.m_linker.retrieve(instanceNode));
                }
                catch (XFormsException xe)
                {
                    // A failed retrieval only sets failedLinking. That flag matters only for
                    // linked elements, so an inline instance still proceeds with its element
                    // child.
                    EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Error expanding the link on element " + DomUtil.nodeToString(instanceNode));
                    failedLinking = true;
                }
                catch (LocatorFactory.UnknownSchemeException e)
                {
                    EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Error expanding the link on element" + DomUtil.nodeToString(instanceNode));
                    failedLinking = true;
                }            
                //
                // Find the child node that is an element for the instance
                // document. If there is none then this is an error
                //
                if ( !linked )
                {
                    NodeList list = instanceNode.getChildNodes();
                    // The loop stops right after the first element child, leaving childid one past
                    // it. For children [text, element, text], childid is 1 when hadChildren turns
                    // true, the increment makes it 2, and item(childid - 1) later picks the
                    // element at 1.
                    for (childid = 0; !hadChildren && childid < list.getLength(); childid++)
                    {
                        if (list.item(childid).getNodeType() == Node.ELEMENT_NODE)
                        {
                            hadChildren = true;
                        }
                    }
                    //
                    // There was a problem with the instance document.
                    //            
                    if ( !hadChildren )
                    {
                        // No document is built for an empty inline instance. The map entry for
                        // this position is skipped, and the dispatched exception is what makes
                        // hadErrors true later.
                        EventTable.dispatchEvent("xforms-exception", model.getDeclarationElement(), "Instance element is empty " + DomUtil.nodeToString(instanceNode));
                    }
                }

                //
                //  If there was a root element then create a new document and
                // add all element nodes with in the instance to the document. This
                // style of copying is used to removed the dependencies on the base 
                // document being used.
                //  
                //          
                if (!failedLinking && linked || hadChildren )
                {
                    // Reached for a linked instance whose retrieval succeeded, or for an inline
                    // instance that has an element child.
                    Element nroot = null;
                    Node nd = null;
                    if ( !linked )
                    {
                        // Uses the index left by the search loop, so this is the first element
                        // child of the instance element.
                        nd = instanceNode.getChildNodes().item(childid - 1);
                    }
                    else
                    {
                        // For a linked instance the root comes from the document stored under DOM
                        // by the retrieval step, not from the instance element's own children.
                        nd = ((Document)UserDataHelper.getObject(instanceNode, "DOM")).getDocumentElement();
                    }
                    // The deep import copies the root into a new document owned by this model, so
                    // edits to the instance never touch the host form document or the retrieved
                    // one.
                    instanceDocument = model.m_processor.getDocumentBuilder().newDocument();
                    nroot = (Element)instanceDocument.appendChild(instanceDocument.importNode(nd, true));
                    Node sibling = nd;

                    //
                    //  Bring in any leading comments or processing instructions to the document
                    //                                
                    while ((sibling = sibling.getPreviousSibling()) != null)
                    {
                        // Only comments and processing instructions before the root are copied.
                        // Text and any earlier elements are ignored.
                        switch (sibling.getNodeType())
                        {
                            case Node.COMMENT_NODE:
                            case Node.PROCESSING_INSTRUCTION_NODE:
                                // Walking backwards while always inserting at the front keeps the
                                // original order. With comments A then B before the root, B is
                                // inserted first giving [B, root], then A giving [A, B, root].
                                instanceDocument.insertBefore(instanceDocument.importNode(sibling, true), instanceDocument.getFirstChild());
                                break;
                        }
                    }
                    //
                    //  Bring in any trailing comments or processing instructions to the document
                    //
                    sibling = nd;
                    while ((sibling = sibling.getNextSibling()) != null)
                    {
                        switch (sibling.getNodeType())
                        {
                            case Node.ELEMENT_NODE:
                                // A second element after the root is reported but not copied, so
                                // the instance document still has a single document element.
                                EventTable.dispatchEvent("xforms-exception", model.getDeclarationElement(), "There are several elements in the instance element " + DomUtil.nodeToString(instanceNode));
                                break;
                            case Node.COMMENT_NODE:
                            case Node.PROCESSING_INSTRUCTION_NODE:
                                // Trailing nodes are appended in document order after the root.
                                instanceDocument.appendChild(instanceDocument.importNode(sibling, true));
                                break;
                        }
                    }  
                    //
                    //  Bring in all namespace declarations.
                    //                                     
                    if( !linked )
                    {
                        // Only inline roots get this step. The instance element and the new root
                        // are handed to DomUtil so prefixes declared in the host document can
                        // travel with the copy; a retrieved root already comes from its own parsed
                        // document.
                        DomUtil.importNamespaceDeclaration(instanceNode, nroot);
                    }
                }
                //
                // Push the newly created dom document to be a member of the map
                // of the all possible instances available to the instance()
                // expressions.
                //
                if (instanceDocument != null)
                {
                    // Stored on the document so code holding only an instance node can find its
                    // model and processor. The processor is held through a WeakReference and is
                    // not kept alive by the document.
                    UserDataHelper.setObject(instanceDocument, "novell-model", model);
                    UserDataHelper.setObject(instanceDocument, "novell-processor", new WeakReference(model.m_processor));
                    //
                    //  This is the first document. This document becomes the 
                    // default instance document.
                    //
                    if ( instanceCount == 0)
                    {
                        // The first instance always starts a new map. Its document is the default,
                        // reachable with the key null and, when it has an id, also by that id.
                        model.instanceDocument = new HashMap();
                        model.instanceDocument.put(null, instanceDocument);
                        String id = DomUtil.getAttributeValue(instanceNode, "id");
                        if (id != null)
                        {
                            //
                            //  Register the default instance document under its ID as well.
                            //
                            model.instanceDocument.put(id, instanceDocument);
                            // defaultID is reset to null when the first instance has no id, so a
                            // value from an earlier construct does not linger.
                            model.defaultID = id;
                        }
                        else
                        {
                            model.defaultID = null;
                        }
                    }
                    else
                    {
                        //
                        //  This is all other documents.  Make sure they all have ID's
                        //
                        String id = DomUtil.getAttributeValue(instanceNode, "id");
                        if (id != null)
                        {
                            // The map can still be null here when the first instance produced no
                            // document, for example an empty inline instance, so it is created on
                            // demand.
                            if (model.instanceDocument == null)
                            {
                                model.instanceDocument = new HashMap();
                            }
                            model.instanceDocument.put(id, instanceDocument);
                        }
                        else
                        {
                            // A later instance without an id is built but never put in the map, so
                            // no instance() lookup can reach it.
                            EventTable.dispatchEvent("xforms-exception", model.getDeclarationElement(), "ID is required on all non default instance documents. Failed for " + DomUtil.nodeToString(instanceNode));
                        }
                    }
                }
            }
            // Notification is restored before the default binding is built, so events from here on
            // reach listeners.
            model.setEventNotification(true);
            if ( !model.hadErrors() )
            {
                // The root binding is created only when every instance step succeeded. It wraps
                // the document element of the model's instance document, and actions are later
                // built against it.
                model.m_instance_binding = new Binding(model.getInstanceDocument().getDocumentElement());
            }         
        }
        else
        {
            model.setEventNotification(true);
        }
        //
        //  If we atleast managed to have success in making the minimum required XML instances then go on. 
        //
        if ( !model.hadErrors() )
        {
            //
            //  If the actions have not been attached to the model then attach them.
            // Once the actions are attached to the model and if the model must
            // be reconstructed then the actions are not attached again.
            //
            if( !actionsAttached )
            {
                // The flag is set before the loop, so a failure while building one action does not
                // cause the loop to be run again on a later construct.
                actionsAttached = true;
                NodeList childlist = model.getDeclarationElement().getChildNodes();
                for (int i = 0; i < childlist.getLength(); i++)
                {
                    Node child = childlist.item(i);
                    // Only direct children of the model element are tested against the actions
                    // filter. Actions nested deeper are not built here.
                    short isActionNode = Namespaces.ACTIONS_NODEFILTER.acceptNode(child);
                    if ( isActionNode == NodeFilter.FILTER_ACCEPT )
                    {
                        ActionFactory.buildAction(model.m_instance_binding, (Element)child);
                    }
                }
            }
            
            // A new schema handler replaces the previous one on every construct. It is stored on
            // the model element under novell-schema-handler, where other code can find it.
            HfoSchemaHandlerImpl schemaHandler = new HfoSchemaHandlerImpl();
            HashSet targetNamespaces = new HashSet();
            //  Import any schemas attached directly to the schema attribute or
            // registered to the model.
            UserDataHelper.setObject(model.m_element, "novell-schema-handler", schemaHandler);                  
            // The iterator walks every descendant element of the model element that passes the
            // schema element filter. It is only consumed after the schema attribute has been
            // handled, so schemas named in the attribute are imported first.
            NodeIterator schemas = ((DocumentTraversal)model.m_element.getOwnerDocument()).createNodeIterator(model.m_element,
                                                                                                              NodeFilter.SHOW_ELEMENT, Namespaces.SCHEMA_ELEMENT_NODEFILTER,
                                                                                                              true);          
            String schemaUris = DomUtil.getAttributeValue(model.m_element, "schema");
            XFormsProcessor processor = getProcessor();
            String uri = null;
            if ( schemaUris != null )
            {
                // The schema attribute holds a space-separated list. Each token is loaded and
                // imported on its own, and a failure on one token does not stop the rest.
                StringTokenizer tokens = new StringTokenizer(schemaUris, " ");              
                while (tokens.hasMoreTokens())
                {
                    try
                    {
                        uri = tokens.nextToken();
                        Element schemaRoot = null;
                        Locator loc = processor.getBaseLocator();
                        // A token such as #s1 names an element with id s1 in the processor's
                        // document. It is copied into its own document with its namespace
                        // declarations, and the base locator is passed on when importing it.
                        if (uri.startsWith("#"))
                        {
                            // Copied into its own document with its namespaces, as inline schemas are.
                            Element element = processor.getElementByID(uri.substring(1));
                            Document dom = processor.getDocumentBuilder().newDocument();
                            schemaRoot = (Element)dom.appendChild(dom.importNode(element, true));
                            DomUtil.importNamespaceDeclaration(element, schemaRoot);
                        }
                        else
                        {
                            // Any other token is resolved as a link against the processor's base
                            // locator, fetched with the GET method and parsed into a new document
                            // whose root is the schema.
                            loc = LocatorFactory.getLocator(model.m_element, uri, processor.getBaseLocator());
                            loc.setMethod("GET");
                            Document dom = processor.getDocumentBuilder().parse(loc.getInputSource());
                            schemaRoot = dom.getDocumentElement();
                        }
                        // getAttribute returns an empty string when the attribute is absent. Two
                        // schemas without a targetNamespace therefore count as duplicates of each
                        // other.
                        String tn = schemaRoot.getAttribute("targetNamespace");
                        if (targetNamespaces.contains(tn))
                        {
                            EventTable.dispatchEvent("xforms-exception", model.getDeclarationElement(), "Namespace " + tn + " included more than once");
                            // A duplicate namespace is reported and its schema is not imported.
                            // The first schema seen for that namespace stays in effect.
                            continue;
                        }
                        targetNamespaces.add(tn);
                        schemaHandler.importSchema(schemaRoot, loc);
                    }
                    catch (URINotFoundException notFound)
                    {
                        // Each catch below reports the token that failed as an
                        // xforms-link-exception and lets the loop go on to the next token.
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "URI not found " + uri + " the locator scheme is not supported");
                    }
                    catch (LocatorFactory.UnknownSchemeException unknownScheme)
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Error loading  " + uri + " the locator scheme is not supported");
                    }
                    catch (IllegalArgumentException ie)
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "The schema from uri " + uri + " does not have the required targetNamespace defined");
                    }
                    catch (XFormsException xEx)
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "XFormsException expanding " + uri + " " + xEx.getMessage());
                    }
                    catch (RuntimeException rEx) 
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Runtime exception reading " + uri + " " + rEx.getMessage());
                    }
                    catch (SAXException rEx) 
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "SAX exception reading " + uri+ " " + rEx.getMessage());
                    }
                    catch (IOException rEx) 
                    {
                        EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "I/O exception reading " + uri + " " + rEx.getMessage());
                    }
                }
            }          
            Element element;            
            // Inline schema elements share targetNamespaces with the attribute list. A namespace
            // already loaded from the attribute is reported here as included more than once.
            while ((element = (Element)schemas.nextNode()) != null)
            {
                try
                {
                    String tn = element.getAttribute("targetNamespace");
                    if (targetNamespaces.contains(tn))
                    {
                        EventTable.dispatchEvent("xforms-exception", model.getDeclarationElement(), "Namespace " + tn + " included more than once");
                        continue;
                    }
                    targetNamespaces.add(tn);                                       
                    // Each inline schema is copied into its own document, with its namespace
                    // declarations, before import, the same way as #id references.
                    Document dom = processor.getDocumentBuilder().newDocument();                      
                    dom.appendChild(dom.importNode(element, true));
                    DomUtil.importNamespaceDeclaration(element,dom.getDocumentElement());
                    schemaHandler.importSchema(dom.getDocumentElement(),processor.getBaseLocator());                                                              
                }
                catch (IllegalArgumentException ie)
                {
                    EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Error reading  " + DomUtil.nodeToString(element) + " " + ie.getMessage());
                }
                catch (XFormsException e)
                {
                    EventTable.dispatchEvent("xforms-link-exception", model.getDeclarationElement(), "Error reading  " + DomUtil.nodeToString(element) + " " + e.getMessage());
                }
            }
            // Releases the iterator once traversal is done.
            schemas.detach();       
            if( !model.hadErrors() )
            {
                // When the system property ENABLE_INITIAL_EVENTS equals TRUE, ignoring case,
                // rebuild, recalculate and revalidate are dispatched as events in that order.
                // Otherwise the same three flags are set and processed directly through doFlags.
                if( "TRUE".equalsIgnoreCase(System.getProperty("ENABLE_INITIAL_EVENTS")) )
                {               
                    dispatchEvent(model.getDeclarationElement(), "xforms-rebuild");   
                    dispatchEvent(model.getDeclarationElement(), "xforms-recalculate");
                    dispatchEvent(model.getDeclarationElement(), "xforms-revalidate");
                }
                else
                {      
                    model.setRebuildFlag(true);   
                    model.setRecalculationFlag(true);
                    model.setRevalidationFlag(true);
                    model.doFlags();
                }   
            }
        }
        // End xforms:schema processing.
    }

    // End handle(...) method.

} // End ModelConstructHandler class definition.
