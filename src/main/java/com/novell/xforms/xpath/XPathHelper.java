/*
 * Evaluates XPath expressions against DOM nodes for the XForms processor, converts the results to
 * node lists, booleans, strings, numbers or Java objects, and analyzes expressions for the nodes
 * and index parameters they depend on. The evaluation and analysis paths start from the owning
 * Document. They fetch the Compiler, namespace resolver, Context or Analyzer cached in that
 * document's user data, set the context node and the namespace node, then compile or evaluate.
 * Because those objects are shared per document, each call resets the context node, and node-list
 * pushes and analyzer registrations are undone in finally blocks. In the evaluation methods,
 * errors become xforms-compute-exception events on the model's declaration element, and an empty
 * node set is returned instead.
 */
package com.novell.xforms.xpath;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xpath.Compiler;
import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.DefaultNamespaceResolver;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.expr.BaseExpr;
import com.novell.xpath.expr.UnaryExpr;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helper whose public evaluators mostly come in four overloads: a single context node, or a
 * context set with a start position, each taking either XPath source text or a precompiled
 * Expression. The text forms compile on every call using the document's cached Compiler.
 */
public class XPathHelper {
  /**
   * Keeps at most item 0 of the evaluated node set, wrapped in a one-node list; a result of three
   * nodes yields only the first, and no nodes yields the shared empty list.
   */
  public static NodeList evalSingleNode( Node namespace, Node n, String xpath ) {
    NodeList list = evalNodeList( namespace, n, xpath );
    if ( list.getLength() > 0 ) {
      return new NodeListImpl.SingleNodeList( list.item( 0 ) );
    }
    else {
      return NodeListImpl.EMPTY;
    }
  }
  
  public static NodeList evalSingleNode( Node namespace, Node n, Expression xpath ) {
    NodeList list = evalNodeList( namespace, n, xpath );
    if ( list.getLength() > 0 ) {
      return new NodeListImpl.SingleNodeList( list.item( 0 ) );
    }
    else {
      return NodeListImpl.EMPTY;
    }
  }
  
  /**
   * With a context set, initialContextPosition picks which member becomes the context node, and
   * only the first result node is kept.
   */
  public static NodeList evalSingleNode( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    NodeList list = evalNodeList( namespace, contextSet, initialContextPosition, xpath );
    if ( list.getLength() > 0 ) {
      return new NodeListImpl.SingleNodeList( list.item( 0 ) );
    }
    else {
      return NodeListImpl.EMPTY;
    }
  }
  
  public static NodeList evalSingleNode( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    NodeList list = evalNodeList( namespace, contextSet, initialContextPosition, xpath );
    if ( list.getLength() > 0 ) {
      return new NodeListImpl.SingleNodeList( list.item( 0 ) );
    }
    else {
      return NodeListImpl.EMPTY;
    }
  }
  
  /**
   * evalObject already turns compile and evaluation failures into an event plus an empty node set,
   * so this type check catches expressions that evaluate cleanly to a non-node value, such as
   * count(item).
   */
  public static NodeList evalNodeList( Node namespace, Node n, String xpath ) {
    XPathObject obj = evalObject( namespace, n, xpath );
    NodeList result = NodeListImpl.EMPTY;
    // A result that is not a node-set is reported against the model's declaration element
    // and replaced by an empty list. The caller never sees a partial or non-node result.
    if ( obj.getType() != XPathObject.NODELIST ) {
      EventTable.dispatchEvent( "xforms-compute-exception",
                                getModel( n ).getDeclarationElement(),
        xpath + " on " + DomUtil.nodeToString( namespace ) + " did not evaluate to a nodeset" );
    }
    else {
      result = obj.getNodeList();
    }
    return result;
  }
  
  /**
   * The message is built by casting to BaseExpr to recover the source text, so the Expression
   * passed in must be a BaseExpr or the cast throws ClassCastException.
   */
  public static NodeList evalNodeList( Node namespace, Node n, Expression xpath ) {
    XPathObject obj = evalObject( namespace, n, xpath );
    NodeList result = NodeListImpl.EMPTY;

    if( obj.getType() != XPathObject.NODELIST ) {
      EventTable.dispatchEvent( "xforms-compute-exception",
          getModel( n ).getDeclarationElement(),
          ( ( BaseExpr )xpath ).getExpressionString() + " on " + DomUtil.nodeToString( namespace ) + " did not evaluate to a nodeset" );
    }
    else {
      result = obj.getNodeList();
    }
    return result;
  }
  
  /**
   * The model is found through the first member of the context set; when the set is empty no event
   * is sent, since there is no node to find a model from, and the empty list is returned.
   */
  public static NodeList evalNodeList( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    XPathObject obj = evalObject( namespace, contextSet, initialContextPosition, xpath );
    NodeList result = NodeListImpl.EMPTY;
    if ( obj.getType() != XPathObject.NODELIST ) {
      if ( contextSet.getLength()>0 ) {
        EventTable.dispatchEvent( "xforms-compute-exception",
                                  getModel( contextSet.item( 0 ) ).getDeclarationElement(),
                                  xpath + " on " + DomUtil.nodeToString( namespace ) + " did not evaluate to a nodeset" );
      }
    }
    else {
      result = obj.getNodeList();
    }
    return result;
  }
  
  public static NodeList evalNodeList( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    XPathObject obj = evalObject( namespace, contextSet, initialContextPosition, xpath );
    NodeList result = NodeListImpl.EMPTY;

    if( obj.getType() != XPathObject.NODELIST ) {
      if( contextSet.getLength() > 0 ) {
        EventTable.dispatchEvent( "xforms-compute-exception",
            getModel( contextSet.item( 0 ) ).getDeclarationElement(),
            ( ( BaseExpr )xpath ).getExpressionString() + " on " + DomUtil.nodeToString( namespace ) + " did not evaluate to a nodeset" );
      }
    }
    else {
      result = obj.getNodeList();
    }
    return result;
  }
  
  /**
   * Evaluates to a node list, then trims it to the leading run of nodes that share one parent, as
   * makeHomogenusNodeList does.
   */
  public static NodeList evalHomogenusNodeList( Node namespace, Node n, String xpath ) {
    return makeHomogenusNodeList( evalNodeList( namespace, n, xpath ) );
  }
  
  public static NodeList evalHomogenusNodeList( Node namespace, Node n, Expression xpath ) {
    return makeHomogenusNodeList( evalNodeList( namespace, n, xpath ) );
  }

  public static NodeList evalHomogenusNodeList( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    return makeHomogenusNodeList( evalNodeList( namespace, contextSet, initialContextPosition, xpath ) );
  }
  
  public static NodeList evalHomogenusNodeList( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    return makeHomogenusNodeList( evalNodeList( namespace, contextSet, initialContextPosition, xpath ) );
  }

  /**
   * Takes a list of nodes and returns the leading sublist whose nodes share the parent of the first node.
   * Returns the whole list if all nodes have the same parent.
   */
  public static NodeList makeHomogenusNodeList( NodeList list ) {
    // When the list is empty or fully homogeneous, the very list object passed in is returned, not
    // a copy.
    NodeList copy = list;

    if ( list.getLength()>0 ) {
      //make sure the nodelist is homogenus also w.r.t. parent node
      boolean homogenus = true;
      // tmp is the index of the next node to compare; on a mismatch it is incremented past that
      // node before the loop stops, so tmp-1 nodes form the kept prefix. Example: parents P, P, Q
      // end the loop with tmp = 3, and items 0 and 1 are copied.
      int tmp = 1;
      // Parents are compared by identity using the XPath notion of parent, so attributes of the
      // same element count as siblings.
      Node n1 = getParentByXPathDataModel( list.item(0));
      Node n2;
      while( homogenus && tmp<list.getLength()) {
        n2 = getParentByXPathDataModel( list.item( tmp ) );
        homogenus = ( n1 == n2 );
        tmp++;
      }
      if ( !homogenus ) {
        copy = new NodeListImpl();
        for ( int i = 0; i<tmp-1; i++ ) {
          ( ( NodeListImpl )copy ).add( list.item( i ) );
        }
        return copy;
      }
    }
    return copy;
  }

  /**
   * DOM gives attributes no parent node, so an attribute's owner element is used as its parent, as
   * in the XPath data model; other nodes use getParentNode.
   */
  private static Node getParentByXPathDataModel( Node node ) {
    if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
      return ((Attr) node).getOwnerElement() ;
    } else {
      return node.getParentNode() ;
    }
  }

  /**
   * A failed evaluation yields the empty node set, which XPath 1.0 rules convert to false.
   */
  public static boolean evalBoolean( Node namespace, Node n, String xpath ) {
    return evalObject( namespace, n, xpath ).getBoolean();
  }
  
  public static boolean evalBoolean( Node namespace, Node n, Expression xpath ) {
    return evalObject( namespace, n, xpath ).getBoolean();
  }

  
  public static boolean evalBoolean( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getBoolean();
  }
  
  public static boolean evalBoolean( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getBoolean();
  }

  public static String evalString( Node namespace, Node n, String xpath ) {
    return evalObject( namespace, n, xpath ).getString();
  }
  
  public static String evalString( Node namespace, Node n, Expression xpath ) {
    return evalObject( namespace, n, xpath ).getString();
  }
  
  public static String evalString( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getString();
  }
  
  public static String evalString( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getString();
  }
  
  /**
   * A failed evaluation yields the empty node set, which XPath 1.0 rules convert to NaN rather
   * than 0.
   */
  public static double evalNumber( Node namespace, Node n, String xpath ) {
    return evalObject( namespace, n, xpath ).getNumber();
  }
  
  public static double evalNumber( Node namespace, Node n, Expression xpath ) {
    return evalObject( namespace, n, xpath ).getNumber();
  }
  
  public static double evalNumber( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getNumber();
  }
  
  public static double evalNumber( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    return evalObject( namespace, contextSet, initialContextPosition, xpath ).getNumber();
  }
  
  /**
   * One Compiler per document, created on first use and kept in the document's user data under
   * DOM3_XPATH_COMPILER, so every expression compiled for that document shares it.
   */
  public static Compiler getCompiler( Document doc ) {
    Compiler cc = ( Compiler )UserDataHelper.getObject( doc, "DOM3_XPATH_COMPILER" );
    if ( cc == null ) {
      cc = new Compiler();
      UserDataHelper.setObject( doc, "DOM3_XPATH_COMPILER", cc );
    }
    return cc;
  }

  /**
   * The resolver is shared per document and its context node is overwritten by each evaluation, so
   * it reflects only the most recent namespace node.
   */
  public static DefaultNamespaceResolver getNamespaceResolver( Document doc ) {
    DefaultNamespaceResolver rr = ( DefaultNamespaceResolver )UserDataHelper.getObject( doc, "DOM3_XPATH_RESOLVER" );
    if ( rr == null ) {
      rr = new DefaultNamespaceResolver();
      UserDataHelper.setObject( doc, "DOM3_XPATH_RESOLVER", rr );
    }
    return rr;
  }

  /**
   * The Context is built once per document: it is wired to the document's resolver and, when a
   * model is registered on the document, that model's extension table registers its functions into
   * it. A model attached after the first call is not picked up, because the cached Context is
   * returned as it is.
   */
  public static Context getContext( Document doc ) {
    Context cc = ( Context )UserDataHelper.getObject( doc, "DOM3_XPATH_CONTEXT" );
    if ( cc == null ) {
      cc = new Context();
      cc.setNamespaceResolver( getNamespaceResolver( doc ) );

      Model m = getModel( doc );
      if ( m != null ) {
        XPathExtensionTable ext = m.getExtensionTable();
        if ( ext != null ) {
          ext.registrate( cc );
        }

      }
      UserDataHelper.setObject( doc, "DOM3_XPATH_CONTEXT", cc );
    }
    return cc;
  }

  /**
   * The Analyzer is shared per document in the same way, which is why each analysis method calls
   * init on it before use.
   */
  public static Analyzer getAnalyzer( Document doc ) {
    Analyzer an = ( Analyzer )UserDataHelper.getObject( doc, "DOM3_XPATH_ANALYZER" );
    if ( an == null ) {
      an = new Analyzer();
      UserDataHelper.setObject( doc, "DOM3_XPATH_ANALYZER", an );
    }
    return an;
  }
  
  /**
   * Maps an attribute to its owner element so the error message names an element; any other node
   * is used unchanged.
   */
  private static Node transformNamespaceNode( Node n ) {
    if ( n.getNodeType() == Node.ATTRIBUTE_NODE)
      return ( ( Attr ) n ).getOwnerElement();
    else
      return n;
  }
  
  /**
   * Syntax check only: returns null when the text compiles and the compiler's message when it does
   * not, without sending any event. The document comes from the namespace node here, not from a
   * context node.
   */
  public static String checkXPath( Node namespace, String xpath ) {
    try {
      Document doc = namespace.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) namespace
          : namespace.getOwnerDocument();
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      Compiler cc = XPathHelper.getCompiler( doc );
      Context ctx = XPathHelper.getContext( doc );
      cc.compile( ctx, xpath );
      return null;
    }
    catch ( CompilerException ex ) {
      return ex.getMessage();
    }
  }
  
  /**
   * Prefixes are resolved against the namespace node, so the resolver's context node is set before
   * compiling, while the document, and with it the Compiler and Context, comes from n.
   */
  private static Expression compile( Node namespace, Node n, String xpath, boolean reqEvent ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
          : n.getOwnerDocument();
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      Compiler cc = XPathHelper.getCompiler( doc );
      Context ctx = XPathHelper.getContext( doc );
      Expression expr = cc.compile( ctx, xpath );
      return expr;
    } catch ( CompilerException ex ) {
      // Dependency analysis passes false so syntax errors stay silent; either way the caller
      // receives an expression it can evaluate.
      if(reqEvent) {
        EventTable.dispatchEvent( "xforms-compute-exception",
          getModel( n ).getDeclarationElement(),
            "XPath error on element " + DomUtil.nodeToString( transformNamespaceNode( namespace ) )+"\n" + ex.toString() );
      }
      // Return a compiled expression which evaluates to an empty nodeset.
    }
    // A UnaryExpr over the empty node set lets callers evaluate the result without a null check,
    // and it yields no nodes.
    return new UnaryExpr( XPathNodeList.EMPTY );
  }

  public static Expression compile( Node namespace, Node n, String xpath ) {
    return compile(namespace, n, xpath, true);
  }

  public static Object evalJavaObject( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    XPathObject obj = evalObject( namespace, contextSet, initialContextPosition, xpath );
    return getJavaObject( obj );
  }
  
  public static Object evalJavaObject( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    XPathObject obj = evalObject( namespace, contextSet, initialContextPosition, xpath );
    return getJavaObject( obj );
  }
  
  public static Object evalJavaObject( Node namespace, Node n, Expression xpath ) {
    XPathObject obj = evalObject( namespace, n, xpath );
    return getJavaObject( obj );
  }
  
  public static Object evalJavaObject( Node namespace, Node n, String xpath ) {
    XPathObject obj = evalObject( namespace, n, xpath );
    return getJavaObject( obj );
  }
  
  /**
   * Chooses by type code: 0 returns the node list, 1 a Double, 2 the String and 3 a Boolean; any
   * other code leaves null.
   */
  private static Object getJavaObject( XPathObject obj ) {
    Object val = null;
    switch ( obj.getType() ) {
      case 0:
        val = obj.getNodeList();
        break;
      case 1:
        val = new Double( obj.getNumber() );
        break;
      case 2:
        val = obj.getString();
        break;
      case 3:
        val = new Boolean( obj.getBoolean() );
        break;
    }
    return val;
  }
  
  /**
   * Compiles the text against the document's Context on every call after the set has been pushed.
   * The pop sits in finally so the shared Context's node-list stack stays balanced even when
   * compiling or evaluating throws; without it the pushed set would stay on the stack for later
   * evaluations on that document.
   */
  private static XPathObject evalObject( Node namespace, NodeList contextSet, int initialContextPosition, String xpath ) {
    if ( contextSet.getLength()>0 ) {
    // initialContextPosition must index a member of the set; it selects the context node for the
    // evaluation.
    Node n = contextSet.item( initialContextPosition );
      try {
        Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
        : n.getOwnerDocument();
        Context ctx = XPathHelper.getContext( doc );
        ctx.setContextNode( n );
        XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
        ctx.pushNodeList( contextSet ); 
        ctx.setFixedPosition( initialContextPosition, contextSet.getLength() );
        XPathObject obj;
        try {
          Compiler cc = XPathHelper.getCompiler( doc );
          Expression expr = cc.compile( ctx, xpath );
          obj = expr.evaluate( ctx );
        } finally {
          ctx.popNodeList();
        }
        return obj;
      }
      catch ( EvaluationException ee ) {
        EventTable.dispatchEvent( "xforms-compute-exception",
                                  getModel( n ).getDeclarationElement(),
                                  ee.toString());

      }
      catch ( CompilerException ce ) {
        EventTable.dispatchEvent( "xforms-compute-exception",
                                  getModel( n ).getDeclarationElement(),
                                  ce.toString());
      }
      catch ( Throwable t ) {
        // Any other failure is printed to standard error and, like the reported errors, ends in
        // the empty node set.
        t.printStackTrace(); 
      }
    }
    return XPathNodeList.EMPTY;
  }
  
  /**
   * Evaluates an already compiled Expression, so only evaluation errors can arise; an empty
   * context set returns the empty node set before any Context is touched.
   */
  private static XPathObject evalObject( Node namespace, NodeList contextSet, int initialContextPosition, Expression xpath ) {
    if ( contextSet.getLength() == 0 ) {
      return XPathNodeList.EMPTY;
    }
    Node n = contextSet.item( initialContextPosition );
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Context ctx = XPathHelper.getContext( doc );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      ctx.pushNodeList( contextSet ); 
      ctx.setFixedPosition( initialContextPosition, contextSet.getLength() );
      XPathObject obj;
      try {
        obj = xpath.evaluate( ctx );
      } finally {
        ctx.popNodeList();
      }
      return obj;
    }
    catch ( EvaluationException ee ) {
      EventTable.dispatchEvent( "xforms-compute-exception",
                                getModel( n ).getDeclarationElement(),
                                ee.toString());
    }
    return XPathNodeList.EMPTY;
  }

  private static XPathObject evalObject( Node namespace, Node n, Expression xpath ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Context ctx = XPathHelper.getContext( doc );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      XPathObject obj = xpath.evaluate( ctx );
      return obj;
    }
    catch ( EvaluationException ee ) {
      EventTable.dispatchEvent( "xforms-compute-exception",
                                getModel( n ).getDeclarationElement(),
                                ee.toString());
    }
    return XPathNodeList.EMPTY;
  }
  
  /**
   * Goes through compile rather than the Compiler directly, so a syntax error is reported there
   * and replaced by an expression that evaluates to the empty node set.
   */
  private static XPathObject evalObject( Node namespace, Node n, String xpath ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Context ctx = XPathHelper.getContext( doc );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      Expression expr = compile( namespace, n, xpath );
      XPathObject obj = expr.evaluate( ctx );
      return obj;
    }
    catch ( EvaluationException ee ) {
      EventTable.dispatchEvent( "xforms-compute-exception",
                                getModel( n ).getDeclarationElement(),
                                ee.toString());
    }
    return XPathNodeList.EMPTY;
  }

  /**
   * Returns the document held by the processor registered on n's owner document.
   */
  public static Document getXFormsDocument( Node n ) {
    return getProcessor(n).getDocument();
  }
  
  /**
   * A resolver and Context not tied to any document, used here by hasFunctionNative; nothing in
   * this class registers model extension functions into them.
   */
  static DefaultNamespaceResolver resolver = new DefaultNamespaceResolver();
  static Context context = new Context();

  /**
   * Asks a plain Context whether it resolves the function name, with prefixes in the name taken
   * from the namespace node's scope.
   */
  public static boolean hasFunctionNative( Node namespace, String name ) {
    context.setNamespaceResolver( resolver );
    resolver.setContextNode( namespace );
    Object f = context.getFunction( name );
    return f != null;
  }
  
  /**
   * Attaches the shared Analyzer to the document's Context and evaluates the expression only so
   * the Analyzer can record what it visits; the result itself is discarded. The Analyzer is
   * removed in finally so later ordinary evaluations on the same Context are not recorded. Syntax
   * errors compile silently to an empty expression, and evaluation errors return the immutable
   * Collections.EMPTY_SET.
   */
  public static Set getIndexOfInterest( Node namespace, Node n, String xpath ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      Expression expr = compile( namespace, n, xpath, false );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      return analyzer.getIndexParams();
    }
    catch ( EvaluationException ee ) {
      return Collections.EMPTY_SET;
    }
  }
  
  /**
   * Skips compilation; the Analyzer handling and the returned index parameters follow the text
   * form.
   */
  public static Set getIndexOfInterest( Node namespace, Node n, Expression expr ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      return analyzer.getIndexParams();
    }
    catch ( EvaluationException ee ) {
      return Collections.EMPTY_SET;
    }
  }
  
  /**
   * Returns the nodes the Analyzer marked as touched together with its dynamic nodes, merged
   * through addAll into the set that getTouchedNodes returns.
   */
  public static Set getNodesOfInterest( Node namespace, Node n, String xpath ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      Expression expr = compile( namespace, n, xpath, false );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      Set nodesOfInterest=analyzer.getTouchedNodes();
      nodesOfInterest.addAll(analyzer.getDynamicNodes());
      return nodesOfInterest;
    }
    catch ( EvaluationException ee ) {
      return Collections.EMPTY_SET;
    }
  }
  
  public static Set getNodesOfInterest( Node namespace, Node n, Expression expr ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      Set nodesOfInterest=analyzer.getTouchedNodes();
      nodesOfInterest.addAll(analyzer.getDynamicNodes());
      return nodesOfInterest;
    }
    catch ( EvaluationException ee ) {
      return Collections.EMPTY_SET;
    }
  }
  
  /**
   * Returns the whole Analyzer rather than one of its sets, so the caller can read everything it
   * recorded; evaluation errors give null instead of an empty result.
   */
  public static Analyzer getPredicateNodesOfInterest( Node namespace, Node n, String xpath ) {
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      Expression expr = compile( namespace, n, xpath, false );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      return analyzer;
    }
    catch ( EvaluationException ee ) {
      return null;
    }
  }
  
  /**
   * A null node or expression gives null at once. After the Analyzer is detached, a node-set
   * result is handed to selectedNodeList so the Analyzer also holds what was selected; other
   * result types are not passed on.
   */
  public static Analyzer getPredicateNodesOfInterest( Node namespace, Node n, Expression expr ) {
    if ( n == null || expr == null ) {
      return null;
    }
    try {
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      XPathObject obj;
      try {
        obj = expr.evaluate( ctx );
      } finally {
        ctx.removeAnalyzer( analyzer );
      }
      if( obj.getType() == XPathObject.NODELIST ) {
        analyzer.selectedNodeList( obj.getNodeList() );
      }
      return analyzer;
    }
    catch ( EvaluationException ee ) {
      return null;
    }
  }
  
  /**
   * A null set, or a position at or beyond its size, returns null before any shared state changes;
   * for example, a two-node set with position 2 returns null. Both the pushed set and the Analyzer
   * are undone in finally, the pop first, so neither outlives the call.
   */
  public static Analyzer getPredicateNodesOfInterest( Node namespace, NodeList contextSet, int initialContextPosition, Expression expr ) {
    if ( contextSet == null || contextSet.getLength() <= initialContextPosition ) {
      return null;
    }
    try {
      Node n = contextSet.item( initialContextPosition );
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      ctx.pushNodeList( contextSet );
      ctx.setFixedPosition( initialContextPosition, contextSet.getLength() );
      XPathObject obj;
      try {
        obj = expr.evaluate( ctx );
      } finally {
        ctx.popNodeList();
        ctx.removeAnalyzer( analyzer );
      }
      if ( obj.getType() == XPathObject.NODELIST ) {
        analyzer.selectedNodeList( obj.getNodeList() );
      }
      return analyzer;
    }
    catch ( EvaluationException ee ) {
      return null;
    }
  }

  /**
   * Unlike the Expression overloads, this discards the evaluation result, so selectedNodeList is
   * not called. The text is compiled after the set is pushed, with syntax errors kept silent.
   */
  public static Analyzer getPredicateNodesOfInterest( Node namespace, NodeList contextSet,
                                                      int initialContextPosition, String xpath ) {
    if ( contextSet == null || contextSet.getLength() <= initialContextPosition ) {
      return null;
    }
    try {
      Node n = contextSet.item( initialContextPosition );
      Document doc = n.getNodeType() == Node.DOCUMENT_NODE ? ( Document ) n
      : n.getOwnerDocument();
      XPathHelper.getNamespaceResolver( doc ).setContextNode( namespace );
      Analyzer analyzer = XPathHelper.getAnalyzer( doc );
      analyzer.init();
      Context ctx = XPathHelper.getContext( doc );
      ctx.addAnalyzer( analyzer );
      ctx.setContextNode( n );
      ctx.pushNodeList( contextSet );
      ctx.setFixedPosition( initialContextPosition, contextSet.getLength() );
      Expression expr = compile( namespace, n, xpath, false );
      try {
        expr.evaluate( ctx );
      } finally {
        ctx.popNodeList();
        ctx.removeAnalyzer( analyzer );
      }
      return analyzer;
    }
    catch ( EvaluationException ee ) {
      return null;
    }
  }

  /**
   * Takes the cursor object kept in the element's user data under novell-cursor, or constructs one
   * for the element, then sets its initial row.
   */
  public static void setStartCursorValue( Element n, int index ) {   
    CursorObject cursor = ( CursorObject )UserDataHelper.getObject( n, "novell-cursor" );
    if ( cursor == null ) {
      cursor = new CursorObject( n );
    }
    cursor.setInitialRow( index );
  }

  /**
   * Uses the same lookup as setStartCursorValue but sets the current row.
   */
  public static void setCursorValue( Element n, int index ) {   
    CursorObject cursor = ( CursorObject )UserDataHelper.getObject( n, "novell-cursor" );
    if ( cursor == null ) {
      cursor = new CursorObject( n );
    }
    cursor.setCurrentRow( index );
  }
  
  /**
   * An id that names no element is ignored.
   */
  public static void setCursorValue( Node n, String id, int index ) {
    CursorObject cursor = getCursor( n, id );
    if ( cursor != null ) {
      cursor.setCurrentRow( index );
    }
  }
  
  /**
   * A listener is attached only when the id names an element; otherwise the call does nothing.
   */
  public static void addCursorListener( Node n, String id, CursorObject.CursorObjectListener listener ) {
    CursorObject cursor = getCursor( n, id );
    if ( cursor != null ) {
      cursor.addCursorObjectListener( listener );
    }
  }
  
  /**
   * The id is resolved through getElementByID on the processor registered on n's document, and
   * null comes back when no element has that id.
   */
  public static CursorObject getCursor( Node n, String id ) {
    XFormsProcessor p = getProcessor( n );
    Element cursorElement = p.getElementByID( id );
    if ( cursorElement == null ) {
      return null;
    }
    CursorObject cursor = ( CursorObject )UserDataHelper.getObject( cursorElement, "novell-cursor" );
    if ( cursor == null ) {
      cursor = new CursorObject( cursorElement );
    }
    return cursor;
  }
  
  /**
   * Any node other than a document is first mapped to its owner document. The processor is held
   * through a WeakReference in the document's user data, so the document does not keep it alive,
   * and get returns null once the processor has been collected.
   */
  public static XFormsProcessor getProcessor( Node n ) {
    if ( n.getNodeType() != Node.DOCUMENT_NODE ) {
      n = n.getOwnerDocument();
    }
    WeakReference ref = ( WeakReference )UserDataHelper.getObject( n, "novell-processor" );
    return ( XFormsProcessor )ref.get();
  }

  /**
   * Reads the model registered on the node's document under novell-model; it is null when none is
   * registered, a case that getContext checks for.
   */
  public static Model getModel( Node node ) {
    
    Document doc = DomUtil.getDocument( node );
    Model model = (Model)UserDataHelper.getObject( doc, "novell-model" );
    
    return model;
  }
}
