/*
 * Keeps a dependency graph over XForms instance nodes for the calculate, readonly, constraint,
 * relevant and required properties, and uses it to recompute only what a change affects. Each
 * node's state is a NodeVertixes record stored as user data under "novell-vertix-node". That
 * record holds one VertixTop per property type, and VertixNode lists link a node's calculate
 * vertex to the vertices whose expressions read it. The expected order is inputStart to clear old
 * state, then insert and attachDatatype to build vertices, then inputDone to sort them into
 * vertixOrder. After that, recalculate, revalidate and refresh walk that order. attachUIBinding
 * records which nodes each UI binding's predicates read, so that changes to those nodes, or to
 * index() cursors, invalidate the binding.
 */
package com.novell.xforms.model;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.schema.SchemaUtil;
import com.novell.xforms.schema.handler.HfiSchemaType;
import com.novell.xforms.xpath.Analyzer;
import com.novell.xforms.xpath.CursorObject;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.Expression;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * A class that maintains a graph of the property dependencies. The static analysis
 * of the property dependencies in order to make a call to recalculate as minimial
 * as possible.
 */
public class MDGraph {

  /**
   * Internal type for "calculate" properties.
   */
  public static final short CALCULATE   = 0;

  /**
   * Internal type for "readonly" properties.
   */
  public static final short READONLY    = 1;

  /**
  * Internal type for "contraint" properties.
  */
  public static final short CONSTRAINT  = 2;

  /**
  * Internal type for "relevant" properties.
  */
  public static final short RELEVANT    = 3;

  /**
  * Internal type for "required" properties.
  */
  public static final short REQUIRED    = 4;

  /**
   * Every vertex created by getVertixTop is appended here. inputDone drains the list into
   * vertixOrder and clears it, so vertices created later wait here until the next inputDone.
   */
  List tops = new ArrayList();

  /**
   * Vertices in dependency order as built by inputDone, or null before that and after a cycle is
   * detected. Each pass in this class walks it front to back, so a vertex is handled after every
   * vertex it depends on.
   */
  VertixTop [] vertixOrder ;


/* BINDING APIS */

public void attachUIBinding( Binding rootBinding )
{
  // Walks the binding tree from the root, registering each binding's predicate nodes.
  iterate( rootBinding );
}

/**
 * findPredicateNodes calls back into iterate for the binding it handles, so together they visit
 * the whole binding tree depth-first.
 */
private void iterate( Binding parent )
{
  Binding [] binds = parent.getChildBindings();
  if( binds != null )
  {
    for( int i = 0; i < binds.length ; i++ )
    {
      findPredicateNodes( parent, binds[ i ] );
    }
  }
}

private void findPredicateNodes ( Binding parentBinding, Binding current )
{
  // A binding inside a nodeset binding must be analysed once for every combination of enclosing
  // positions, so the enclosing-nodeset variant takes over.
  if( current.isInBindingNodeset( current ) )
  {
    // We need to reevalute the whole predicate
    NodesetBinding nodes = getNodeset ( current );
    findPredicateNodes( nodes, parentBinding, current );
    return;
  }
  Expression expr    = current.getCompiledExpression();
  Node  namespaceNode = current.getNamespaceNode();
  Set   predicateNodes = new HashSet();
  Set indexes=null;
  Analyzer analyzer=null ;
  // Analyses the expression once per position of the parent, moving the parent's current index so
  // that getContextNode returns each context in turn.
  for( int i = 0; i < parentBinding.getLength() ; i++ )
  {
    parentBinding.setCurrentIndex( i );
    Node  contextNode  = parentBinding.getContextNode();
    analyzer =XPathHelper.getPredicateNodesOfInterest( namespaceNode,
                                             contextNode,
                                             expr );
    if( analyzer != null )
   {
     Set s=analyzer.getDynamicNodes();
     // Value bindings also depend on every node their expression reads, not only on the nodes
     // inside predicates, so that their displayed value follows those nodes.
     if( current instanceof ValueBinding  )
     {
       s.addAll( analyzer.getTouchedNodes() );
     }
     // Index parameters are taken from the first successful analysis only.
     if(indexes ==null)
       indexes=analyzer.getIndexParams();
     predicateNodes.addAll( s );
   }
 }
 if(! (current instanceof ValueBinding) && (analyzer!=null ))
   // Is this a dynamic binding?
  checkForDynamicBindings(analyzer.getFinalNodes());
 // Replaces this binding's earlier registrations with the union gathered over all positions.
 attachPredicateNodes( predicateNodes, current );
 if(indexes!=null)
	  attachIndexFunction(indexes,current);
 // Recurses into this binding's children after it has been registered.
 iterate( current );
}


/**
 * Enumerates every combination of indexes of the enclosing nodeset bindings, like an odometer, and
 * collects predicate nodes from each context.
 */
private void findPredicateNodes( NodesetBinding nodes, Binding parentBinding, Binding current )
{
  Expression expr    = current.getCompiledExpression();
  Node  namespaceNode = current.getNamespaceNode();
  Set   predicateNodes = new HashSet();
  Set indexes=null;
  Analyzer analyzer=null ;

  // Builds the chain of enclosing nodeset bindings, outermost at position 0 and the nearest one
  // (nodes) last, by following getNodeset until it returns null.
  ArrayList nodeset = new ArrayList();
  {
    NodesetBinding temp;
    temp = nodes;
    do {
      nodeset.add( 0, temp );
      temp = getNodeset( temp );
    } while (temp != null);
  }

  // Walk all the nodesets...
  int currentIndex = nodeset.size() - 1;
  // Saves each nodeset's index so that the walk can restore it, then starts every digit of the
  // counter at 0.
  int [] positions = new int[nodeset.size()];
  for (int i = 0; i < nodeset.size(); i++){
    NodesetBinding bind = ((NodesetBinding)nodeset.get(i));
    positions [ i ] = bind.getCurrentIndex();
    bind.setCurrentIndex(0);
  }

  // From the origin position to 0...this is like a mechanical counter
  // The most easy example is to analyzed the loop from position[0] to [0][0][0][0] until [size][size][size][size]
  for(;;){
    // Starting in the end
    NodesetBinding bind = ((NodesetBinding)nodeset.get( currentIndex ));
    // Evaluation happens only when the innermost digit is active, so it runs once per full
    // combination. With lengths 2 and 3 it visits (0,0), (0,1), (0,2), (1,0), (1,1) and (1,2), for
    // six evaluations.
    if( currentIndex == nodeset.size() -1 )
    {
      Node  contextNode  = parentBinding.getContextNode();
      analyzer =XPathHelper.getPredicateNodesOfInterest( namespaceNode,
                                               contextNode,
                                               expr );
     if( analyzer != null )
     {
       Set s=analyzer.getDynamicNodes();
       if( current instanceof ValueBinding  )
       {
         s.addAll(analyzer.getTouchedNodes());
       }
       if(indexes ==null)
      	indexes=analyzer.getIndexParams();
       predicateNodes.addAll(s);
     }
    }
    for(;;){
      // Take a dessicion based on where you are.

      // 1. if you are in the end and there are more nodes to be walked in the current nodeset just nodeposition ++
      if( bind.getLength() > bind.getCurrentIndex() + 1 )
      {
        // Advances this digit, resets every inner digit to 0 and moves back to the innermost one,
        // as a counter carries.
        bind.setCurrentIndex( bind.getCurrentIndex() + 1);
        while(currentIndex + 1 < nodeset.size() )
        {
          ((NodesetBinding)nodeset.get( currentIndex + 1 )).setCurrentIndex( 0 );
          currentIndex++;
        }
        break;
      }
      // 2. If you are in the beginning and you don't have any more nodes to walk...then restore's currentfor sth and get out the method
      else if(currentIndex == 0  &&
              bind.getLength()  <= bind.getCurrentIndex() + 1 )
      {
        // The outermost digit has run out, so every nodeset gets its saved index back before the
        // bindings are updated.
        for (int i = 0; i < nodeset.size(); i++){
          NodesetBinding bindt = ((NodesetBinding)nodeset.get(i));
          bindt.setCurrentIndex(positions [ i ]);
        }
        if(! (current instanceof ValueBinding) && (analyzer!=null ))
          // Is this a dynamic binding?
         checkForDynamicBindings(analyzer.getFinalNodes());
        // Same final registration as the single-level variant, then recursion into the children.
        attachPredicateNodes( predicateNodes, current );
        if(indexes!=null)
      	  attachIndexFunction(indexes,current);
        iterate( current );
        return;
      }
      // 3. You are in the mood to climb
      currentIndex--;
      bind = ((NodesetBinding)nodeset.get( currentIndex ));
    }
  }
}

/**
 * Returns the nearest strict ancestor that is a NodesetBinding, skipping bind itself, or null when
 * there is none.
 */
private NodesetBinding getNodeset( Binding bind )
{
  bind = bind.getParentBinding();
  while (! ( bind instanceof NodesetBinding) && bind != null)
    bind = bind.getParentBinding();
  return ( NodesetBinding) bind;
}

/**
 * Bindings whose index() cursor changed since the last recalculate. The cursor listener adds each
 * binding at most once, and recalculate empties the list.
 */
LinkedList changed= new LinkedList();

/**
 * Identity map from binding to the cursors already listened to. It lets repeated predicate
 * analysis, which recalculate triggers, avoid adding a second listener to the same cursor.
 */
Map indexListeners = new IdentityHashMap();

private void attachIndexFunction(Set indexes,final Binding current)
{
  // Creates the cursor set on the first call for this binding.
  Set cursors = (Set) indexListeners.get( current );
  if( cursors == null )
    indexListeners.put( current, cursors = new HashSet() );
  Iterator cursorids = indexes.iterator();
  while( cursorids.hasNext() )
  {
    CursorObject cursor = XPathHelper.getCursor(current.getNamespaceNode(),(String)cursorids.next());
    // A cursor already in the set already has a listener for this binding.
    if( !cursors.add( cursor ) )
      continue;
    cursor.addCursorObjectListener( new CursorObject.CursorObjectListener()
    {
      public void cursorChanged(CursorObject changedCursor)
      {
        // Queues the binding once and raises the recalculate, revalidate and refresh flags, then
        // asks the model to act on them with doFlags. This happens only when the binding belongs
        // to a model.
        if(changed.indexOf(current ) == -1)
        {
          changed.add(current);
          Model model = current.getModel();
          if(model != null )
          {
            model.setRecalculationFlag(true);
            model.setRevalidationFlag(true);
            model.setRefreshFlag(true);
            model.doFlags();
          }
        }
      }
    });
  }
}

private void checkForDynamicBindings( Collection nodes ){
}

/**
 * Registers current in the binding list of every node in predicateNodes that already has vertex
 * data; other nodes are skipped. Detaching first removes the entries for the previous set, so
 * repeated analysis does not pile up duplicates.
 */
private void attachPredicateNodes( Set predicateNodes, Binding current ){
  // Detach first
  detachPredicateNodes( current );
  // Now set it up
  current.setPredicateNodes( predicateNodes );
  Iterator i = predicateNodes.iterator();
  while( i.hasNext() ){
    NodeVertixes vertix = getNodeVertix( (( Node ) i.next ()) );
    if( vertix != null ) {
      BindingList list = new BindingList();
      list.next        = vertix.rootBinding;
      list.bind        = current;
      // Prepends, so the newest registration is at the head of the node's list.
      vertix.rootBinding = list;
    }
  }
}

/**
 * For each node recorded from the previous analysis, unlinks the first list entry that points to
 * current, tracking the previous cell so that both head and middle removal work.
 */
private void detachPredicateNodes ( Binding current )
{
  // Remove all old values
  Set predicateNodes = current.getPredicateNodes();
  if( predicateNodes != null )
  {
    Iterator i = predicateNodes.iterator();
    while( i.hasNext() )
    {
      NodeVertixes vertix = getNodeVertix((( Node ) i.next ()));
      if( vertix != null )
      {
        BindingList temp = vertix.rootBinding;
        BindingList back = null;
        while(temp != null && temp.bind != current )
        {
          back = temp;
          temp = temp.next;
        }
        if( temp != null )
        {
          // Head ?
          if (back == null )
            vertix.rootBinding = temp.next;
          else
            back.next=temp.next;
        }
      }
    }
  }
}

  /**
   * Returns a string with the pretty printed internal type
   * of a property type
   *
   * @param type short
   * @return String
   */
  public static String getPropertyName ( short type )
  {
    // Types outside the five constants map to "UNKNOWN". The result is used in error messages.
    String stype = "UNKNOWN";
    switch( type )
    {
      case CALCULATE: stype = "calculate";
        break;
      case READONLY: stype = "readonly";
        break;
      case CONSTRAINT: stype = "constraint";
        break;
      case RELEVANT: stype = "relevant";
        break;
      case REQUIRED: stype = "required";
        break;
    }
    return stype;
  }

  /**
   * Marks the calculate vertices of the given nodes as dynamic
   *
   * @param predicateNodes Set
   */
  public void markAsDynamic( Node contextNode, Set predicateNodes )
  {
    // A null set means there is nothing to mark.
    if( predicateNodes == null )
      return;

    Iterator sucs = predicateNodes.iterator();
    while( sucs.hasNext() )
    {
      Node sucsnode = ( Node) sucs.next();
      // This self reference exeption.
      if( sucsnode != contextNode )
      {
        // Creates the calculate vertex if the node has none yet, then flags it. The context node
        // itself is skipped.
        VertixTop k   = getVertixTop( sucsnode, CALCULATE );
        k.dynamic = true;
      }
    }
  }

  /**
   * Registers one property expression for the node at initialPosition of contextSet and adds edges
   * from the calculate vertex of every node the expression reads. Only the first expression per
   * node and type is accepted; a second one raises xforms-binding-exception in the else branch.
   */
  public void insert( final Node  namespaceNode, final NodeList contextSet,  int initialPosition,
                      final String expression, final short type )
  {
    Node contextNode = contextSet.item( initialPosition );
    VertixTop current = getVertixTop(contextNode,type);
    if( current.compiledExpression == null )
    {
      current.compiledExpression = XPathHelper.compile( namespaceNode, contextNode, expression );
      current.namespaceNode      = namespaceNode;
      current.contextNode        = contextNode;
      current.contextSet         = contextSet;
      current.contextPosition    = initialPosition;
      // With no analysis result the expression is kept but no edges are added, so the vertex
      // depends on nothing.
      Analyzer analyzer = XPathHelper.getPredicateNodesOfInterest( namespaceNode, contextSet, initialPosition,
                                                                   current.compiledExpression );
      if(analyzer == null)
        return;
      Set  successors = analyzer.getTouchedNodes();
      successors.addAll(analyzer.getDynamicNodes());
      Iterator sucs = successors.iterator();
      while( sucs.hasNext() )
      {
        Node sucsnode = ( Node ) sucs.next();
        // This self reference exeption.
        if( type == CALCULATE && sucsnode == contextNode )
        {
          EventTable.dispatchEvent("xforms-binding-exception",
                                   XPathHelper.getModel(contextNode).getDeclarationElement(),
                                   "The bind "+DomUtil.nodeToString(namespaceNode)+
                                   "'s calculate expression has self references on the node "+
                                   DomUtil.nodeToString(current.contextNode)+".");

        }
        else
        {
          // Adds an edge from the read node's calculate vertex to current and raises current's
          // in-degree. For a total calculated from a and b, both a and b gain an edge to total,
          // total.count becomes 2, and inputDone orders total after both.
          VertixNode p = new VertixNode();
          VertixTop   k = getVertixTop( sucsnode, CALCULATE );
          p.successor = current;
          p.next      = k.top;
          k.top       = p;
          current.count++;
        }
      }
      // One way direction
      if( type != CALCULATE )
      {
        VertixNode p = new VertixNode();
        VertixTop  k = getVertixTop( contextNode, CALCULATE );
        p.successor = current;
        p.next      = k.top;
        k.top       = p;
        current.count++;
      }
     Set indexes=analyzer.getIndexParams();
     // Each index() cursor used by the expression gets a listener that marks the context node as
     // changed.
     Iterator cursorids = indexes.iterator();
     while( cursorids.hasNext() )
     {
       CursorObject cursor = XPathHelper.getCursor(namespaceNode,(String)cursorids.next());
       cursor.addCursorObjectListener( new CursorObject.CursorObjectListener()
       {

         public void cursorChanged(CursorObject changedCursor)
         {
           nodeChanged(current.contextNode);
         }
       }
       );
     }

      // Creates the node's constraint vertex through getVertixTop's side effect, so that
      // revalidate has a vertex on which to check the required state.
      if( type == REQUIRED )
      {
        // Special Case for REQUIRED no crcle
        VertixTop k = getVertixTop( contextNode, CONSTRAINT );
      }
    }
    else
      EventTable.dispatchEvent("xforms-binding-exception",
                               XPathHelper.getModel(contextNode).getDeclarationElement(),
                               "The instance node " + DomUtil.nodeToString(contextNode) +
                               " has the property " + getPropertyName( type ) +
                               " attached multiple times. The path multiple expression is " + expression );
  }

  /**
   * Stores datatype at slot level (0 to 2) of a three-slot array kept as "novell-datatype" user
   * data, and points the node's constraint vertex at that array so that revalidate validates
   * against each slot. Returns false and stores nothing when a simple XSD type is attached to a
   * node with a child element, or to a node whose slot-0 type is a non-simple HfiSchemaType.
   */
  public boolean attachDatatype( int level, Node contextNode, Object datatype )
  {
    boolean doit = true;
    // The constraint vertex is created even when the datatype is rejected.
    VertixTop top = getVertixTop( contextNode, CONSTRAINT );

    Object [] olddatatypes = ( Object[] ) UserDataHelper.getObject( contextNode, "novell-datatype" );
    Object olddatatype = olddatatypes == null ? null : olddatatypes[ 0 ];
    if( datatype instanceof XSDatatype &&
        ( ( olddatatype instanceof HfiSchemaType && !( ( HfiSchemaType ) olddatatype ).isSimple() ) ||
          DomUtil.getFirstChildElement(  contextNode ) != null ) )
    {
      // Dispatch error
      doit = false;
      Model model    = XPathHelper.getModel( contextNode );
      // The error event is dispatched only when the node belongs to a model.
      if( model != null )
        EventTable.dispatchEvent( "xforms-binding-exception",
                                  model.getDeclarationElement(),
                                  DomUtil.nodeToString( contextNode ) +
                                  " cannot have a simple type attached" );
    }
    if( doit )
    {
      Object [] t = ( Object[] ) UserDataHelper.getObject( contextNode, "novell-datatype" );
      if( t == null )
        t = new Object[ 3 ];
      t[ level ] = datatype;
      UserDataHelper.setObject( contextNode, "novell-datatype", t );
      // The vertex holds the same array object as the user data, so later levels written through
      // this method reach it as well.
      top.datatype = t;
    }
    return doit;
  }


  /**
   * Marks every vertex of the node, and the direct successors of each one, for reevaluation, and
   * flags the node so that recalculate reprocesses the bindings whose predicates read it. Nodes
   * without vertex data are ignored. Changes travel further only when recalculate writes a new
   * value and calls this again.
   */
  public void nodeChanged( Node node )
  {
    NodeVertixes top = getNodeVertix( node );
    if( top != null )
    {
      for ( int i = 0 ; i < top.tops.length ; i++ )
        if( top.tops [ i ] != null )
        {
            top.tops[ i ].reevaluate = true;
            VertixNode p;
            if( ( p = top.tops [ i ].top ) != null )
              while( p != null )
              {
                p.successor.reevaluate = true;
                p = p.next;
              }
        }
      top.markedForPredecate = true;
    }
  }

  /**
   * Dispatches novell-value-changed for each calculate vertex still marked. Vertices without an
   * expression have their flag cleared; vertices with one stay marked.
   */
  public void refresh() {
    // If it fail when setting the value.
    // Even if it's more expensive to clean the hole mdgraph
    if( vertixOrder != null )
    {
      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        // Only the calculate nodes
        if(top.type == CALCULATE && top.reevaluate )
        {
          if( top.compiledExpression == null )
            top.reevaluate = false;
          EventTable.dispatchEvent( "novell-value-changed", top.getContextNode() );
        }
      }
    }
  }

  /**
   * Runs in a fixed order: invalidate bindings that read marked nodes, compute calculate values in
   * dependency order, invalidate again for nodes newly marked, rebuild the predicate
   * registrations, flush the bindings whose cursors changed, then evaluate readonly, relevant and
   * required.
   */
  public void recalculate() {

    // Order is important recalcute resolve
    // If it fail when setting the value.
    // Even if it's more expensive to clean the hole mdgraph
    if( vertixOrder != null )
    {
      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        // Bindings are told about the change before any value is recomputed.
        if(top.type == CALCULATE && top.nodeVertixes.markedForPredecate )
        {
          BindingList list = top.nodeVertixes.rootBinding;
          while(list != null )
          {
            list.bind.invalid();
            list.bind.fireContextChanged(list.bind);
            list = list.next;
          }
        }
      }

      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        // Only the calculate nodes
        if(top.type == CALCULATE && top.reevaluate )
        {
          if( top.compiledExpression != null )
          {
            // The value changes when the references differ and either the new value is null or the
            // strings differ. When old is "3" and new is "4", the text is written and nodeChanged
            // marks the successors. Because those successors come later in vertixOrder, this same
            // loop picks them up.
            String oldValue = DomUtil.getText( top.getContextNode() );
            String newValue = XPathHelper.evalString( top.namespaceNode,
                                                      top.contextSet,
                                                      top.contextPosition,
                                                      top.compiledExpression );
            // we should check this string conversion
            if( newValue != oldValue && ( newValue == null || !newValue.equals( oldValue ) ) )
            {
              DomUtil.setText( top.getContextNode(), newValue);
              // Trigger the model will him children
              nodeChanged( top.getContextNode() );
            }
          }
          // The flag is cleared and the event is sent for every reevaluated calculate vertex, even
          // when the value is unchanged.
          top.reevaluate = false;
          EventTable.dispatchEvent( "novell-value-changed", top.getContextNode() );
        }
      }
      // We are reseting the max's again....
      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        // A second invalidation covers nodes marked by nodeChanged during the value pass.
        if(top.type == CALCULATE && top.nodeVertixes.markedForPredecate )
        {
          // Here we reprocess all the selectors on the the current list
          BindingList list = top.nodeVertixes.rootBinding;
          while(list != null )
          {
            list.bind.invalid();
            list.bind.fireContextChanged(list.bind);
            list = list.next;
          }
        }
      }
      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        if(top.type == CALCULATE && top.nodeVertixes.markedForPredecate )
        {
          // The mark is cleared before each binding in the list is analysed again from its parent,
          // so predicate registrations follow the new values.
          top.nodeVertixes.markedForPredecate = false;
          BindingList list = top.nodeVertixes.rootBinding;
          while( list != null )
          {
            findPredicateNodes(list.bind.getParentBinding(), list.bind );
            list = list.next;
          }
        }
      }

      // Reinitialized the   list of the changed indexes
      Iterator k = changed.iterator();
      while(k.hasNext())
      {
        Binding bind = (Binding)k.next();
        bind.invalid();
        bind.fireContextChanged(bind);
        k.remove();
      }

      // Evaluates every marked vertex type except calculate, which was handled above, and
      // constraint, which has no case here and so stays marked for revalidate.
      for( int k1 = 0; k1 < vertixOrder.length; k1++ )
      {
        VertixTop top = vertixOrder[ k1 ];
        if( top.reevaluate )
        {
          boolean bool;
          Boolean b;
          switch ( top.type )
          {
            case READONLY:
              top.reevaluate = false;
              bool           = XPathHelper.evalBoolean( top.namespaceNode,
                                                        top.contextSet,
                                                        top.contextPosition,
                                                        top.compiledExpression );
              b = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-readonly" );
              // The condition holds when nothing is stored yet or the stored value differs from
              // the new one. With TRUE stored and false computed, !true == false is true, so the
              // new state is stored and announced.
              if( b == null || ( !b.booleanValue() == bool ) )
              {
                UserDataHelper.setObject( top.getContextNode(), "novell-state-readonly", new Boolean( bool ) );
                // Readonly state is announced to the node, its descendants and their attributes.
                dispathInherited( top.getContextNode(), "novell-readonly-changed" );
              }
              break;
            case RELEVANT:
              top.reevaluate = false;
              bool           = XPathHelper.evalBoolean( top.namespaceNode, top.contextSet,
                                                        top.contextPosition, top.compiledExpression );
              b = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-relevant" );
              if( b == null || ( !b.booleanValue() == bool ) )
              {
                UserDataHelper.setObject( top.getContextNode(), "novell-state-relevant", new Boolean( bool ) );
                dispathInherited( top.getContextNode(), "novell-relevant-changed" );
                Node p;
                // A change in relevance re-checks the constraint vertex of the parent, which is
                // the owner element for an attribute and the parent node otherwise, but only if
                // that vertex exists.
                if( top.getContextNode().getNodeType()  == Node.ATTRIBUTE_NODE )
                  p = (( Attr )top.getContextNode()).getOwnerElement();
                else
                  p = top.getContextNode().getParentNode();
                if( hasVertixTop( p, CONSTRAINT ) )
                {
                  VertixTop ptop = getVertixTop( p, CONSTRAINT );
                  ptop.reevaluate = true;
                }
              }
              break;
            case REQUIRED:
              top.reevaluate = false;
              bool           = XPathHelper.evalBoolean( top.namespaceNode, top.contextSet,
                                                        top.contextPosition, top.compiledExpression );
              b = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-required" );
              if( b == null || ( !b.booleanValue() == bool ) )
              {
                UserDataHelper.setObject( top.getContextNode(), "novell-state-required", new Boolean( bool ) );
                EventTable.dispatchEvent( "novell-required-changed", top.getContextNode() );
              }
              // The required state feeds validity, so the node's constraint vertex is always
              // marked. getVertixTop creates the vertex if it is missing, so the result is never
              // null.
              top = getVertixTop( top.contextNode, CONSTRAINT );
              if( top != null )
                top.reevaluate = true;
              break;
          }
        }
      }
    }
  }

  /**
   * The iterator, rooted at contextNode, visits it and its descendants in document order, but
   * attributes are not children, so each one is dispatched explicitly. The owner document must
   * implement DocumentTraversal for the cast to succeed.
   */
  private void dispathInherited( Node contextNode,  String eventName ){
    NodeIterator itor =  (( DocumentTraversal )contextNode.getOwnerDocument()).createNodeIterator(contextNode,
      NodeFilter.SHOW_ALL ,null , true );
    Node node;
    while( ( node = itor.nextNode()) != null ){
      EventTable.dispatchEvent( eventName, node );
      if( node.hasAttributes() )
      {
        NamedNodeMap nnm = node.getAttributes();
        for( int nnmi = 0 ; nnmi<nnm.getLength() ; nnmi++ ){
          EventTable.dispatchEvent( eventName, nnm.item( nnmi ) );
        }
      }
    }
    // Detaching releases the iterator once the walk is done.
    itor.detach();

  }

  public void revalidate() {
    // Order is important
    // Revalidate
    if( vertixOrder != null )
    {
      for( int k = 0; k < vertixOrder.length; k++ )
      {
        VertixTop top = vertixOrder[ k ];
        // Constraint vertices whose node is not relevant keep their flag, so they are checked
        // again once the node becomes relevant.
        if( top.type == CONSTRAINT && top.reevaluate )
         if(top.getContextNode()==null ||  DomUtil.isRelevant(top.getContextNode()))
          {
            if( top.compiledExpression != null )
            {
              boolean bool = XPathHelper.evalBoolean( top.namespaceNode, top.contextSet,
                                                      top.contextPosition, top.compiledExpression );
              Boolean b = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-constraint" );
              // The stored constraint state is updated only when it differs from the new result.
              if( b == null || ( !b.booleanValue() == bool ) )
              {
                // This is not the place to update the UI, but
                // animation effects could be done here
                UserDataHelper.setObject( top.getContextNode(), "novell-state-constraint", new Boolean( bool ) );
              }
            }
            Boolean constaint = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-constraint" );
            Boolean required  = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-state-required" );
            Boolean valid     = ( Boolean ) UserDataHelper.getObject( top.getContextNode(), "novell-valid" );

            Object [] datatype = top.datatype;
            // Validity combines three checks in order, each running only while res is still true:
            // every stored datatype slot, then the constraint state, then the required state.
            boolean res        = true;
            if( datatype != null )
              for( int i = 0 ; res && i < datatype.length ; i++ )
              {
                  res = SchemaUtil.validateNode( datatype[ i ], top.getContextNode() );
              }
            if( res && constaint != null  )
            {
              res = constaint;
            }

            if( res && required != null )
              if( required.booleanValue() == true )
              {
                String t = DomUtil.getText( top.getContextNode() );
                // A required node needs non-blank text. For example, "  " trims to length 0 and
                // makes the node invalid.
                res = ( t != null && t.trim().length() > 0 );
              }
              else
                res = true;
            top.reevaluate = false;
            // The verdict is stored and announced even when it is unchanged.
            UserDataHelper.setObject( top.getContextNode(), "novell-valid", new Boolean( res ) );
            EventTable.dispatchEvent( "novell-constraint-changed", top.getContextNode() );
        }
      }
    }
    if(vertixOrder != null ){
    }
  }

  /**
   * Clears the vertex data on every node and attribute of each instance so that a rebuild starts
   * with no vertices. Attributes are cleared explicitly because the iterator does not visit them.
   */
  public void inputStart( Document [] instances )
  {
    for( int i = 0 ; i < instances.length ; i++ ){
      NodeIterator iter = (( DocumentTraversal )instances[i]).createNodeIterator( instances[i], NodeFilter.SHOW_ALL, null, true );
      Node node;
      while( ( node = iter.nextNode()) != null ){
        UserDataHelper.setObject( node, "novell-vertix-node", null );
        if( node.hasAttributes() ){
          NamedNodeMap nnm = node.getAttributes();
          for( int j = 0 ; j < nnm.getLength() ; j++ ){
            UserDataHelper.setObject( nnm.item( j ), "novell-vertix-node", null );
          }
        }
      }
      iter.detach();
    }
  }

  
  /**
   * Orders the vertices collected in tops so that each one follows all its predecessors. It then
   * gives every element and attribute a calculate vertex and appends those at the end.
   */
  public void inputDone( Document [] instances )
    throws XFormsException
  {
    if( tops.size() > 0 )
    {
      // Sort vertixOrder
      VertixTop [] X = ( VertixTop[] ) tops.toArray( new VertixTop[ 0 ] );
      // qlink is a queue linked through array indexes: slot X.length is the head sentinel and R is
      // the tail. The queue starts empty because the sentinel points to itself.
      int [] qlink   = new int[ X.length + 1 ];
      int R          = 0;
      int  Vi        = 0;
      int  N         = X.length;
      vertixOrder = new VertixTop[ X.length ];
      tops.clear();
      qlink[ N ]     = X.length;
      R              = N;
      for( int k = 0; k < X.length; k++ )
      {
        // index holds each vertex's position in X while it waits, which is what the queue links
        // use.
        X[ k ].index = k;
        if( X[ k ].count == 0 )
        {
          // Every vertex with no predecessors joins the queue first.
          qlink[ k ] = qlink[ R ];
          qlink[ R ] = k;
          R = k;
        }
      }
      // Takes vertices from the front and gives each its final position. The successors of the
      // taken vertex lose one in-degree, and any that reach 0 join the tail. A successor's index
      // is still its X position when used, because index is reassigned only when a vertex leaves
      // the queue. With a→c and b→c the order is a, b, c.
      for( int F = qlink[ X.length ]; F != X.length; F = qlink[ F ] )
      {
        X[ F ].index = Vi++;
        vertixOrder[ X[ F ].index ] = X[ F ];
        N--;
        VertixNode p;
        if( ( p = X[ F ].top ) != null )
        {
          while( p != null )
          {
            if( -- p.successor.count == 0 )
            {
              qlink[ p.successor.index ] = qlink[ R ];
              qlink[ R ] = p.successor.index;
              R = p.successor.index;
            }
            p = p.next;
          }
        }
      }
      // Any vertex never reaching in-degree 0 lies on a cycle. In that case the error event is
      // sent, no order is kept, and the remaining setup is skipped.
      if( N != 0 )
      {
        EventTable.dispatchEvent("xforms-compute-exception",
                                 XPathHelper.getModel(X[0].getContextNode()).getDeclarationElement(),
                                 "There are loops in the dynamic dependency graph" );
        vertixOrder = null;
        return;
      }
    }
    // Gives every element and attribute a calculate vertex, so that nodeChanged and
    // attachPredicateNodes find vertex data on any node. Each of these new vertices is created
    // fresh after the sort, with no edges and no expression.
    for( int i = 0 ; i < instances.length ; i++ )
    {
      NodeIterator iter = (( DocumentTraversal )instances[ i ]).createNodeIterator( instances[ i ],
                                                                                   NodeFilter.SHOW_ELEMENT, null, true );
      Node node;
      while( ( node = iter.nextNode()) != null ){
        if(! hasVertixTop( node, CALCULATE ) )
        {
          getVertixTop( node, CALCULATE );
        }
        if( node.hasAttributes()  )
        {
          NamedNodeMap nnm = node.getAttributes();
          for( int j = 0 ; j < nnm.getLength() ; j++ )
          {
            if(! hasVertixTop( nnm.item( j ), CALCULATE ) )
            {
              getVertixTop( nnm.item( j ), CALCULATE );
            }
          }
        }
      }
      iter.detach();
    }
    if( vertixOrder != null )
    {
      // Appends the vertices created since the sort after the sorted ones, continuing their index
      // numbering.
      VertixTop [] ts = new VertixTop[ vertixOrder.length + tops.size() ];
      System.arraycopy( vertixOrder, 0, ts, 0, vertixOrder.length );
      for( int i = vertixOrder.length; i < tops.size() + vertixOrder.length ; i++ )
      {
        ts[ i ] = ( VertixTop ) tops.get( i - vertixOrder.length );
        ts[ i ].index = i;
      }
      vertixOrder = ts;
    }
    else
    {
      vertixOrder = new VertixTop[ tops.size() ];
      for( int i = 0 ; i < tops.size() ; i++ )
      {
        vertixOrder[ i ] = ( VertixTop ) tops.get( i );
        vertixOrder[ i ].index = i;
      }
    }
    tops.clear();
  }

  /**
   * Creates the node's NodeVertixes record and the vertex of the given type on first use, and
   * registers each new vertex in tops. Later calls return the same vertex.
   */
  private VertixTop getVertixTop( Node node, short type )
  {
    NodeVertixes nv = ( NodeVertixes) UserDataHelper.getObject( node, "novell-vertix-node" );
    if( nv == null )
    {
      UserDataHelper.setObject(node, "novell-vertix-node", nv = new NodeVertixes() );
    }
    if( nv.tops[ type ] == null )
    {
      nv.tops[ type ]                = new VertixTop();
      nv.tops[ type ].type           = type;
      nv.tops[ type ].contextNode    = node;
      nv.tops[ type ].nodeVertixes   = nv;
      if( tops != null )
        tops.add( nv.tops[ type ] );
    }
    return nv.tops[ type ];
  }

  /**
   * Checks for a vertex without creating one, unlike getVertixTop.
   */
  private boolean hasVertixTop( Node node, short type )
  {
    NodeVertixes nv = ( NodeVertixes ) UserDataHelper.getObject( node, "novell-vertix-node" );
    return nv != null && nv.tops[ type ] != null;
  }

  private NodeVertixes getNodeVertix( Node node )
  {
    return ( NodeVertixes) UserDataHelper.getObject( node, "novell-vertix-node" );
  }

  /**
   * Per-node record: tops is indexed by the property type constants, rootBinding heads the list of
   * bindings whose predicates read this node, and markedForPredecate is set by nodeChanged and
   * cleared by recalculate.
   */
  static class NodeVertixes{
    VertixTop[] tops      = new VertixTop[ 7 ];
    BindingList rootBinding;
    boolean markedForPredecate = false;
  }

  static class BindingList{
    Binding bind;
    BindingList next;
  }

  /**
   * One property of one node. count is the number of incoming edges, which the sort consumes.
   * index is a sort position. top lists the outgoing edges. reevaluate starts true, so the first
   * passes evaluate every vertex.
   */
  static class VertixTop
  {
    int count;
    int index;
    VertixNode top;
    Object[]      datatype;
    boolean reevaluate = true;
    Expression compiledExpression;
    NodeList contextSet;
    int contextPosition;
    Node contextNode;
    Node namespaceNode;
    NodeVertixes  nodeVertixes;
    short type;
    boolean dynamic=false;

    public Node getContextNode()
    {
      // Falls back to the position in the context set when no node was stored.
      return contextNode == null ? contextSet.item( contextPosition ) : contextNode;
    }
  }

  /**
   * One cell of a vertex's outgoing-edge list, pointing at a dependent vertex.
   */
  static class VertixNode
  {
    VertixTop successor;
    VertixNode next;
  }
}
