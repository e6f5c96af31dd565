/*
 * Binds an XPath expression to the list of nodes it yields from the parent binding's node at the
 * parent's current index, and tracks which node in that list is current. The list is recomputed
 * lazily while the invalid flag is set, and invalidating also resets child nodeset bindings to
 * index 0. DOM and model events arrive at handleEvent. It locates the current index for the
 * modified node and turns structure events on the watched parent node prev into structureInserted
 * or structureDeleted notifications. It then walks the child bindings, forwarding value, readonly,
 * relevant, required and constraint changes to the registered BindingListener objects together
 * with the current index.
 */
package com.novell.xforms.model;

import com.novell.xforms.events.XFormsEvent;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.objects.NodeListImpl;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

/**
 * <p>
 * <b>A binding for a nodeset.</b> 
 * </p>
 * 
 */
public class NodesetBinding extends Binding
{

    /*****************************************************************************************************************************************************/
    /* PRIVATE MEMBERS */
    /*****************************************************************************************************************************************************/
    Node prev;
    
    /*****************************************************************************************************************************************************/
    /* CONSTRUCTORS */
    /*****************************************************************************************************************************************************/
    /**
     *  
     * @param model
     * @param parentBinding
     * @param refExpr
     */
    public NodesetBinding(Model model, Binding parentBinding, Node refExpr)
    {
        super(model, parentBinding, refExpr);
    }

    /**
     *  
     * @param model
     * @param parentBinding
     * @param expression
     * @param ns
     */
    public NodesetBinding(Model model, Binding parentBinding, String expression, Node ns)
    {
        super(model, parentBinding, expression, ns);
    }

    /*****************************************************************************************************************************************************/
    /* PUBLIC METHODS */
    /*****************************************************************************************************************************************************/
    /**
     *  
     * @param i
     */
    public void setCurrentIndex(int i)
    {
        // An index of -1 is treated as 0, so setCurrentIndex(-1) on a binding at index 2 moves it
        // to 0.
        if (i == -1) i = 0;        
        int old = index;
        index = i;
        if( old != index )
        {   
            // invalid() marks this binding and all child bindings. The flag is then overwritten
            // with isInBindingNodeset, so this binding stays invalid only when that returns true,
            // while the children stay invalidated either way.
            invalid();
            invalid = isInBindingNodeset(this);
        }
    }

    /**
     * Listeners attached to prev by recalculate are removed here only for a binding outside a
     * binding nodeset. For the other kind, prev is left as it is.
     */
    public void reset()
    {
        if( prev != null && !isInBindingNodeset(this) )
        {
            disableEvents(prev);
            prev = null;
        }
    }
    
    public int getLength()
    {
        // getLength forces a recalculation first when the list is flagged invalid, so callers
        // always see a current length.
        if ( invalid ) recalculate();
        return list.getLength();
    }

    
    boolean didPredicate = false;

    /**
     * The parent binding serves as the context node list, and its current index picks the context
     * node.
     */
    public void recalculate()
    {
        invalid();

        NodeList contextSet   = parentBinding;
        int contextPosition = parentBinding.getCurrentIndex();
        // An unset or out-of-range parent index yields an empty list and returns early. invalid is
        // left true, so the next getLength evaluates again.
        if ( contextPosition == -1 || contextPosition >= contextSet.getLength() )
        {
            list = NodeListImpl.EMPTY;
            return;
        } 
           
        if (compiled == null)
        {
            // The expression is compiled only once per binding, on the first recalculation. The
            // index names it depends on are collected at the same time and kept in indexNames.
            compiled = XPathHelper.compile(namespaceNode, contextSet.item(contextPosition), xpath);
            indexNames.addAll( XPathHelper.getIndexOfInterest(namespaceNode, contextSet.item(contextPosition), compiled) );            
        }

        list = XPathHelper.evalHomogenusNodeList(namespaceNode, contextSet, contextPosition, compiled);
        invalid = false;
       
        //
        //  We must first check to see if we could even applies events to ourself first.
        //
        if( isInBindingNodeset(this) )
        { 
            //
            //   To enter a nodeset we must keep track of the list of value changes.
            // We need to at the same time maintain the list of node we are
            // enabled on. If the list is empty then we must keep the parent which
            // is the document element. 
            // If a user inserts a node such as <derrrr/> for example then we
            // must be able to detect this event. Detect being the operative word.
            //
            registerCursorListener(false); 
            registerCursorListener(true); 
            // prev records the parent of the first node in the list, or null for an empty list.
            // That is the node whose structure events are accepted in handleEvent.
            if ( list.getLength() > 0 ) prev = list.item(0).getParentNode();
            else                        prev = null;
        }
        //
        //  A sub-binding must keep track of its changes to its binding, but
        // also needs to keep track of any changes to its context node. For
        // example say that there was a complex binding
        // "/data/expensive_context_case" and that it had a sub binding
        // "/data/c_one" and "/data/c_two" if during doing a recalculation
        // through the c_one binding that that user inserted a new node and
        // made "/data/expensive_context_case" have more nodes. We need to know
        // about those changes so that when c_two happens to be calculated
        // that its binding does not include not valid expensive_context_case.
        //
        else
        {
            // Outside a binding nodeset, listeners are attached only when prev is still null. Once
            // set, prev keeps pointing at the first parent found, even after later recalculations.
            if ( list.getLength() > 0 && prev== null )
            {               
                prev = list.item(0).getParentNode();
                enableEvents(prev);
            }
        }
    }
    
    /**
     * Besides what the base class registers, listens for the processor's structure inserted and
     * deleted events on the context node in the bubbling phase (useCapture false).
     */
    protected void enableEvents(Node context)                                           
    {        
        super.enableEvents(context);
        ((EventTarget)context).addEventListener("novell-structure-deleted", this, false);        
        ((EventTarget)context).addEventListener("novell-structure-inserted", this, false);
    }
        
    /**
     * Removal uses the same type, listener and capture flag as enableEvents, which DOM events
     * require for a listener to be removed.
     */
    protected void disableEvents(Node context)                                           
    {        
        super.disableEvents(context);
        ((EventTarget)context).removeEventListener("novell-structure-deleted", this, false);        
        ((EventTarget)context).removeEventListener("novell-structure-inserted", this, false);
    }
    
    /**
     *  Notifies the binding listeners that the value of a binding changed.
     * @param bind
     */
    void fireTextNodeChanged(Binding bind)
    {
        // Each listener receives the binding whose value changed and this nodeset's current index.
        if( bindingListeners != null )
        for (int j = 0; j < bindingListeners.size(); j++)
        {
            ((BindingListener)bindingListeners.get(j)).valueChanged(bind, getCurrentIndex());
        }
    }

    private void fireReadOnlyChanged(Binding bind, boolean b)
    {
        for (int j = 0; j < bindingListeners.size(); j++)
            ((BindingListener)bindingListeners.get(j)).readOnlyChanged(bind, b, getCurrentIndex());
    }

    private void fireConstraintChanged(Binding bind, boolean b)
    {
        for (int j = 0; j < bindingListeners.size(); j++)
            ((BindingListener)bindingListeners.get(j)).constraintChanged(bind, b, getCurrentIndex());
    }

    /**
     * A binding inside a binding nodeset does not notify its own listeners. It hands the change to
     * its parent, so the notification climbs until it reaches a binding for which
     * isInBindingNodeset is false.
     */
    public void fireContextChanged(Binding bind)
    {
        if( !isInBindingNodeset(this) )
            for (int j = 0; j < bindingListeners.size(); j++)
                ((BindingListener)bindingListeners.get(j)).contextChange(bind, getCurrentIndex());
        else
            getParentBinding().fireContextChanged(bind);
    }
    
    private void fireRelevantChanged(Binding bind, boolean b)
    {
        for (int j = 0; j < bindingListeners.size(); j++)
            ((BindingListener)bindingListeners.get(j)).relevantChanged(bind, b, getCurrentIndex());
    }

    private void fireRequiredChanged(Binding bind, boolean b)
    {
        for (int j = 0; j < bindingListeners.size(); j++)
            ((BindingListener)bindingListeners.get(j)).requiredChanged(bind, b, getCurrentIndex());
    }
    
    boolean first = false;

    /**
     * The list is invalidated and validated before the search, so the inserted node can be found.
     * With list [a, b, c] and b inserted, index becomes 1, b becomes current and listeners get
     * structureInserted(this, 1).
     */
    protected void fireStructureInserted(Node insertedNode)
    {
        int index = 0;
        invalid();
        validate();
        while (index < list.getLength() && list.item(index) != insertedNode) index++;
              
        if( index < list.getLength() )
        {                
            setCurrentIndex(index);
            for (int j = 0; j < bindingListeners.size(); j++)
                ((BindingListener)bindingListeners.get(j)).structureInserted(this, index);
        }
        // When the inserted node falls under this binding's list, every child nodeset binding gets
        // the same insertion so nested repeats update too.
        if( findCurrentIndex(insertedNode) )
            for( Iterator i = bindings.values().iterator(); i.hasNext(); ) 
            {
                Binding bind = (Binding)i.next();
                if( bind instanceof NodesetBinding)
                    ((NodesetBinding)bind).fireStructureInserted(insertedNode);
            }        
    }

    /**
     * The deletion is handled only when findCurrentIndex places the node within this binding's
     * list. If it matches an entry directly, this binding reports it; otherwise the event is
     * passed down to child nodeset bindings.
     */
    protected void fireStructureDeleted(Node insertedNode)
    {                
        int index = 0;
        validate();
    
        if( findCurrentIndex(insertedNode) )
        {
            while (index < list.getLength() && list.item(index) != insertedNode) index++;
 
            if( index < list.getLength() )
            {
                structureChanged();
                invalid();
                setCurrentIndex(index);                            
                for (int j = 0; j < bindingListeners.size(); j++)
                    ((BindingListener)bindingListeners.get(j)).structureDeleted(this, index);
            }
            else
                for( Iterator i = bindings.values().iterator(); i.hasNext(); ) 
                {
                    Binding bind = (Binding)i.next();
                    if( bind instanceof NodesetBinding)
                        ((NodesetBinding)bind).fireStructureDeleted(insertedNode);
                }                        
        }      
    }
    
    /**
     * A MutationEvent has a non-zero attrChange only for attribute modification, addition or
     * removal. In that case the related node (the attribute) is returned; for any other mutation
     * the event target is.
     */
    public Node getNode(MutationEvent mutation)
    { 
        short attrChange = mutation.getAttrChange();
        Node modifiedNode = null;
        if (attrChange != 0)
        {
            modifiedNode = mutation.getRelatedNode();
        }
        else
        {
            modifiedNode = (Node)mutation.getTarget();
        }
        return modifiedNode;
    }

    /**
     *  
     * @param event
     */
    public void handleEvent(Event event)
    {
        // Any Throwable is caught and printed, so nothing propagates back into DOM event dispatch.
        try
        {     
            String type = event.getType();           
            // A predicate change only invalidates and signals a context change. No index search or
            // child walk happens for it.
            if( "novell-predicate-changed".equals(type) )
            {
                invalid();
                fireContextChanged(this);
            }
            else
            {
                Binding bind = null;                                
                Node nd = ((XFormsEvent)event).getModifiedNode();  
                // The current index is moved to the list entry that contains the modified node,
                // when there is one, before any listener is notified.
                findCurrentIndex(nd);
                
                if( "novell-structure-inserted".equals(type) )
                {
                    Node nod = (Node)((XFormsEvent)event).getContextInformation();                    
                    // Structure events count only when their target is prev, the parent whose
                    // children form this list. The inserted or deleted node itself arrives as the
                    // event's context information.
                    if( event.getTarget() == prev )
                            fireStructureInserted(nod);
                }
                else if( "novell-structure-deleted".equals(type) )
                {
                    Node nod = (Node)((XFormsEvent)event).getContextInformation();
                    if( event.getTarget() == prev )                            
                            fireStructureDeleted(nod);
                }
                
                // The event is always forwarded down the child bindings, whatever its type.
                iteratorChildBindings(event, nd, bindings.values());                                
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    /**
     * Child nodeset bindings get the whole event through their own handleEvent. Other bindings are
     * compared by context node against the modified node, the event type picks which listener call
     * is made, and their children are then searched the same way recursively.
     */
    private void iteratorChildBindings(Event event, Node nd, Collection bindings)
    {
        String type = event.getType() ;
        for( Iterator i = bindings.iterator(); i.hasNext(); ) 
        {
            Binding bind = (Binding)i.next();               
            if( bind instanceof NodesetBinding)
                ((NodesetBinding)bind).handleEvent(event);
            else
            {
                if( bind.getContextNode() == nd )
                {
                    if( "novell-constraint-changed".equals(type) )
                        fireConstraintChanged(bind, bind.isConstrainted());                     
                    else                   
                    if( "novell-value-changed".equals(type) )
                        fireTextNodeChanged(bind);
                    else 
                    if( "novell-readonly-changed".equals(type) )                  
                        fireReadOnlyChanged(bind, bind.isReadOnly());                    
                    else
                    if( "novell-relevant-changed".equals(type) )                  
                        fireRelevantChanged(bind, bind.isRelevant());
                    else
                    if( "novell-required-changed".equals(type) )                  
                        fireRequiredChanged(bind, bind.isRequired());                    
                }
                iteratorChildBindings(event, nd, bind.bindings.values());
            }
       }  
    }
        
    /**
     * Each child nodeset binding is reset to index 0, and that call can invalidate its own
     * children in turn.
     */
    protected void invalid()
    {
        invalid = true;
        if ( bindings != null )
        {
            Iterator iter = bindings.values().iterator();
            while ( iter.hasNext() )
            {
                Binding bind = (Binding)iter.next();
                bind.invalid();
                if( bind instanceof NodesetBinding )
                {
                    ((NodesetBinding)bind).setCurrentIndex(0);
                }
            }         
        }
    }
    
    /**
     * @param nd
     */
    private boolean findCurrentIndex(Node nd)
    {
        // The listeners are added on a regular basis usually. We cannot assume
        // that the interested binding is still active.
        if( getContextNode() == null )
            return false;

        // An attribute is replaced by its owner element. The node is then climbed until it reaches
        // the level of this binding's context node. With context /data/item[2] and a change to a
        // text node inside /data/item[3]/name, the climb stops at item[3], found at list position
        // 2, so the index becomes 2.
        try
        {
            boolean ret = false;
            if( nd instanceof Attr )
                nd = ((Attr)nd).getOwnerElement();
            Node parent = getContextNode().getParentNode();
            while( nd != null && parent != nd.getParentNode() )                
                nd = nd.getParentNode();

            // The node is not under the context node's parent, so it cannot be in this list.
            if (nd == null )
                return false;        
                        
            int i = 0;
            while( i < list.getLength() && nd != list.item(i) ) i++;
            if ( i < list.getLength() )
            {
                setCurrentIndex(i);
                ret = true;
            }
                
            return ret;
        }
        catch( Throwable ex )
        {
            // Any failure during the search is printed and treated as not found.
            ex.printStackTrace();
            return false;
        }
    }
}
