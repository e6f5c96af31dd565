/*
 * Turns an XPath expression string into a tree of Expression objects by recursive descent over
 * tokens from a Scanner, with one method per grammar rule. compile resets the shared fields,
 * parses from Expr downward and then requires the end-of-input token. The boolean, comparison and
 * arithmetic rules loop left to right and fold two constant UnaryExpr operands into one constant
 * while parsing. Path rules build chains of AxisWalker steps linked by setNextStep, each carrying
 * a NodeTest and an optional PredicateTest chain. A one-token pushback stack gives lookahead, and
 * the Context resolves namespace prefixes and function names during the parse.
 */
package com.novell.xpath;

import com.novell.xpath.axis.AnscestorAxis;
import com.novell.xpath.axis.AttributesAxis;
import com.novell.xpath.axis.AxisWalker;
import com.novell.xpath.axis.ChildAxis;
import com.novell.xpath.axis.DescendantAxis;
import com.novell.xpath.axis.FollowingAxis;
import com.novell.xpath.axis.FollowingSiblingAxis;
import com.novell.xpath.axis.NamespaceAxis;
import com.novell.xpath.axis.NodeTest;
import com.novell.xpath.axis.ParentAxis;
import com.novell.xpath.axis.PrecedingAxis;
import com.novell.xpath.axis.PrecedingSiblingAxis;
import com.novell.xpath.axis.PredicateTest;
import com.novell.xpath.axis.PrimaryExprAxis;
import com.novell.xpath.axis.RootAxis;
import com.novell.xpath.axis.SelfAxis;
import com.novell.xpath.expr.AndExpr;
import com.novell.xpath.expr.BaseExpr;
import com.novell.xpath.expr.DivExpr;
import com.novell.xpath.expr.EqExpr;
import com.novell.xpath.expr.GtEqExpr;
import com.novell.xpath.expr.GtExpr;
import com.novell.xpath.expr.LtEqExpr;
import com.novell.xpath.expr.LtExpr;
import com.novell.xpath.expr.MinusExpr;
import com.novell.xpath.expr.ModExpr;
import com.novell.xpath.expr.MulExpr;
import com.novell.xpath.expr.NotEqExpr;
import com.novell.xpath.expr.OrExpr;
import com.novell.xpath.expr.PlusExpr;
import com.novell.xpath.expr.UnaryExpr;
import com.novell.xpath.expr.UnionExpr;
import com.novell.xpath.expr.VariableExpr;
import com.novell.xpath.functions.AbstractFunction;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.Stack;

/**
 * All parse state lives in the fields and compile overwrites them on each call, so one instance
 * should run only one compile at a time.
 */
public class Compiler implements Tokens
{
    /**
     * Created on the first compile and reused afterwards; init reloads it with each new
     * expression.
     */
    Scanner scanner;    
    /**
     * Pushback buffer for lookahead, holding boxed Integer tokens. Only peekToken pushes, and only
     * when the stack is empty, so it never holds more than one token.
     */
    Stack stack = new Stack();
    /**
     * The source text, kept so every CompilerException can report it together with an offset and
     * length.
     */
    String expr;
    /**
     * Used by NameTest to resolve prefixes and by FunctionCall to look up functions, so it must be
     * non-null for any input that reaches those rules.
     */
    Context context;
    
    /**
     * This is the main driver method for the xpath parser. The parser uses
     * a recursive descent algorithm. Each method corresponds to one or more
     * terminals or non-terminal in the grammar.
     *      
     */
    public Expression compile(Context context, String expr) throws CompilerException
    {
	if (scanner == null) scanner = new Scanner();
	this.expr = expr;
	this.context = context;
	// Clearing drops a lookahead token left behind by an earlier compile that ended in an
	// exception, so it cannot leak into this parse.
	stack.clear();
	scanner.init(expr);
	// Expr consumes the longest expression it can. BaseExpr keeps the tree together with the
	// source text.
	Expression result = new BaseExpr(Expr(),expr);
	short token = peekToken();
	// Token 900 marks end of input. Anything left over is an error whose span runs from the
	// current offset to the end of the text.
	if (token != 900) { // end of input
            throw new CompilerException("Extra illegal token",
                                   expr, scanner.getOffset(), 
                                   expr.length() - scanner.getOffset());
        }
	return result;
    }
    
    // Token 21 is skipped by the parser
    private short popToken() 
    {
	// With nothing pushed back, this reads from the scanner. Otherwise it returns the pushed token
	// without advancing the scanner, so getImage, getOffset and getLength still describe that
	// token.
	if (stack.size() == 0) {
	    short token = scanner.nextToken();
	    // Only one token of kind 21 is passed over per read.
	    if (token == 21) token = scanner.nextToken();
	    return token;
	}
	return ((Integer)stack.pop()).shortValue();
    }

    /**
     * Reads ahead without consuming. Until the next scanner read, the scanner's image and position
     * belong to the peeked token, and the rule methods rely on this when they call
     * scanner.getImage after peekToken.
     */
    private short peekToken()
    {
	if (stack.size() == 0) {
	    short token = scanner.nextToken();
	    if (token == 21) token = scanner.nextToken();
	    stack.push(new Integer(token));
	}
	return ((Integer)stack.peek()).shortValue();
    }
    
    /*********** Path expressions **********************************************/
    private AxisWalker LocationPath() throws CompilerException
    {
	AxisWalker path = null;
	short token = peekToken();
	
	// The first case set is exactly the set doRelative accepts, meaning the tokens that can begin
	// a relative path. '/' and '//' begin an absolute one.
	switch(token) {
	case 4: case 7: case 8: case 28:
	case 29: case 30: case 31: case 33: 
	case 34: case 36: case 37: case 38: 
        case 39: case 40: case 41: case 42:
        case 44: case 45: case 46:
        case 47: case 48: case 49: case 50:
	    path = RelativeLocationPath();
	    break;
	case 9: case 10: // '/' and '//'
	    path = AbsoluteLocationPath();
	    break;
	default:
	    throw new CompilerException("Not a location path",
				   expr, scanner.getOffset(), scanner.getLength());
	}

	return path;
    }
    
    /**
     *       AbsoluteLocationPath ::= '/' RelativeLocationPath?
     *                              | AbbreviatedAbsoluteLocationPath
     * 
     */
    private AxisWalker AbsoluteLocationPath() throws CompilerException
    {
	AxisWalker path = null;
	short token = peekToken();
	switch (token) {
	case 9:
	    // A bare '/' yields just a RootAxis. "/a" gives Root followed by a ChildAxis step for a.
	    popToken(); // throw it away
	    path = new RootAxis();
	    path.setPosition(scanner.getOffset(), scanner.getLength());
	    // The relative path after '/' is optional, so it is parsed only if one of its start tokens
	    // follows.
	    token = peekToken();
	    switch (token) {
	    case 4: case 7: case 8: case 28:
	    case 29: case 30: case 31: case 33: 
	    case 34: case 36: case 37: case 38: 
        case 39: case 40: case 41: case 42:
        case 44: case 45: case 46:
        case 47: case 48: case 49: case 50:
		path.setNextStep(RelativeLocationPath());
		break;
	    }
	    break;
	case 10: {
	    // AbbreviatedAbsoluteLocationPath
	    // '//' RelativeLocationPath
	    popToken();
	    // '//' expands into Root, then a DescendantAxis(true) whose NodeTest has kind 28, then the
	    // relative path. For example, "//a" gives Root → DescendantAxis → ChildAxis a.
	    path = new RootAxis();
	    path.setPosition(scanner.getOffset(), scanner.getLength());
	    AxisWalker descendant = new DescendantAxis(true);
	    NodeTest nodeTest = new NodeTest((short) 28, null);
	    nodeTest.setPosition(scanner.getOffset(), scanner.getLength());
	    descendant.setPosition(scanner.getOffset(), scanner.getLength());
	    path.setNextStep(descendant);
	    descendant.setNodeTest(nodeTest);
	    if (doRelative()) {
		descendant.setNextStep(RelativeLocationPath());
	    }
	    break;
        }
	default:
	    throw new CompilerException("Not an absolute location path",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	return path;
    }
    
    /*
     *         RelativeLocationPath ::= Step
     *                                | RelativeLocationPath '/' Step
     *                                | AbbreviatedRelativeLocationPath
     *
     */
    private AxisWalker RelativeLocationPath() throws CompilerException
    {
	AxisWalker path = null;
	// The path is built right-recursively. For "a/b/c", step a gets as its next step the chain
	// parsed from "b/c".
	short token = peekToken();
	switch(token) {
	case 4: case 28: case 29: 
	case 30: case 31: case 33:
	case 34: case 36: case 37:
        case 38: case 39: case 40: 
	case 41: case 42: case 44:
	case 45: case 46: case 47: case 48: 
	case 49: case 50:
	    path = Step();
	    break;
	case 7: case 8: // '.' and '..'
	    path = AbbreviatedStep();
	    break;
	default:
	    throw new CompilerException("Not a relative location path "+token,
				   expr, scanner.getOffset(), scanner.getLength());
	}
	token = peekToken();
	switch(token) {
	// The separator is consumed even when no step follows it; in that case the chain simply ends
	// at the current step.
	case 9:
	    popToken();
	    if (doRelative()) {
		path.setNextStep(RelativeLocationPath());
	    }
	    break;
	case 10:
	    popToken();
	    // '//' between steps inserts a DescendantAxis(true) between them. "a//b" gives a →
	    // DescendantAxis → b.
	    DescendantAxis axis = new DescendantAxis(true);
	    axis.setPosition(scanner.getOffset(), scanner.getLength());
	    if (doRelative()) {
		axis.setNextStep(RelativeLocationPath());
	    }
	    path.setNextStep(axis);
	    break;
	default:
	    break;
	}
	
	return path;
    }
    
    private boolean doRelative()
    {
	// Only peeks, so nothing is consumed whether the answer is true or false.
	short token = peekToken();
	switch(token) {
	case 4: case 7: case 8: case 28:
	case 29: case 30: case 31: case 33: 
	case 34: case 36: case 37: case 38: 
        case 39: case 40: case 41: case 42:
        case 44: case 45: case 46:
        case 47: case 48: case 49: case 50:
	    return true;
	}
	return false;
    }
    
    /*
     *         AbbreviatedStep ::= '.'
     *                           | '..'
     */
    private AxisWalker AbbreviatedStep() throws CompilerException
    {
	// '.' becomes a SelfAxis and '..' a ParentAxis. Neither gets a node test or predicate here.
	AxisWalker step = null;
	short token = peekToken();
	switch(token) {
	case 7:
	    popToken();
	    step = new SelfAxis();
	    break;
	case 8:
	    popToken();
	    step = new ParentAxis();
	    break;
	default:
	    throw new CompilerException("Expected . or ..",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	step.setPosition(scanner.getOffset(), scanner.getLength());
	return step;
    }
    
    /*
     *         Step ::= AxisSpecifier NodeTest Predicate*
     *                | AbbreviatedStep
     * 
     */
    private AxisWalker Step() throws CompilerException
    {
	short token = peekToken();
	AxisWalker axis;
	// Axis tokens go to AxisSpecifier. Any other token is left unconsumed for the node test and
	// gets a ChildAxis, so a plain name like "a" means a child step.
	switch(token) {
	case 4: case 37: case 38: 
	case 39:
	case 40: case 41: case 42:
	case 44: case 45: case 46:
        case 47: case 48: case 49: case 50:
	    axis = AxisSpecifier();
	    break;
	default:
	    axis = new ChildAxis();
	    break;
	}
	axis.setPosition(scanner.getOffset(), scanner.getLength());
	token = peekToken();
	// A node test is required after any axis. For example, "@" directly followed by ']' throws
	// here.
	switch(token) {
	case 28: case 29: case 30:
	case 31: case 33: case 34: 
	case 36:
	    NodeTest nodeTest = NodeTest();
	    axis.setNodeTest(nodeTest);
	    token = peekToken();
	    // Only one Predicate call is made here; Predicate itself chains any further bracketed
	    // predicates.
	    if (token == 2) { // '['
		axis.setPredicate(Predicate());
	    }
	    break;
	default:
	    throw new CompilerException("Expected a NodeTest expression",
			          expr, scanner.getOffset(), scanner.getLength());
	}
	
	return axis;
    }
    
    /*
     *         AxisSpecifier ::= AxisName '::'
     *                         | AbbreviatedAxisSpecifier
     */
    private AxisWalker AxisSpecifier() throws CompilerException
    {
	AxisWalker axis = null;
	short token = peekToken();
	switch(token) {
	// '@' is a single token. Each named axis below pops two tokens: the axis name and the token
	// after it, which is the '::' of the grammar above.
	case 4: // '@'
	    popToken();
	    axis = new AttributesAxis();
	    break;
	case 40:
	    popToken(); popToken();
	    axis = new ChildAxis();
	    break;
        case 41:
            popToken(); popToken();
            axis = new DescendantAxis(false);
            break;
        case 42:
            popToken(); popToken();
            axis = new DescendantAxis(true);
            break;
        case 37:
            popToken(); popToken();
            axis = new AnscestorAxis(false);
            break;
        case 38:
            popToken(); popToken();
            axis = new AnscestorAxis(true);
            break;
        case 44:
            popToken(); popToken();
            axis = new FollowingAxis();
            break;
        case 45:
            popToken(); popToken();
            axis = new FollowingSiblingAxis();
            break;
        case 49:
            popToken(); popToken();
            axis = new PrecedingSiblingAxis();
            break;
        case 48:
            popToken(); popToken();
            axis = new PrecedingAxis();
            break;
        case 50:
            popToken(); popToken();
            axis = new SelfAxis();
            break;
        case 47:
            popToken(); popToken();
            axis = new ParentAxis();
            break;
        case 46:
            popToken(); popToken();
            axis = new NamespaceAxis();
            break;
        // Axis token 39 produces the same AttributesAxis as the '@' shorthand.
        case 39:
            popToken(); popToken();
            axis = new AttributesAxis();
            break;
	default:
	    throw new CompilerException("Not a axis specifier",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	axis.setPosition(scanner.getOffset(), scanner.getLength());
	return axis;
    }
    
    /*
     *         NodeTest ::= NameTest
     *                    | NodeType '(' ')'
     *                    | 'processing-instruction' '(' Literal ')'
     * 
     */
    private NodeTest NodeTest() throws CompilerException
    {
	NodeTest test;
	short token = peekToken();
	// Tokens 33, 34 and 36 are name tests and 28 to 31 are node types; these match the node-test
	// set that Step checks.
	switch(token) {
	case 33: case 34: case 36:
	    test = NameTest();
	    break;
	case 28: case 29: case 30: case 31:
	    test = NodeType();
	    break;
	default:
	    throw new CompilerException("Not a node test",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	return test;
    }
    
    /*
     *         NameTest ::= '*'
     *                    | NCName ':' '*'
     *                    | QName
     * 
     */
    private NodeTest NameTest() throws CompilerException
    {
	NodeTest test;
	short token = peekToken();
	switch(token) {
	case 33:
	    popToken();
	    // popToken returns the pushed token without a new read, so getImage still gives this
	    // token's text.
	    test = new NodeTest(token, scanner.getImage());
	    break;
	case 34: {
	    // The image is read and the prefix resolved before the token is consumed. For "x:item",
	    // prefix "x" is looked up in the context and "item" becomes the local name, while an
	    // unbound prefix throws.
	    String image = scanner.getImage();
	    int separatorIndex = image.indexOf(':');
	    String prefix = image.substring(0,separatorIndex);
	    String namespace = context.getNamespaceForPrefix(prefix);
	    if (namespace == null) {
		throw new CompilerException("Prefix "+prefix+" do not resolve to a namespace",
			    expr, scanner.getOffset(), scanner.getLength());
	    }
	    popToken();
	    test = new NodeTest(token, namespace, image.substring(separatorIndex+1,image.length()));
	    break;
                  }
	case 36:
	    popToken();
	    // This name test carries no name, only its token kind.
	    test = new NodeTest(token, null);
	    break;
	default:
	    throw new CompilerException("NodeTest error",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	test.setPosition(scanner.getOffset(), scanner.getLength());
	return test;
    }

    /*
     *         NodeType ::= 'node'
     *                    | 'text'
     *                    | 'processing-instruction'
     *                    | 'comment'
     * 
     *         LITERAL ::= '"' [^"]* '"'
     */
    private NodeTest NodeType() throws CompilerException
    {
	NodeTest test = null;
	short token = peekToken();
	switch(token) {
	case 30:
	    // The three pops consume the type name and the two parenthesis tokens without inspecting
	    // them.
	    popToken(); popToken(); popToken();
	    test = new NodeTest(token, null);
	    break;
	case 29: // processing-instruction
	    popToken();
	    // The processing-instruction form takes an optional literal between its parentheses; the
	    // literal's quotes are stripped as for any Literal.
	    popToken(); // '('
	    String target = null;
	    // Token 23 is a Literal. Without one, target stays null.
	    if (peekToken() == 23) {
		target = scanner.getImage();
		target = target.substring(1, target.length()-1);
		popToken();
	    }
	    popToken(); // ')'
	    test = new NodeTest(token, target);
	    break;
	case 28:
	    popToken(); popToken(); popToken();
	    test = new NodeTest(token, null);
	    break;
	case 31:
	    popToken(); popToken(); popToken();
	    test = new NodeTest(token, null);
	    break;
	default:
	    throw new CompilerException("Not a valid NodeType",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	test.setPosition(scanner.getOffset(), scanner.getLength());
	return test;
    }

    /********** Predicates *****************************************************/
    /*
     *         Predicate ::= '[' PredicateExpr ']'
     */
    private PredicateTest Predicate() throws CompilerException
    {
	// Called with '[' as the next token. "a[1][2]" gives a predicate for 1 whose next expression
	// is the predicate for 2.
	short token = popToken(); // scanner current token - '['
	PredicateTest predicate = new PredicateTest(Expr());
	predicate.setPosition(scanner.getOffset(), scanner.getLength());
	// The closing token must be 3, or the predicate is rejected.
	token = popToken();
	if (token != 3) { // ']'
	    throw new CompilerException("Expected ]",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	token = peekToken();
	if (token == 2) {
	    predicate.setNextExpression(Predicate());
	}
	
	return predicate;
    }
    
    /********** XPath Expression Parsing ***************************************
     *  
     * Expr ::= OrExpr
     */
    private Expression Expr() throws CompilerException
    {
	return OrExpr();
    }
    
    // OrExpr ::= AndExpr | OrExpr 'or' AndExpr
    private Expression OrExpr() throws CompilerException
    {
	// Operands combine left to right, so "a or b or c" becomes OrExpr(OrExpr(a, b), c). A folded
	// constant can keep folding with the next constant operand.
	Expression left = AndExpr();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    switch(token) {
	    case 25:
		popToken();
		Expression right = AndExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // If both operands are constants, the fold yields TRUE when either value's getBoolean
		    // is true, and FALSE otherwise.
		    if(l.getBoolean()||r.getBoolean()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new OrExpr(left,right);
		}
		// The recorded position is the scanner's after the right operand has been parsed.
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    
    /**
     * AndExpr ::= EqualityExpr 
     *            | AndExpr 'and' EqualityExpr
     */
    private Expression AndExpr() throws CompilerException
    {
	// Same loop as OrExpr: token 24 joins operands, and two constants fold to TRUE only when both
	// getBoolean results are true.
	Expression left = EqualityExpr();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    switch(token) {
	    case 24: {
		popToken();
		Expression right = EqualityExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    if(l.getBoolean()&&r.getBoolean()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new AndExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
                 }
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    
    //EqualityExpr ::= RelationalExpr 
    //               | EqualityExpr '=' RelationalExpr
    //               | EqualityExpr '!=' RelationalExpr
    private Expression EqualityExpr() throws CompilerException
    {
	Expression left = RelationalExpression();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    Expression right;
	    switch(token) {
	    // Token 14 builds EqExpr and 15 builds NotEqExpr. A chain such as "a = b != c" groups as
	    // NotEqExpr(EqExpr(a, b), c).
	    case 14:
		popToken();
		right = RelationalExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // Constant equality follows XPath 1.0 3.4: booleans, then numbers, then strings.
		    left = new UnaryExpr(l.equals(r) ? XPathBoolean.TRUE : XPathBoolean.FALSE);
		} else {
		    left = new EqExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 15:
		popToken();
		right = RelationalExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // The not-equal fold is the exact inverse of the equal fold, since both rest on
		    // XPathObject.equals.
		    left = new UnaryExpr(l.equals(r) ? XPathBoolean.FALSE : XPathBoolean.TRUE);
		} else {
		    left = new NotEqExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    

    
    //RelationalExpr ::= AdditiveExpr 
    //                 | RelationalExpr '<' AdditiveExpr
    //                 | RelationalExpr '>' AdditiveExpr
    //                 | RelationalExpr '<=' AdditiveExpr
    //                 | RelationalExpr '>=' AdditiveExpr
    private Expression RelationalExpression() throws CompilerException
    {
	// Tokens 17, 19, 16 and 18 build Lt, Gt, LtEq and GtEq expressions. Constants fold by
	// comparing getNumber as Java doubles, so a NaN operand folds to FALSE under all four
	// operators.
	Expression left = AdditiveExpression();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    Expression right;
	    switch(token) {
	    case 17:
		popToken();
		right = AdditiveExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    if(l.getNumber()<r.getNumber()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new LtExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 19:
		popToken();
		right = AdditiveExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    if(l.getNumber()>r.getNumber()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new GtExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 16:
		popToken();
		right = AdditiveExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    if(l.getNumber()<=r.getNumber()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new LtEqExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 18:
		popToken();
		right = AdditiveExpression();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    if(l.getNumber()>=r.getNumber()) {
			left = new UnaryExpr(XPathBoolean.TRUE);
		    } else {
			left = new UnaryExpr(XPathBoolean.FALSE);
		    }
		} else {
		    left = new GtEqExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    
    //  AdditiveExpr ::= MultiplicativeExpr 
    //                 | AdditiveExpr '+' MultiplicativeExpr
    //                 | AdditiveExpr '-' MultiplicativeExpr
    private Expression AdditiveExpression() throws CompilerException
    {
	// Folding runs per loop round. For "5 - 2 - 1", the first round gives constant 3 and the
	// second turns (3, 1) into constant 2.
	Expression left = MultiplicationExpr();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    Expression right;
	    switch(token) {
	    case 12:
		popToken();
		right = MultiplicationExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // The sum is a Java double addition of the operands' getNumber values.
		    left = new UnaryExpr(new XPathNumber(l.getNumber()+r.getNumber()));
		} else {
		    left = new PlusExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 13:
		popToken();
		right = MultiplicationExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    left = new UnaryExpr(new XPathNumber(l.getNumber()-r.getNumber()));
		} else {
		    left = new MinusExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    
    //  MultiplicativeExpr ::= UnaryExpr
    //                      | MultiplicativeExpr '*' UnaryExpr
    //                      | MultiplicativeExpr 'div' UnaryExpr
    //                      | MultiplicativeExpr 'mod' UnaryExpr
    private Expression MultiplicationExpr() throws CompilerException
    {
	// Tokens 26, 27 and 20 build ModExpr, DivExpr and MulExpr, folded the same way as the additive
	// rules.
	Expression left = UnaryExpr();
	// left should be an Expression
	boolean keepGoing = true;
	while (keepGoing) {
	    short token = peekToken();
	    Expression right;
	    switch(token) {
	    case 26:
		popToken();
		right = UnaryExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // This is Java's % on doubles, so the result keeps the dividend's sign: 7 mod 3 gives
		    // 1, -7 mod 3 gives -1, and anything mod 0 gives NaN.
		    left = new UnaryExpr(new XPathNumber(l.getNumber()%r.getNumber()));
		} else {
		    left = new ModExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 27:
		popToken();
		right = UnaryExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    // Double division never throws: 1 div 0 gives Infinity and 0 div 0 gives NaN.
		    left = new UnaryExpr(new XPathNumber(l.getNumber()/r.getNumber()));
		} else {
		    left = new DivExpr(left,right);
		}
		left.setPosition(scanner.getOffset(), scanner.getLength());
		break;
	    case 20:
		popToken();
		right = UnaryExpr();
		// Compile time optimizations
		if (left instanceof UnaryExpr &&
		    right instanceof UnaryExpr) {
		    XPathObject l = ((UnaryExpr)left).getValue();
		    XPathObject r = ((UnaryExpr)right).getValue();
		    left = new UnaryExpr(new XPathNumber(l.getNumber()*r.getNumber()));
		} else {
		    left = new MulExpr(left,right);
		}
		break;
	    default:
		keepGoing = false;
		break;
	    }
	    
	}
	return left;
    }
    
    //UnaryExpr ::= UnionExpr
    //            | '-' UnaryExpr
    private Expression UnaryExpr() throws CompilerException
    {
	// The method shares its name with the class UnaryExpr. Java resolves instanceof and new to the
	// class, and UnaryExpr() calls to this method.
	Expression result = null;
	short token = peekToken();
	switch(token) {
	case 13:
	    popToken();
	    // The recursion handles repeated minus signs: "--3" folds inner -3, then 3. A non-constant
	    // operand becomes the subtraction 0 - operand.
	    Expression right = UnaryExpr();
	    // Compile time optimizations
	    if (right instanceof UnaryExpr) {
		XPathObject r = ((UnaryExpr)right).getValue();
		result = new UnaryExpr(new XPathNumber(-r.getNumber()));
	    } else {
		result = new MinusExpr(new UnaryExpr(XPathNumber.ZERO),
				       right);
	    }
	    break;
	default:
	    result = UnionExpr();
	    break;
	}
	result.setPosition(scanner.getOffset(), scanner.getLength());
	return result;
    }
    
    //UnionExpr ::= PathExpr 
    //            | UnionExpr '|' PathExpr
    private Expression UnionExpr() throws CompilerException
    {
	Expression result = null;
	short token = peekToken();
	switch(token) {
	// These tokens start a FilterExpr ('(', Number, Literal, Function name and Variable, as
	// labelled in PrimaryExpr); the second group starts a location path. Both go to PathExpr.
	case 0: case 22: case 23: case 32:
	case 35:
	    result = PathExpr();
	    result.setPosition(scanner.getOffset(), scanner.getLength());
	    token = peekToken();
	    if (token == 11) { // '|'
		popToken();
		// Unions are right-recursive and never folded. "a|b|c" gives UnionExpr(a, UnionExpr(b,
		// c)).
		result = new UnionExpr(result, UnionExpr());
		result.setPosition(scanner.getOffset(), scanner.getLength());
	    }
	    break;
	case 4: case 7: case 8: case 9:
	case 10: case 28: case 29: case 30:
	case 31: case 33: case 34: case 36:
	case 37: case 38: case 39: case 40:
	case 41: case 42: case 44: case 45:
	case 46: case 47: case 48: case 49:
	case 50:  // The above tokens could be the beginning of LocationPath
	    result = PathExpr();
	    token = peekToken();
	    if (token == 11) {
		popToken();
		result = new UnionExpr(result, UnionExpr());
		result.setPosition(scanner.getOffset(), scanner.getLength());
	    }
	    break;
	default:
	    throw new CompilerException("Unexpected union token",
				    expr, scanner.getOffset(), scanner.getLength()); 
	}
	
	return result;
    }
    
    //PathExpr ::= LocationPath 
    //           | FilterExpr
    //           | FilterExpr '/' RelativeLocationPath
    //           | FilterExpr '//' RelativeLocationPath
    private Expression PathExpr() throws CompilerException
    {
	Expression result = null;
	short token = peekToken();
	// Location-path start tokens are parsed as a path. Anything else must be a FilterExpr, which
	// may be followed by a path continuation.
	switch(token) {
	case 4: case 7: case 8: case 9:
	case 10: case 28: case 29: case 30:
	case 31: case 33: case 34: case 36:
	case 37: case 38: case 39: case 40:
	case 41: case 42: case 44: case 45:
	case 46: case 47: case 48: case 49:
	case 50:
	    result = LocationPath();
	    break;
	default:
	    result = FilterExpr();
	    // '/' or '//' after a filter expression continues a location path from its value. "$v/a"
	    // gives PrimaryExprAxis(variable) → ChildAxis a.
	    token = peekToken();
	    switch(token) {
	    case 9:
		// FilterExpr already returns a PrimaryExprAxis when it parsed a predicate, so "$v[1]/a"
		// reuses that wrapper instead of nesting a second one.
		if (!(result instanceof PrimaryExprAxis)) {
		    result = new PrimaryExprAxis(result);
		    result.setPosition(scanner.getOffset(), scanner.getLength());
		}
		popToken();
		if (doRelative()) {
		    ((AxisWalker)result).setNextStep(RelativeLocationPath());
		}
		break;
	    case 10:
	    {
		if (!(result instanceof PrimaryExprAxis)) {
		    result = new PrimaryExprAxis(result);
		    result.setPosition(scanner.getOffset(), scanner.getLength());
		}
		popToken();
		// As in RelativeLocationPath, '//' inserts a DescendantAxis(true) ahead of the following
		// steps.
		AxisWalker axis = new DescendantAxis(true);
		axis.setPosition(scanner.getOffset(), scanner.getLength());
		if (doRelative()) {
		    axis.setNextStep(RelativeLocationPath());
		}
		((AxisWalker)result).setNextStep(axis);
		break;
	    }
	    default:
		break;
	    }
	}
	return result;
    }
    
    //FilterExpr ::= PrimaryExpr 
    //             | FilterExpr Predicate
    private Expression FilterExpr() throws CompilerException
    {
	Expression result = PrimaryExpr();
	short token = peekToken();
	switch(token) {
	case 2:
	    // Wrapping gives the primary value a walker that the Predicate chain can be attached to.
	    result = new PrimaryExprAxis(result);
	    result.setPosition(scanner.getOffset(), scanner.getLength());
	    ((PrimaryExprAxis)result).setPredicate(Predicate());
	    break;
	default:
	    break;
	}
	return result;
    }
    
    //PrimaryExpr ::= VariableReference
    //              | '(' Expr ')'
    //              | Literal
    //              | Number
    //              | FunctionCall
    private Expression PrimaryExpr() throws CompilerException
    {
	short token = peekToken();
	Expression result = null;
	switch(token) {
	case 0: // Left paren
	    popToken();
	    // Parentheses only group. The inner tree is returned unwrapped, so "(1+2)*2" still folds
	    // to constant 6.
	    result = Expr();
	    token = peekToken();
	    if (token == 1) { // Right paren
		popToken();
	    } else {
		throw new CompilerException("Expected )",
				       expr, scanner.getOffset(), scanner.getLength());
	    }
	    break;
	case 23: // Literal
	{
	    String image = scanner.getImage();
	    // The first and last characters of the image, the quotes, are dropped. An image of "ab" in
	    // quotes becomes ab.
	    result = new UnaryExpr(new XPathString(image.substring(1,image.length()-1)));
	    result.setPosition(scanner.getOffset(), scanner.getLength());
	    popToken();
	    break;
          }
	case 22: // Number
	    // The number's text is converted by the XPathNumber string constructor.
	    result = new UnaryExpr(new XPathNumber(scanner.getImage()));
	    result.setPosition(scanner.getOffset(), scanner.getLength());
	    popToken();
	    break;
	case 35: // Variable reference
	    // The image's first character is dropped and surrounding whitespace is trimmed to form the
	    // variable name.
	    result = new VariableExpr(scanner.getImage().substring(1).trim());
	    result.setPosition(scanner.getOffset(), scanner.getLength());
	    popToken();
	    break;
	case 32: // Function name
	    result = FunctionCall();
	    break;
	default:
	    throw new CompilerException("Not a primary expression",
				   expr, scanner.getOffset(), scanner.getLength());
	}
	return result;
    }

    private Expression FunctionCall() throws CompilerException
    {
	// PrimaryExpr's peek pushed the name token, so this pop returns it without reading further,
	// and getImage still yields the function name.
	short token = popToken(); // the name (we know it is)
	AbstractFunction function = context.getFunction(scanner.getImage());
	if (function == null) {
	    throw new CompilerException("Unknown function call",
			     expr, scanner.getOffset(), scanner.getLength());
	}
	function.setPosition(scanner.getOffset(), scanner.getLength());
	// The token after the name is taken as '(' and discarded.
	popToken(); // pop '(' off
	// Arguments are parsed until ')' arrives, consuming one ',' after each. "concat('a','b')" adds
	// two arguments, and token 900 stops the loop at end of input.
	while ((token = peekToken()) != 1) {
	    if (token == 900) {
		throw new CompilerException("Expected ) got EOF",
		                       expr, scanner.getOffset(), scanner.getLength());
	    }
	    Expression arg = Expr();
	    function.addArgument(arg);
	    token = peekToken();
	    if (token == 5) { // ','
		popToken();
	    }
	}
	// This consumes the closing ')' the loop stopped on.
	popToken(); // pop ')'
	
	return function;
    }
}
