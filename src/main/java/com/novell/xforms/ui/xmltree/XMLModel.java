/*
 * Presents one or more DOM documents as a Swing TreeModel and turns DOM mutation events on them
 * into TreeModel notifications. The root is a Node[] with one slot per document, and under each
 * element the children are laid out as the attribute map at index 0, then the visible registered
 * user-data slots, then child nodes with blank text skipped. getChildCount, getChild and
 * getIndexOfChild must all keep that same layout. The constructor copies the documents and
 * registers the model as a capturing listener, and setNode swaps one slot between deregistrate and
 * registrate. handleEvent routes each mutation to nodeWereInserted, nodeWereChanged,
 * nodeWereRemoved or structureWereChanged, which build a parent path with getPath and an index
 * with getIndexOfChild.
 */
package com.novell.xforms.ui.xmltree;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.EmptyUserDataObject;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.UserDataMap;
import com.novell.xforms.common.UserDataObject;
import com.novell.xforms.css.CSSProperty;
import com.novell.xforms.events.EventConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.NodeFilter;

public class XMLModel implements TreeModel, EventListener {

	/**
	 * Event types registered and removed on every non-null root; registrate and deregistrate walk
	 * this list plus EventConstants.descriptors, so adding and removing stay symmetric.
	 */
	private static final String[] events = new String[] {
		"DOMSubtreeModified",
		"DOMNodeInserted",
		"DOMNodeRemoved",
		"DOMNodeRemovedFromDocument",
		"DOMNodeInsertedIntoDocument",
		"DOMAttrModified",
		"DOMCharacterDataModified"
	};

	/**
	 * Object returned by getRoot, in the same order as documentOrder; a slot may hold a subtree
	 * node set by setNode, and a null slot is shown by getChild as the string "No instance".
	 */
	protected Node[] m_document;
	/**
	 * Documents as given to the constructor; getDocumentIndex matches a node's owner document
	 * against this array by identity to find its slot in m_document.
	 */
	protected Document[] documentOrder;
	protected NodeFilter m_filter;
	
	protected EventListenerList listenerList = new EventListenerList();
	protected XMLTree tree;
	
	/**
	 * Per-key settings for an extra user-data child shown under nodes; showflag is read by
	 * getNumberOfUserDataNodes.
	 */
	public static class UserDataNodeConfig {
		public String userdataKey = null;
		public int showflag = XMLModel.SHOW_AS_NEEDED;
	}
	
	/**
	 * Shared by all models; the registration order fixes the order of the user-data children,
	 * which follow the attribute map under an element.
	 */
	protected static List userdataNodes = new ArrayList();
	static {
		registerUserDataNode("NOVELL-CSS-RULES", null);
	}
	
	public static void registerUserDataNode(String userdataKey, Class handlerFactory) {
		// The new entry keeps the default SHOW_AS_NEEDED.
		UserDataNodeConfig udnc = new UserDataNodeConfig();
		udnc.userdataKey = userdataKey;
		userdataNodes.add(udnc);
	}
   
   public final static int SHOW_ALWAYS = 0;
   public final static int SHOW_AS_NEEDED = 1;
   public final static int SHOW_NEVER = 2;
   
   
   /**
	* Constructor.
	*
	* @param tree  tree which displays this model
	* @param document  XML documents to model (null for empty tree)
    */
   public XMLModel(XMLTree tree, Document[] document) {
	   // With null, both arrays stay null, so registrate does nothing, getRoot returns null and
	   // getDocumentIndex throws for any node.
	   if (document != null) {
		   // Two separate copies are needed: setNode overwrites slots of m_document while
		   // documentOrder keeps the documents for index lookup.
		   m_document = new Node[document.length];
		   System.arraycopy(document, 0, m_document, 0, document.length);
		   this.documentOrder = new Document[document.length];
		   System.arraycopy(document, 0, this.documentOrder, 0, document.length);
	   }
     this.tree = tree;
	   registrate();
   }
   
   /**
    * Adds this model as a capturing listener (third argument true) on each non-null root, so
    * mutations anywhere below it reach handleEvent; each root must implement EventTarget or the
    * cast throws.
    */
   protected void registrate() {
	   if (m_document == null) 
		   return;
	   for (int j = 0; j < m_document.length; j++) {
		   if (m_document[j] != null) {
			   for (int i = 0; i < events.length; i++) 
				   ((EventTarget) m_document[j]).addEventListener(events[i], this, true);
			   for (int i = 0; i < EventConstants.descriptors.length; i++) 
				   ((EventTarget) m_document[j]).addEventListener(EventConstants.descriptors[i].getEventName(), this, true);
		   }
	   }
   }
   
   /**
    * Must run while m_document still holds the roots that registrate used, because removal matches
    * event type, listener and capture flag on the same target.
    */
   protected void deregistrate() {
	   if (m_document == null) 
		   return;
	   for (int j = 0; j < m_document.length; j++) {
		   if (m_document[j] != null) {
			   for (int i = 0; i < events.length; i++) 
				   ((EventTarget) m_document[j]).removeEventListener(events[i], this, true);
			   for (int i = 0; i < EventConstants.descriptors.length; i++) 
				   ((EventTarget) m_document[j]).removeEventListener(EventConstants.descriptors[i].getEventName(), this, true);
		   }
	   }
   }
 
   
   /**
    * Returns the documents.
    *
    * @return documents
    */
   public Document[] getDocuments() {
     return documentOrder;
   }


   /**
    * Sets a node filter.
    *
    * @param filter  node filter
    */
   public void setNodeFilter(NodeFilter filter) {
     m_filter = filter;
   }
   
   /**
    * Throws instead of returning -1, both when no documents were given and when the node's
    * document is not among them.
    */
   public int getDocumentIndex(Node node) {
	   if (documentOrder == null)
		   throw new IllegalArgumentException("No documents in XMLTree");
	   Document dom = DomUtil.getDocument(node);
	   for (int i = 0; i < documentOrder.length; i++) {
		   if (documentOrder[i] == dom)
			   return i;
	   }
	   throw new IllegalArgumentException("Node does not belong in any of the documents");
   }
   
   /**
	* Sets a new node model for the document.
	*
	* @param node XML document to view, must belong to a document which was 
	* passed to the XMLModel constructor
	*/
   public void setNode(Node node) {
	   // Deregistering first, while the old roots are still in m_document, detaches the listeners
	   // from the nodes they were added to.
	   if (m_document != null) {
		   deregistrate();
	   }
	   // A null node clears every slot, not only one document's, leaving an empty tree.
	   if (node == null) {
		   m_document = null;
	   } else {
		   int index = getDocumentIndex(node);
		   // After an earlier null call, the array is rebuilt with all other slots null, which
		   // getChild shows as "No instance".
		   if (m_document == null)
			   m_document = new Node[documentOrder.length];
		   m_document[index] = node;
		   registrate();
		   // The whole root array is passed, so listeners rebuild the entire tree.
		   treeStructure(m_document);
	   }
   }

   /**
    * Tests whether a node has any children.
    *
    * @param node node (see {@link #getRoot})
    *
    * @return true if the node has no children, false if it does
    */
   public boolean isLeaf(Object node) {
     // Elements are never leaves here, since getChildCount counts their attribute map; any type
     // not listed, such as the "No instance" string, is reported as not a leaf.
     if(node instanceof Node) {
         return getChildCount(node) == 0;
     } else if (node instanceof NamedNodeMap) {
       return ((NamedNodeMap) node).getLength() == 0;
     } else if (node instanceof Node[]) {
         return ((Node[])node).length == 0;
     } else if (node instanceof UserDataObject) {
    	 return !((UserDataObject)node).hasChildren();
     } else if (node instanceof MapEntryNode) {
    	 return true;
     } else {
       return false;
     }
   }

   /**
    * SHOW_ALWAYS counts unconditionally, SHOW_AS_NEEDED counts only when the stored object is a
    * UserDataObject with children, and SHOW_NEVER is not counted; for the single built-in key, a
    * node whose CSS rules object has children gives 1, and a node without one gives 0.
    */
   protected int getNumberOfUserDataNodes(Node node) {
	   int number = 0;
	   for (int i = 0; i < userdataNodes.size(); i++) {
		   UserDataNodeConfig udnc = (UserDataNodeConfig)userdataNodes.get(i);
		   Object o = UserDataHelper.getObject(node, udnc.userdataKey);
		   if (udnc.showflag == SHOW_ALWAYS ||
				(udnc.showflag == SHOW_AS_NEEDED &&
						(o instanceof UserDataObject) &&
						((UserDataObject) o).hasChildren())) 
			   number++;
	   }
	   return number;
   }
   
   /**
    * Returns the number of children of an object.
    *
    * @param node node (see {@link #getRoot})
    *
    * @return number of children
    */
   public int getChildCount(Object node) {
     if(node instanceof Node[]) {
         return ((Node[])node).length;
     } else if(node instanceof Node) {
    	// Example: an element with children "  ", <a/> and "x" and one visible user-data slot
    	// gives 1 for attributes + 1 + 2 nodes = 4.
    	int childcount = 0;
     	NodeList list = ((Node)node).getChildNodes();
    	for (int i = 0; i < list.getLength(); i++) {
    		Node childnode = list.item(i);
			// Text and CDATA count only when not blank after trim; every other node type counts;
			// getChild and getIndexOfChild must filter the same way.
			if (childnode.getNodeType() != Node.TEXT_NODE && childnode.getNodeType() != Node.CDATA_SECTION_NODE) 
				childcount++;
			else if (((Text)childnode).getData().trim().length() > 0) 
				childcount++;
    	}
    	// The extra child is the attribute map, which getChild returns at index 0.
    	if (node instanceof Element)
    		childcount += 1;
    	childcount += getNumberOfUserDataNodes((Node)node);
        return childcount;
     } else if (node instanceof NamedNodeMap) {
       return ((NamedNodeMap) node).getLength();
     } else if (node instanceof UserDataMap) {
    	 return ((UserDataMap) node).size();
     }

     return 0;
   }


   /**
    * Returns a child node of an object.
    *
    * @param node node (see {@link #getRoot})
    * @param index node index
    *
    * @return child node
    */
   public Object getChild(Object node, int index) {
     if (node instanceof Node[]) {
    	 // A null slot becomes a placeholder string, which getChildCount reports as having no
    	 // children.
    	 Node nd = ((Node[])node)[index];
    	 if (nd == null)
        	 return "No instance";
    	 return nd;
     } else if (node instanceof Node) {
    	if (node instanceof Element && index == 0)
    		return ((Element)node).getAttributes();
    	// Shift past the attribute map, so index 1 of an element becomes user-data index 0.
    	if (node instanceof Element)
        	index -= 1;
    	int nof = getNumberOfUserDataNodes((Node)node);
    	if (index < nof) {
    		// The visible index is used directly as a position in the registration list.
    		String key = ((UserDataNodeConfig)userdataNodes.get(index)).userdataKey;
    		UserDataObject udo = (UserDataObject)UserDataHelper.getObject((Node)node, key);
    		// A missing object is replaced so the tree always receives a UserDataObject for a
    		// counted slot.
    		if (udo == null)
    			udo = new EmptyUserDataObject((Node)node);
    		return udo;
    	}
    	// Now a visible node index; the loop below turns it into a raw DOM position by bumping
    	// index for each blank text node at or before it.
    	index -= nof;
    	int childcount = 0;
     	NodeList list = ((Node)node).getChildNodes();
     	// skip whitespace-only text nodes, which are not shown in the tree
     	for (int i = 0; i <= index; i++) {
     		Node childnode = list.item(i);
			if ((childnode.getNodeType() == Node.TEXT_NODE || childnode.getNodeType() == Node.CDATA_SECTION_NODE) && 
					(((Text)childnode).getData().trim().length() == 0)) 
				index++;
     	}
         // Example: children "  ", <a/>, "x" with visible index 1: at i=0 the blank text raises
         // index to 2, i=1 and i=2 are not blank, so item(2), the "x" text, is returned.
         return list.item(index);
      } else if (node instanceof NamedNodeMap) {
        return ((NamedNodeMap) node).item(index);
      } else if (node instanceof UserDataMap) {
     	 // Position follows the map's entrySet iteration order; a new wrapper is made on each
     	 // call, so getIndexOfChild compares the wrapped entry rather than the wrapper.
     	 Object o = ((Map)node).entrySet().toArray()[index];
    	 return new MapEntryNode((Map.Entry)o, ((UserDataMap)node));
      }


      return null;
   }
   
   /**
    * Pairs a map entry with its owning map; isLeaf treats it as a leaf and valueForPathChanged
    * writes its value as a CSSProperty.
    */
   class MapEntryNode {
	   public MapEntryNode(Map.Entry entry, UserDataMap udm) {
		   this.entry = entry;
		   this.map = udm;
	   }
	   public Map.Entry entry = null;
	   public UserDataMap map = null;
   }
   
   /**
    * Returns the root node.
    *
    * @return root node
    */
   public Object getRoot() {
     // The array reference itself is the root, and getPath and getParent compare against this same
     // reference.
     return m_document;
   }


   /**
    * A document's parent is the root array, an attribute's is its owner element and a user-data
    * object's is its node; getIndexOfChild later redirects attributes to the element's attribute
    * map.
    */
   private Object getParent(Object object) {
	   if (object instanceof Node) {
		   if (((Node) object).getNodeType() == Node.DOCUMENT_NODE)
			   return m_document;
		   if (((Node) object).getNodeType() == Node.ATTRIBUTE_NODE)
			   return ((Attr) object).getOwnerElement();
		   return ((Node) object).getParentNode();
	   } else if (object instanceof UserDataObject) {
		   return ((UserDataObject)object).getNode();
	   } else {
		   throw new IllegalArgumentException("Object was not of type NODE " + object);
	   }
	   
   }
   
   /**
    * Returns the index of an object in an object.
    *
    * @param parent parent object (see {@link #getRoot}, {@link #getChild},
    *   {@link #isLeaf} and {@link #getChildCount})
    * @param child child object
    *
    * @return index of child object
    */
   public int getIndexOfChild(Object parent,
                              Object child) {
     
	   if (parent instanceof Node[]) {
		   // Root children are matched by identity, so a document passed here must be the one held
		   // in its slot.
		   for (int i = 0; i < ((Node[]) parent).length; i++) 
			   if (((Node[]) parent)[i] == child) 
				   return i;
		   return -1;
	   }
	   
	   // Attributes live under their element's attribute map in this tree, so the parent is
	   // replaced by that map before searching.
	   if (child instanceof Attr && ((Attr)child).getOwnerElement() != null) {
		   parent = ((Attr)child).getOwnerElement().getAttributes();
	   }

     // The attribute map sits at index 0 under its element.
     if(child instanceof NamedNodeMap) {
       return 0;
     }
     if (parent instanceof NamedNodeMap) {
    	 for (int i = 0; i < ((NamedNodeMap)parent).getLength(); i++) {
    		 if (((NamedNodeMap) parent).item(i) == child) 
    			 return i;
    	 }
     }
     if (parent instanceof Node && child instanceof Node) {
    	 NodeList list = ((Node)parent).getChildNodes();
    	 // Blank text has no tree position, and -1 makes handleEvent and the notify methods report
    	 // nothing useful for it; only TEXT_NODE is checked here, not CDATA.
    	 if (((Node)child).getNodeType() == Node.TEXT_NODE && ((Text)child).getData().trim().length() == 0) {
    	     return -1;
    	 }
    	 // Start after the attribute map and the user-data slots, using the same offsets as
    	 // getChild.
    	 int childcount = 0;
    	 if (parent instanceof Element) 
    		 childcount += 1;
    	 childcount += getNumberOfUserDataNodes((Node)parent);
    	 for (int i = 0; i < list.getLength(); i++) {
    		 Node childnode = list.item(i);
    		 if (childnode == child) {
    			 return childcount;
    		 }
			 if (childnode.getNodeType() != Node.TEXT_NODE && childnode.getNodeType() != Node.CDATA_SECTION_NODE) 
				 childcount++;
			 else if (((Text)childnode).getData().trim().length() > 0) 
				 childcount++;
    	 }
    	 return -1;
     }
     
     if (child instanceof UserDataObject) {
    	 UserDataObject udo = (UserDataObject)child;
    	 // Answers the first user-data slot, which follows the attribute map only under an element.
    	 return (udo.getNode() instanceof Element) ? 1 : 0;
     }
     
     if (parent instanceof UserDataMap) {
    	 Map m = (Map)parent;
    	 // Entries are compared by identity while walking the map in iteration order, matching the
    	 // position used by getChild.
    	 Map.Entry me = ((MapEntryNode)child).entry;
    	 Iterator i = m.entrySet().iterator();
    	 int x = 0;
    	 while (i.hasNext()) {
    		 Map.Entry mee = (Map.Entry)i.next();
    		 if (mee == me)
    			 return x;
    		 x++;
    	 }
     }
     
     return -1;
   }


   /**
    * Removes a TreeModel listener.
    *
    * @param listener listener to unregister
    */
   public void removeTreeModelListener(TreeModelListener listener) {
     // The listener class is looked up once and cached in treeModelListenerClass, so add, remove
     // and every notify loop use the same key when comparing by identity.
     listenerList.remove(treeModelListenerClass = (treeModelListenerClass == null? classForName("javax.swing.event.TreeModelListener") :
 treeModelListenerClass), listener);
   }
     
     /**
      * Adds a TreeModel listener.
      *
      * @param listener listener to register
      */
     public void addTreeModelListener(TreeModelListener listener) {
       listenerList.add(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass, listener);

     }
     
     /**
      * Messaged when the user has altered the value for the item
      * identified by path to newValue.
      *
      * @param treePath path to the node that the user has altered
      * @param obj the new value from the TreeCellEditor
      */
     public void valueForPathChanged(TreePath treePath, Object obj){
    	 // A node whose parent is an attribute sets the attribute value, a Text node gets new data
    	 // and a map entry gets a new CSS value text; other targets are ignored, and the resulting
    	 // DOM mutations come back through handleEvent.
    	 Object t = treePath.getLastPathComponent();
    	 if (t instanceof Node) {
    		 if (((Node)t).getParentNode() instanceof Attr) 
    			 ((Attr)((Node)t).getParentNode()).setNodeValue(obj.toString());
    		 else if (t instanceof Text) 
    			 ((Text)t).setData(obj.toString());
    	 } else if (t instanceof MapEntryNode) {
    		 CSSProperty p = (CSSProperty)((MapEntryNode)t).entry.getValue();
    		 p.setValueText(obj.toString());
    	 }
     }
    
     /**
      * When true, handleEvent selects the path of the inserted or changed node after notifying.
      */
     boolean move = false;

     public void setMoveSelection(boolean val) {
    	 move = val;
     }
     
     public boolean isMoveSelection() {
    	 return move;
     }
     
     boolean deleted = false;
     
     /**
      * The blocks below are independent, so one event can send a specific notification and then
      * also the generic change at the end; a RuntimeException from any step ends handling for that
      * event only.
      */
     public void handleEvent(Event event) { 
     try {
    	 
          String s = event.getType();
          if("DOMNodeInserted".equals(s)) {
          	nodeWereInserted((Node)event.getTarget());
          	if (move)
        		tree.setSelectionPath(getPath((Node)event.getTarget()));
          }
          
          if("DOMNodeRemoved".equals(s)) {
          	Node removedNode = (Node) event.getTarget();
            // A DOMNodeRemoved event is dispatched before the node is detached, so its parent and
            // index can still be found here.
            TreePath path = getPath(getParent(removedNode), removedNode.getNodeType() == Node.ATTRIBUTE_NODE);
            int childIndices = getIndexOfChild(getParent(removedNode), removedNode);
            if (childIndices == -1) 
            	return;
            
          	// The event is built now, while the index is valid, and only delivery is deferred to
          	// the Swing event thread.
          	final TreeModelEvent e = new TreeModelEvent(this, path, new int[]{childIndices},
                new Object[]{removedNode});
            
          	SwingUtilities.invokeLater(new Runnable() {
              	  public void run() {
                    Object[] __listeners = listenerList.getListenerList();
                    for (int __i = __listeners.length - 2; __i >= 0; __i -= 2) {
                      if (__listeners[__i] == (treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
                          ((TreeModelListener)__listeners[__i+1]).treeNodesRemoved(e);
                      }
                    }
              	  }
                });
          }
          
          if("DOMCharacterDataModified".equals(s)) {
        	  MutationEvent me = ((MutationEvent)event);
        	  // Blank-to-blank edits are ignored; blank-to-text counts as an insertion and
        	  // text-to-blank as a removal, since blank text has no place in the tree, and any
        	  // other edit is a change.
        	  if (me.getPrevValue().trim().length() != 0 || 
      				me.getNewValue().trim().length() != 0) {
      		  if (me.getPrevValue().trim().length() > 0 &&
      				me.getNewValue().trim().length() == 0)
              	nodeWereRemoved((Node) event.getTarget());
            else if (me.getPrevValue().trim().length() == 0 &&
      				me.getNewValue().trim().length() > 0) {
              	nodeWereInserted((Node) event.getTarget());
              	if (move)
              		tree.setSelectionPath(getPath((Node)event.getTarget()));
            } else {
            	nodeWereChanged((Node) event.getTarget());
            	if (move)
            		tree.setSelectionPath(getPath((Node)event.getTarget()));
            }
        	  }
          }
          
          if ("DOMAttrModified".equals(s)) {
        	  // A changed value is reported on the attribute's first child, an added attribute as
        	  // an inserted node, and a removed attribute as a structure change of the target
        	  // element's attribute map, since its index can no longer be found.
        	  if (((MutationEvent)event).getAttrChange() == MutationEvent.MODIFICATION) {
        		  nodeWereChanged(((Attr) ((MutationEvent)event).getRelatedNode()).getFirstChild());
        	  } else if (((MutationEvent)event).getAttrChange() == MutationEvent.ADDITION) {
        		  Attr a = (Attr) ((MutationEvent)event).getRelatedNode();
        		  nodeWereInserted(a);
        	  } else if (((MutationEvent)event).getAttrChange() == MutationEvent.REMOVAL) {
        		  structureWereChanged((Node)((MutationEvent)event).getTarget());
        	  }
        	  if (move)
        		  tree.setSelectionPath(getPath(((MutationEvent)event).getAttrChange() == MutationEvent.REMOVAL ? (Node)event.getTarget() : ((MutationEvent)event).getRelatedNode()));
          }

          // Generic step for any event whose target has a tree index: it is recorded with
          // tree.addEventNode and reported as changed, except for a Text under an element whose
          // new value is null or blank.
          if (getIndexOfChild(getParent((Node) event.getTarget()), (Node) event.getTarget()) > -1) {
        	    Node nd = (Node) event.getTarget();
        	    if (event instanceof MutationEvent) {
            	    Node related = ((MutationEvent) event).getRelatedNode();
        			if (!(getParent((Node) event.getTarget()) instanceof Element
        			&& ((Node) event.getTarget()) instanceof Text) || 
        				(((MutationEvent)event).getNewValue() != null &&
        				((MutationEvent)event).getNewValue().trim().length() != 0)) {
        				// When the event carries a related attribute, as DOMAttrModified does, its
        				// first child is reported instead of the target.
        				if (related instanceof Attr)
        	      		  nd = related.getFirstChild();
        	      		tree.addEventNode(nd, s);
        				  nodeWereChanged(nd);
        			}
        	    } else {
        	    	tree.addEventNode(nd, s);
      				  nodeWereChanged(nd);
        	    }
          }
        } catch (RuntimeException e) {
        	// errors while updating the view are ignored
        }
      }
     
     /**
      * Messaged to get a path for the specified node
      */
     public TreePath getPath(Object obj) {
    	 return getPath(obj, false);
     }
     
     /**
      * Walks upward from obj to the root held in its document's slot, inserting an attribute's map
      * between it and its owner element. Example: attribute id on <a> directly under document D
      * gives [root array, D, a, attribute map of a, id]. If the walk reaches null first, the path
      * starts at the topmost ancestor found.
      */
     public TreePath getPath(Object obj, boolean attrs) {
 		if (obj == m_document)
 			return new TreePath(new Object []{m_document});
 		LinkedList list = new LinkedList();
 		Node temp = (Node)obj;
 		int index = getDocumentIndex((Node)obj);
 		while (temp != null && temp != m_document[index]) {
 			list.addFirst(temp);
 			if (temp instanceof Attr) {
 				Element owner = ((Attr)temp).getOwnerElement();
 				list.addFirst(owner.getAttributes());
 				temp = owner;
 			} else
 				temp = temp.getParentNode();
 		}
 		if (temp != null)
 			list.addFirst(temp);
 		list.addFirst(m_document);
 		// With attrs true, an element path ends at its attribute map, which is how attribute
 		// parents are addressed.
 		if (attrs && ((Node)obj).getNodeType() == Node.ELEMENT_NODE)
 			list.addLast(((Node)obj).getAttributes());
 		return new TreePath(list.toArray());
     }

     /**
      * The path ends at root and is built once, before the listener loop, so getPath runs even
      * when no listener is registered.
      */
     public void treeStructureChanged(Node root){
    	    // Guaranteed to return a non-null array
    	    Object[] listeners = listenerList.getListenerList();
    	    TreeModelEvent e = null;
    	    TreePath path = getPath(root);
    	    // Process the listeners last to first, notifying
    	    // those that are interested in this event
    	    for (int i = listeners.length-2; i>=0; i-=2) {
    	        // This sends treeStructureChanged with a path ending at root.
    	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
    	            // Lazily create the event:
    	            if (e == null)
    	                e = new TreeModelEvent(this, path);
    	            ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
    	        }          
    	    }
    	
     }
     /**
      * Notifies the listeners that the structure below the given root has changed.
      *
      * @param nroow root of the changed structure
      */
    public void treeStructure(Object nroow){
    	// Guaranteed to return a non-null array
	    Object[] listeners = listenerList.getListenerList();
	    TreeModelEvent e = null;

	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length-2; i>=0; i-=2) {
	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
	            // Lazily create the event:
	            if (e == null)
	                e = new TreeModelEvent(this, new Object[] {nroow});
	            ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
	        }          
	    }
    }
    
     /**
      * The attrs flag makes the path end at the element's attribute map, so a removed attribute
      * reloads only that map.
      */
     public void structureWereChanged(Node structure){
     	// Guaranteed to return a non-null array
 	    Object[] listeners = listenerList.getListenerList();
 	    TreeModelEvent e = null;
 	    TreePath path = getPath(structure, true);

 	    // Process the listeners last to first, notifying
 	    // those that are interested in this event
 	    for (int i = listeners.length-2; i>=0; i-=2) {
 	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
 	            // Lazily create the event:
 	            if (e == null)
 	                e = new TreeModelEvent(this, path);
 	            ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
 	        }          
 	    }
     	
      }
      
     /**
      * An attribute's path runs through its owner element to the attribute map, and its index
      * comes from getIndexOfChild; listeners are called at once, unlike the deferred removal in
      * handleEvent.
      */
     public void nodeWereInserted(Node insertedNode ) {
    	    // Guaranteed to return a non-null array
    	    Object[] listeners = listenerList.getListenerList();
    	    TreeModelEvent e = null;
    	    TreePath path = getPath(getParent(insertedNode), insertedNode.getNodeType() == Node.ATTRIBUTE_NODE);
    	    int childIndices = getIndexOfChild(getParent(insertedNode), insertedNode);

    	    // Process the listeners last to first, notifying
    	    // those that are interested in this event
    	    for (int i = listeners.length-2; i>=0; i-=2) {
    	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
    	            // Lazily create the event:
    	            if (e == null)
    	                e = new TreeModelEvent(this, path, new int[]{childIndices}, new Object[]{insertedNode});
    	            ((TreeModelListener)listeners[i+1]).treeNodesInserted(e);
    	        }          
    	    }
    	}
    	
     /**
      * Uses the same path and index scheme as nodeWereInserted but sends treeNodesChanged.
      */
     public void nodeWereChanged(Node insertedNode ) {
     // Guaranteed to return a non-null array
 	    Object[] listeners = listenerList.getListenerList();
 	    TreeModelEvent e = null;
 	    
 	   TreePath path = getPath(getParent(insertedNode), insertedNode.getNodeType() == Node.ATTRIBUTE_NODE);
	    int childIndices = getIndexOfChild(getParent(insertedNode), insertedNode);

 	    // Process the listeners last to first, notifying
 	    // those that are interested in this event
 	    for (int i = listeners.length-2; i>=0; i-=2) {
 	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
 	            // Lazily create the event:
 	            if (e == null)
 	                e = new TreeModelEvent(this, path, new int[]{childIndices}, new Object[]{insertedNode});
 	            ((TreeModelListener)listeners[i+1]).treeNodesChanged(e);
 	        }          
 	    }
 	}
     
     /**
      * Same path and index scheme again, sent at once as treeNodesRemoved; handleEvent uses it
      * when text turns blank.
      */
     public void nodeWereRemoved(Node removedNode) {
     // Guaranteed to return a non-null array
 	    Object[] listeners = listenerList.getListenerList();
 	    TreeModelEvent e = null;
 	    TreePath path = getPath(getParent(removedNode), removedNode.getNodeType() == Node.ATTRIBUTE_NODE);
	    int childIndices = getIndexOfChild(getParent(removedNode), removedNode);
 	    
 	    // Process the listeners last to first, notifying
 	    // those that are interested in this event
 	    for (int i = listeners.length-2; i>=0; i-=2) {
 	        if (listeners[i]==(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass)) {
 	            // Lazily create the event:
 	            if (e == null)
 	                e = new TreeModelEvent(this, path, new int[]{childIndices}, new Object[]{removedNode});
 	            ((TreeModelListener)listeners[i+1]).treeNodesRemoved(e);
 	        }          
 	    }
     }
     
     /**
      * Filled on first use by the add, remove and notify methods.
      */
     static Class treeModelListenerClass;

    
     /**
      * The checked lookup failure is rethrown as NoClassDefFoundError, so callers need no try
      * block.
      */
     static Class classForName(String name) {
   	  try {
   		  return Class.forName(name);
   	  } catch (ClassNotFoundException e) {
   		  throw new NoClassDefFoundError(e.getMessage());
   	  }
     }

}
