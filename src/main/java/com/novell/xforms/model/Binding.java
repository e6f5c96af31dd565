/*
 * Ties a binding expression to the instance nodes it selects, evaluated against the current node
 * of its parent binding, and relays changes on those nodes to registered listeners. Bindings form
 * a tree: each constructor registers the new binding with its parent, and evaluation is lazy, with
 * invalid() marking a subtree stale and getContextNode, getLength or validate re-running
 * recalculate on demand. After evaluation a binding listens for value and state events on its
 * first node, and for cursor moves of the repeats its expression refers to, and passes them on as
 * BindingListener calls. Bindings lying inside a nodeset binding hand these notifications up to
 * their parent instead.
 */
package com.novell.xforms.model;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.events.XFormsEvent;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.NodeListImpl;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/** A Binding is the association between a sequence of nodes in an instance document and an element in the DOM tree that
  * represented by the UIComponent in the UI tree.
  */
public class Binding implements EventListener, NodeList, Repeat.CursorListener
{
    /**
     * Binding whose list and current index give this binding its evaluation context; it is null
     * only for a fixed-node binding.
     */
    protected Binding parentBinding;
    /**
     * Listeners notified by the fire methods; created lazily by addBindingListener.
     */
    protected List bindingListeners;

    /**
     * Nodes selected by the last evaluation; it is replaced on every recalculate.
     */
    protected NodeList list;
    protected String xpath;
    /**
     * Expression compiled on the first recalculate that has a usable context, then reused for
     * every later evaluation.
     */
    protected Expression compiled;
    /**
     * Child bindings, shared empty map until the first child is added, then a TreeMap keyed by a
     * kind prefix plus the child's expression.
     */
    protected Map bindings=Collections.EMPTY_MAP;
    /**
     * Position in list used as the context node; getContextNode yields null when it lies past the
     * end of list.
     */
    protected int index = 0;
    /**
     * When set, the binding always resolves to this node and never evaluates an expression.
     */
    protected Node fixedNode;
    /**
     * Node that gives the namespace context for compiling and evaluating the expression.
     */
    protected Node namespaceNode;
    protected Model model;

    /**
     * Only stored and returned here; set from outside through setPredicateNodes.
     */
    protected Set predicateNodes;

    //Repeats
    protected HashSet indexNames=new HashSet();

    /**
     * Starts true so the first access to the context node triggers an evaluation.
     */
    protected boolean invalid=true;

    /** The node this binding currently listens to for state and value events. */
    Node prev;

    /**
     * Creates a binding with no parent, expression or model: getLength reports 1, getContextNode
     * returns the node, and recalculate does nothing.
     */
    public Binding(Node fixedNode)
    {
        this.fixedNode=fixedNode;
    }

    public Binding(Model model, Binding parentBinding, Node bind)
    {
        // The node's value supplies the expression and the node itself supplies the namespace
        // context.
        this(model, parentBinding, bind.getNodeValue(), bind);
    }

    public Binding(Model model, Binding parentBinding, String xpath, Node namespaceNode)
    {
        this.parentBinding=parentBinding;
        this.xpath=xpath;
        this.model=model;
        // parentBinding must be non-null; the child is registered before evaluating, so the
        // parent's invalid() and structureChanged reach it from the start.
        parentBinding.addChildBinding(xpath, this);
        // namespaceNode has to be assigned before recalculate, which compiles the expression
        // against it.
        this.namespaceNode=namespaceNode;
        recalculate();
    }

    public String getRef()
    {
        return xpath;
    }

    public void setPredicateNodes(Set bindNodes)
    {
        this.predicateNodes=bindNodes;
    }

    public Set getPredicateNodes()
    {
        return predicateNodes;
    }

    /**
     * Returns the text of the context node, or an empty string when the expression currently
     * selects nothing.
     */
    public String getValue()
    {
        Node context=getContextNode();

        if (context!=null) {
            return DomUtil.getText(getContextNode());
        }

        return "";
    }

    /**
     * Walks up the parent chain and reports whether bind sits inside an enclosing nodeset binding,
     * which decides whether listeners are kept here and whether events are handled locally or
     * forwarded upward.
     */
    public boolean isInBindingNodeset(Binding bind)
    {
        boolean ret=false;
        if (parentBinding instanceof NodesetBinding) {
            // Any value binding under a nodeset binding counts as inside it, regardless of its
            // node.
            ret=bind instanceof ValueBinding;
            
            if (!ret) {
                Node parent=parentBinding.getContextNode();
                if (parent!=null) {
                    // Compares against the parent of the nodeset's current node; for a nodeset
                    // whose current node is /a/item[1], a binding on /a or on /a/item[2]/name
                    // counts as inside.
                    parent=parent.getParentNode();
                }
    
                if (parent!=null) {
                    Node child=bind.getContextNode();
        
                    while (!ret && child!=null) {
                        if (parent==child) {
                            ret=true;
                        } else {
                            child=child.getParentNode();
                        }
                    }
                }
            }
        }

        // When no nearer nodeset binding matches, the question is passed up, so it ends false at
        // the root binding.
        if (parentBinding != null && !ret) {
            ret=parentBinding.isInBindingNodeset(bind);
        }
        return ret;
    }

    public void setValue(String value)
    {
        Node context=getContextNode();

        if (context!=null) {
            if (context.getNodeType()==Node.ELEMENT_NODE) {
                Attr a;
                // An xsi:nil attribute is set to false before text is written, so the element does
                // not stay marked nil while holding content.
                a=((Element)context).getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
                if (a!=null) {
                    a.setNodeValue("false");
                }
            }
            DomUtil.setText(context, value);

            // The model is recalculated, then revalidated, then refreshed, in that order, on its
            // declaration element; nothing is written or dispatched when no node is selected.
            EventTable.dispatchEvent("xforms-recalculate", model.getDeclarationElement());
            EventTable.dispatchEvent("xforms-revalidate", model.getDeclarationElement());
            EventTable.dispatchEvent("xforms-refresh", model.getDeclarationElement());
        }
    }

    public Expression getCompiledExpression()
    {
        return compiled;
    }

    public Node getNamespaceNode()
    {
        return namespaceNode;
    }

    /** The same as the list.getLength() function.
     *  @return the number of nodes in the list
     */
    public int getLength()
    {
        // Validates first, so after structureChanged this reports the length after the change.
        if (fixedNode!=null) {
            // A fixed-node binding always holds exactly its one node.
            return 1;
        } else {
            validate();
            return list.getLength();
        }
    }

    public Node getContextNode()
    {
        // Fixed node wins; otherwise a stale list is re-evaluated before reading the node at
        // index.
        Node n=fixedNode;
        if (n==null) {
            if (invalid) {
                validate();
            }
            if (list.getLength() > index) {
                n=list.item(index);
            } else {
                n=null;
            }
        }
        return n;
    }

    /** Returns the n-th item in the collection.
     *  @param index  The index of the requested item.
     *  @return  The node at the <code>index</code>th position in the
     *   <code>NodeList</code>, or <code>null</code> if that is not a valid index.
     */
    public Node item(int index)
    {
        // Index 0 of a fixed binding returns the fixed node; other requests read list as last
        // evaluated, without validating first as getLength does.
        if (fixedNode!=null && index==0) {
            return fixedNode;
        } else {
            return list.item(index);
        }
    }

    public void setCurrentIndex(int index)
    {

    }

    public XSDatatype getType()
    {
        Node context=getContextNode();

        if (context!=null) {
            // Reads an array attached to the context node under the novell-datatype key.
            Object[] dt=(Object[])UserDataHelper.getObject(getContextNode(), "novell-datatype");

            if (dt!=null) {
                // Scans slots 2, 1, 0 in that order, so the highest slot holding an XSDatatype
                // wins; the stored array needs at least three entries.
                for (int i=2; i>=0; i--) {
                    if (dt[i]!=null && dt[i] instanceof XSDatatype) {
                        return (XSDatatype)dt[i];
                    }
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public int getCurrentIndex()
    {
        if (fixedNode!=null) {
            return 0;
        }
        // Reports -1 when nothing is selected; recalculate in a child treats -1 as no context and
        // yields an empty list.
        if (list==null || list.getLength() == 0) {
            return -1;
        }
        return index;
    }

    private boolean getAttachedBoolean(String key, boolean defaultValue)
    {
        return getAttachedBoolean(getContextNode(), key, defaultValue);
    }

    /**
     * Reads a Boolean attached to the node under key and falls back to defaultValue when none is
     * attached.
     */
    public static boolean getAttachedBoolean(Node n, String key, boolean defaultValue)
    {
        Boolean b=(Boolean)UserDataHelper.getObject(n, key);

        if (b==null) {
            return defaultValue;
        } else {
            return b.booleanValue();
        }
    }

    /**
     * Reports whether any ancestor carries checkFor for key; an attribute starts from its owning
     * element, any other node from its parent, so the node's own flag is not consulted.
     */
    public static boolean checkInherited(Node n, String key, boolean defaultValue, boolean checkFor) {
        // If the context is an Attribute node then it is inherited context
        // From the parent element
        if (n.getNodeType() == Node.ATTRIBUTE_NODE ) {
           n = ((Attr) n).getOwnerElement();
        }
        else // otherwise start from the parent node
        {
         n = n.getParentNode();
        }

        Node temp = n; // The check starts with the immediate parent.
        while(temp != null) {
           // Ancestors without an attached flag take defaultValue; with default false and checkFor
           // true, only an ancestor explicitly marked true makes this return true.
           if(getAttachedBoolean(temp, key, defaultValue) == checkFor) {
              return true;
           }
           temp = temp.getParentNode();
        }
        return false;
    }

    public boolean isReadOnly()
    {
        Node context=getContextNode();
        if (context==null) {
            // With no selected node the binding counts as read-only.
            return true;
        } else {
        	// If any of the ancestors is readonly, then it should be read-only
        	// readonly property is inherited.
        	if (checkInherited(context, "novell-state-readonly", false, true)) {
        		return true;
        	}

        	// Reached only when no ancestor is marked read-only, so the node's own flag decides.
        	return getAttachedBoolean(context, "novell-state-readonly", false);
        }
    }

    public boolean isRequired()
    {
        Node context=getContextNode();
        if (context==null) {
            // With no selected node the binding counts as not required.
            return false;
        } else {
        	return getAttachedBoolean(context, "novell-state-required", false);
        }

    }

    public boolean isRelevant()
    {
        Node context=getContextNode();
        if (context==null) {
            // With no selected node the binding counts as not relevant; otherwise one ancestor
            // explicitly marked not relevant is enough.
            return false;
        } else {
        	// If any of the ancestors is not relevant, then it is not relevant
        	// relevant property is inherited.
        	if (checkInherited(context, "novell-state-relevant", true, false)) {
        		return false;
        	}

            return getAttachedBoolean(context, "novell-state-relevant", true);
        }
    }

    public boolean isConstrainted()
    {
        Node context=getContextNode();
        if (context==null) {
            return false;
        } else {
        	
            // Reads the novell-valid flag, defaulting to true when none is attached.
            return getAttachedBoolean(context, "novell-valid", true);
        }

    }

    public Binding getParentBinding()
    {
        return parentBinding;
    }

    public Binding[] getChildBindings()
    {
         // Values come back in key order, so nodeset children (n:) precede single-node children
         // (s:), which precede value children (v:), each group sorted by expression.
         Binding[] array=new Binding[0];
         if (bindings != null) {
             array=(Binding[])bindings.values().toArray(array);
         }
         return array;
    }

    public Binding getSingleNodeBinding(String xpath)
    {
        Binding b=null;
        if (bindings != null) {
            // Finds only children registered under the s: prefix; nodeset and value children with
            // the same expression are not returned.
            b=(Binding)bindings.get("s:" + xpath);
        }

        return b;
    }

    public Binding getNodesetBinding(String xpath)
    {
        Binding b=null;

        if (bindings != null) {
            b=(Binding)bindings.get("n:" + xpath);
        }

        return b;
    }

    public void addChildBinding(String xpath, Binding b)
    {
        // The shared empty map is immutable, so it is swapped for a private TreeMap before the
        // first put.
        if (bindings==Collections.EMPTY_MAP) {
            bindings=new TreeMap();
        }

        // A second child of the same kind and expression replaces the first in the map.
        if (b instanceof NodesetBinding) {
            bindings.put("n:" + xpath, b);
        } else if (b instanceof ValueBinding) {
            bindings.put("v:" + xpath, b);
        } else {
            bindings.put("s:" + xpath, b);
        }
    }

    public void structureChanged()
    {
        // Marks the whole subtree stale first, so listeners reacting to the context change see
        // freshly evaluated nodes.
        invalid();
        fireContextChanged(this);

        if (bindings != null) {
            Iterator iter=bindings.values().iterator();
            while (iter.hasNext()) {
                Binding b=(Binding)iter.next();
                // Each descendant also fires its own context change.
                b.structureChanged();
            }
        }
    }

    public void reset()
    {

    }

    public void recalculate()
    {
        // Fixed-node bindings have nothing to evaluate.
        if (fixedNode!=null) return;

        NodeList contextSet;
        int contextPosition;

        Node old = null;
        // Remembers the previous first node so a context change is reported only when the
        // selection really moves.
        if (list!=null && list.getLength()>0) {
            old = list.item(0);
        }

        // Listeners are detached from the old node before the list is replaced, so no stale node
        // keeps calling back.
        if (prev!=null) {
            disableEvents(prev);
        }

        // The parent is brought up to date first, because its list and current index are the
        // evaluation context.
        parentBinding.validate();
        contextSet=parentBinding;
        contextPosition=parentBinding.getCurrentIndex();

        // With parent index -1 (nothing selected) or past the parent's length, the result is an
        // empty list.
        if (contextPosition != -1 && contextPosition < contextSet.getLength()) {
            if (compiled==null) {
                compiled = XPathHelper.compile(namespaceNode, contextSet.item(contextPosition), xpath);
                // Names of repeats the expression depends on are recorded once, for the cursor
                // listener registration below.
                indexNames.addAll(XPathHelper.getIndexOfInterest(namespaceNode, contextSet.item(contextPosition), compiled));
            }
            list = XPathHelper.evalSingleNode(namespaceNode,
                                                           contextSet,
                                                           contextPosition,
                                                           compiled);
        } else {
            list = NodeListImpl.EMPTY;
        }

        // Cleared before the event code below, whose getContextNode calls must not re-enter
        // recalculate.
        invalid=false;
        prev=null;

        // Bindings inside a nodeset do not listen themselves; their parent nodeset handles
        // notification.
        if (list.getLength()>0 && !isInBindingNodeset(this)) {
            prev=list.item(0);

            // For an attribute the listeners go on its owning element.
            if (prev.getNodeType()==Node.ATTRIBUTE_NODE) {
                prev=((Attr)prev).getOwnerElement();
            }

            enableEvents(prev);

            // Compared with the node at index, which is the first node when index is 0.
            if (old != getContextNode()) {
                fireContextChanged(this);
            }
        }
    }

    /** Mark bindings as invalid, so that the context node knows to recalculate at the next opportunity. */
    protected void invalid()
    {
        // Only marks the subtree; evaluation waits until the next validate, getLength or
        // getContextNode call.
        this.invalid = true;
        if (bindings != null) {
            Iterator iter=bindings.values().iterator();
            while (iter.hasNext()) {
                Binding b = (Binding)iter.next();
                b.invalid();
            }
        }
    }

    /** Recalculate yourself if you have been marked as invalid. */
    protected void validate()
    {
        if (invalid) {
            // Re-evaluates only a stale binding, so repeated calls cost nothing while the binding
            // stays current.
            recalculate();
        }
    }

    /** Removes your event listeners from the given node. */
    protected void disableEvents(Node node)
    {
        ((EventTarget)node).removeEventListener("novell-value-changed", this, false);
        ((EventTarget)node).removeEventListener("novell-readonly-changed", this, false);
        ((EventTarget)node).removeEventListener("novell-required-changed", this, false);
        ((EventTarget)node).removeEventListener("novell-constraint-changed", this, false);
        ((EventTarget)node).removeEventListener("novell-relevant-changed", this, false);
        // Cursor listening is switched off together with the node listeners.
        registerCursorListener(false);
    }

    /** Adds your event listeners to given node. */
    protected void enableEvents(Node node)
    {
        ((EventTarget)node).addEventListener("novell-value-changed", this, false);
        ((EventTarget)node).addEventListener("novell-readonly-changed", this, false);
        ((EventTarget)node).addEventListener("novell-required-changed", this, false);
        ((EventTarget)node).addEventListener("novell-constraint-changed", this, false);
        ((EventTarget)node).addEventListener("novell-relevant-changed", this, false);

        // Cursor listening follows the node listeners, so the binding hears repeat cursor moves
        // only while attached to a node.
        registerCursorListener(true);
    }

    /** Turns registering for Repeat.CursorListener on and off. */
    protected void registerCursorListener(boolean register)
    {
        // Needs the model, its processor and its UI; indexNames holds the ids recorded when the
        // expression was compiled.
        UI ui=getModel().getProcessor().getUI();

        Iterator iN=indexNames.iterator();
        while (iN.hasNext()) {
            String index=(String)iN.next();
            UIComponent component = ui.getComponentById(index);

            // component type 1 is a repeat
            if (component!=null && component.getComponentType()==1) {
                // Only components of type 1 take the cursor listener; an id with no component, or
                // another type, is skipped.
                if (register) {
                    ((Repeat)component).addCursorListener(this);
                } else {
                    ((Repeat)component).removeCursorListener(this);
                }
            }
        }
    }


    /** This method should be called before replacimg this Binding with a new Binding to avoid
      * memory leaks (Event listeners) and resource contention.
      */
    protected void destruct()
    {
        // Detaches from the listened node, drops all listeners and repeats this for every child
        // binding.
        if (prev!=null) {
            disableEvents(prev);
        }
        if (bindingListeners != null) {
            bindingListeners.clear();
        }

        Iterator iter=bindings.values().iterator();
        while (iter.hasNext()) {
            Binding b=(Binding)iter.next();
            b.destruct();
        }
    }

    /** Adds a new BindingListener to receive events from this Binding. Some events that will be reported represent
      * events on the Binding:
      * <ul>
      *   <li>readOnlyChanged</li>
      *   <li>constraintChanged</li>
      *   <li>contextChanged</li>
      *   <li>relevantChanged</li>
      *   <li>requiredChanged</li>
      * </ul>
      */
    public void addBindingListener(BindingListener bindingListener)
    {
        // Listeners are kept only by bindings outside any nodeset or by nodeset bindings; in other
        // cases the listener is dropped and events reach the enclosing nodeset's listeners.
        if (bindingListeners == null) {
            bindingListeners = new ArrayList();
        }

        if (!isInBindingNodeset(this) || this instanceof NodesetBinding) {
            bindingListeners.add(bindingListener);
        }
    }

    /** Removes the given BindingListener
      */
    public void removeBindingListener(BindingListener bindingListener)
    {
        if (bindingListeners != null) {
            bindingListeners.remove(bindingListener);
        }
    }


    void fireTextNodeChanged(Binding bind)
    {
        if (bindingListeners != null) {
            // Outside a nodeset, each listener gets the change with this binding's current index;
            // inside one, the parent forwards it. Nothing is forwarded when this binding has no
            // listener list.
            if (!isInBindingNodeset(this)) {
                for (int i=0; i<bindingListeners.size(); i++) {
                    BindingListener bl=(BindingListener)bindingListeners.get(i);
                    bl.valueChanged(bind, getCurrentIndex());
                }
            } else {
                parentBinding.fireTextNodeChanged(bind);
            }
        }
    }

    private void fireReadOnlyChanged(Binding bind, boolean b)
    {
        if (bindingListeners != null) {
            // Same routing as value changes, carrying the new read-only state.
            if (!isInBindingNodeset(this)) {
                for (int i=0; i<bindingListeners.size(); i++) {
                    BindingListener bl=(BindingListener)bindingListeners.get(i);
                    bl.readOnlyChanged(bind, b, getCurrentIndex());
                }
            } else {
                parentBinding.fireReadOnlyChanged(bind, b);
            }
        }
    }

    private void fireConstraintChanged(Binding bind, boolean b)
    {
        if (bindingListeners != null) {
            // Same routing, carrying the new validity state.
            if (!isInBindingNodeset(this)) {
                for (int i=0; i<bindingListeners.size(); i++) {
                    BindingListener bl=(BindingListener)bindingListeners.get(i);
                    bl.constraintChanged(bind, b, getCurrentIndex());
                }
            } else {
                parentBinding.fireConstraintChanged(bind, b);
            }
        }
    }

    public void fireContextChanged(Binding bind)
    {
           // Unlike the other fire methods, forwarding to the parent happens even when this
           // binding has no listener list.
           if (!isInBindingNodeset(this)) {
                if (bindingListeners != null) {
                    for (int i=0; i<bindingListeners.size(); i++) {
                        BindingListener bl=(BindingListener)bindingListeners.get(i);
                        bl.contextChange(bind, getCurrentIndex());
                    }
                }
            } else {
                parentBinding.fireContextChanged(bind);
            }
    }


    private void fireRelevantChanged(Binding bind, boolean b)
    {
        if (bindingListeners != null) {
            // Same routing, carrying the new relevance state.
            if (!isInBindingNodeset(this)) {
                for (int i=0; i<bindingListeners.size(); i++) {
                    BindingListener bl=(BindingListener)bindingListeners.get(i);
                    bl.relevantChanged(bind, b, getCurrentIndex());
                }
            } else {
                parentBinding.fireRelevantChanged(bind, b);
            }
        }
    }

    private void fireRequiredChanged(Binding bind, boolean b)
    {
        if (bindingListeners != null) {
            // Same routing, carrying the new required state.
            if (!isInBindingNodeset(this)) {
                for (int i=0; i<bindingListeners.size(); i++) {
                    BindingListener bl=(BindingListener)bindingListeners.get(i);
                    bl.requiredChanged(bind, b, getCurrentIndex());
                }
            } else {
                parentBinding.fireRequiredChanged(bind, b);
            }
        }
    }

    public void handleEvent(Event evt)
    {
        String type=evt.getType();

        if ("novell-predicate-changed".equals(type)) {
            // A predicate change can alter which nodes are selected, so the subtree is marked
            // stale whatever node the event names.
            invalid();
            fireContextChanged(this);
        } else if (((XFormsEvent)evt).getModifiedNode()==getContextNode()) {
            if ("novell-constraint-changed".equals(type)) {
                fireConstraintChanged(this, isConstrainted());
            } else if ("novell-value-changed".equals(type)) {
                fireTextNodeChanged(this);
            } else if ("novell-readonly-changed".equals(type)) {
                fireReadOnlyChanged(this, isReadOnly());
            } else if ("novell-relevant-changed".equals(type)) {
                fireRelevantChanged(this, isRelevant());
            } else if ("novell-required-changed".equals(type)) {
                fireRequiredChanged(this, isRequired());
            }
        }
    }

    public Model getModel()
    {
        return model;
    }

    public void setModel(Model m)
    {
        model=m;
    }

    public void cursorChanged(int fromindex, int toindex, Repeat repeat)
    {
        // A move to a different repeat row makes the selection stale; a move to the same row
        // changes nothing.
        if (fromindex != toindex) {
            invalid();
        }
        if (bindingListeners != null && fromindex != toindex) {
            // Listeners are called directly, without the parent forwarding the fire methods use.
            for (int i=0; i<bindingListeners.size(); i++) {
                 BindingListener bl=(BindingListener)bindingListeners.get(i);
                 bl.contextChange(this, getCurrentIndex());
            }
       }
    }
}
