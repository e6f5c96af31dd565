/*
 * Offers completions for an XPath expression as it is typed. updateQuery walks the tokens
 * backwards from the caret to rebuild the location path that leads up to the name being typed. It
 * evaluates that path against the DOM node held in the document's CONTEXT-NODE property. It then
 * fills the list with the attribute names, child element names, '.' and '..' of the resulting
 * nodes. insert puts the chosen string into the editor in place of the partial name. The sorted
 * set completionStrings carries the names from the evaluation step to updateModel and stays on the
 * instance between queries.
 */
package com.novell.xforms.ui.editor.xpath;

import com.novell.xforms.ui.editor.CompletionQuery;
import com.novell.xforms.ui.editor.SyntaxHighlighter;
import com.novell.xforms.ui.editor.Token;
import com.novell.xforms.ui.editor.TokenIterator;
import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.DefaultNamespaceResolver;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath authoring completion query.
 */
public class XPathCompletion implements CompletionQuery
{
	/* (non-Javadoc)
	 * @see com.novell.xforms.ui.editor.CompletionQuery#insert(javax.swing.text.JTextComponent, int, com.novell.xforms.ui.editor.Token, javax.swing.JList)
	 */
	public boolean insert(JTextComponent editor, int start, Token current, JList list)
	{
		// No selection means nothing is inserted. The selected string replaces the name typed
		// before start, the offset handed in by the caller, or goes in at start.
		String completion = (String)list.getSelectedValue();
        
		if (completion != null)
		{
			try
			{
				int from = start;
				// When the caret ends a name or prefixed name, from moves back to where that token
				// begins; e.g. with the span starting at 8 and start at 10, two typed characters
				// are removed and the completion goes in at 8, otherwise start - from is 0 and
				// nothing is removed.
				if (current.getToken() == XPathLexer.NCNAME || current.getToken() == XPathLexer.QNAME)
					from = SyntaxHighlighter.getTokenSpan((StyledDocument)editor.getDocument(), start-1)[0];
				editor.getDocument().remove(from, start - from);
				editor.getDocument().insertString(from, completion, null);
			}
			catch (BadLocationException e)
			{
				// A bad offset is only printed; the method still returns true because a value was
				// selected.
				e.printStackTrace();
			}
		}
		// The list closes once a choice went in.
		return completion != null;
	}

	/* (non-Javadoc)
	 * @see com.novell.xforms.ui.editor.CompletionQuery#updateQuery(javax.swing.text.JTextComponent, int, com.novell.xforms.ui.editor.Token, javax.swing.JList)
	 */
	public boolean updateQuery(JTextComponent editor, int start, Token current, JList list)
	{
		// Suggestions are built only while the list is empty, so a list that already holds entries
		// is kept as it is and simply reported as non-empty.
		if (list.getModel().getSize() == 0)
		{
            StyledDocument doc = (StyledDocument)editor.getDocument();
            // Without a DOM node under CONTEXT-NODE there is nothing to evaluate against, so no
            // suggestions are made.
            Node contextNode = (Node) doc.getProperty("CONTEXT-NODE");
            if (contextNode != null) {
		        TokenIterator it = new TokenIterator(doc, start-1);
		        String nc = null;
		        StringBuffer predicate = null;
				StringBuffer expression = new StringBuffer();
		        
		        boolean inPredicate = false;
		        // if typing inside predicate [], suggestions should always be offered.
		        // A good indication that we're in a predicate is when we see a LBRACK without
		        // seeing it's corresponding RBRACK.
		        for (; it.current() != null; it.previous()) {
		            if (it.current().getToken() == XPathLexer.LBRACK) {
		                inPredicate = true;
		                break;
		            }
		            if (it.current().getToken() == XPathLexer.RBRACK) {
		                break;
		            }
		        }
		        
		        // A fresh iterator is needed because the scan above moved the first one away from
		        // the caret.
		        it = new TokenIterator((StyledDocument)editor.getDocument(), start-1);
		        if (it.current() != null) {
		        	int tok = it.current().getToken();
		        	if (tok == XPathLexer.NCNAME || tok == XPathLexer.QNAME) {
		                // grab nc, qname token at end of expression
		        	    nc = it.getImage();
		        	    
		        	    // skip over partial expressions
		        	    it.previous();
		        	}
		        }
		        
		        
				// trash stops copying text typed inside the open predicate once a separator is
				// met; predicateOpen marks that the walk is between a ']' and its '[' of an
				// earlier step, whose text is kept.
				boolean trash = false;
				boolean predicateOpen = inPredicate;
		        // Example: for 'a[b' the first loop sets inPredicate, nc is 'b', the walk meets
		        // '[' and moves the empty buffer to predicate, then prepends 'a', so 'a' is
		        // evaluated; for 'a[x = b' the '=' sets trash, so 'x' is skipped and the path is
		        // still 'a'.
		        collect:
		        while (it.current() != null) {
		            // Only the first '[' of the predicate the caret is in does this: what was
		            // gathered so far is the predicate's own text, and the path before it becomes
		            // the context expression.
		            if (it.current().getToken() == XPathLexer.LBRACK && (inPredicate && predicate == null)) {
		        		predicate = expression;
		    			expression = new StringBuffer();
		    			trash = false;
		        		predicateOpen = false;
		            }
		            else {
		            	int token = it.current().getToken();
		            	switch (token) {
			            	// Walking backwards, a ']' comes before its '[', so it opens a closed
			            	// predicate whose tokens, separators included, are kept.
			            	case XPathLexer.RBRACK:
			            		predicateOpen = true;
			            		break;
		            		case XPathLexer.LBRACK:
		            			// A '[' closes the predicate that a ']' opened; any other ends
		            			// the step like the separators below.
		            			if (predicateOpen) {
		            				predicateOpen = false;
		            				break;
		            			}
		            		case XPathLexer.RPARAN:
		            		case XPathLexer.COMMA:
		            		case XPathLexer.UNION:
		            		case XPathLexer.EQUAL:
		            		case XPathLexer.NOTEQUAL:
	            			case XPathLexer.FUNCTIONNAME:
		            			// Inside the open predicate a separator only stops the copying;
		            			// the walk goes on to find the '['.
		            			if (inPredicate && predicate == null) {
		            				trash = true;
		            			}
		            			else if (!predicateOpen) {
		            				// the current step ends here, stop collecting
		            				break collect;
		            			}
		            			break;
		            	}
		            	if (!trash) {
		            		// Tokens arrive right to left, so each image is prepended to keep the
		            		// text in reading order.
		            		expression.insert(0, it.getImage());
		            	}
		            }
		            it.previous();
		        }
		        
		        System.out.println("NC                   " + nc);
		        System.out.println("Context expression   " + expression);
		        System.out.println("Predicate expression " + predicate);
		        
		        String xpath = expression.toString().trim();
		        // An empty path, as when only a name or nothing was typed, becomes '.', so the
		        // suggestions come from the context node itself.
		        if (xpath.length() == 0) {
		            xpath = ".";
		        }
		        
		        try {
		            Context context = new Context(contextNode);
		            
		            // Prefixes in the path resolve through the namespace declarations seen from
		            // the context node.
		            context.setNamespaceResolver(new DefaultNamespaceResolver(contextNode));
	                com.novell.xpath.Compiler compiler = new com.novell.xpath.Compiler();
	                Expression e = compiler.compile(context, xpath);
	                XPathObject obj = e.evaluate(context);
	                // Only node-set results give suggestions; any other result type leaves both
	                // the set and the list untouched.
	                if (obj.getType() == XPathObject.NODELIST) {
	                    NodeList nl = obj.getNodeList();
	                    // Clearing drops names from an earlier query; a name found on several
	                    // nodes appears once because the set ignores duplicates.
	                    completionStrings.clear();
	                    for (int i = 0; i < nl.getLength(); i++) {
	                        Node nd = nl.item(i);
                    		doInsert(nd);
	                    }
	                    updateModel(list);
	                }
		        }
		        catch (CompilerException e) {
		            // A path that does not compile is printed and leaves the list empty, so false
		            // is returned.
		            e.printStackTrace();
		        }
            }
		}
		return list.getModel().getSize() > 0;
	}

	/**
	 * A TreeSet keeps the strings unique and in natural String order, so '.' and '..' sort before
	 * '@' names, which sort before element names that begin with a letter.
	 */
	TreeSet completionStrings = new TreeSet();

	private void updateModel(JList list) {
	    // The list must hold a DefaultListModel or this cast fails; entries are appended without
	    // clearing, which fits updateQuery calling this only while the model is empty.
	    DefaultListModel listmodel = (DefaultListModel)list.getModel();
        for (Iterator iter = completionStrings.iterator(); iter.hasNext();) {
            listmodel.addElement(iter.next());
        }
    }

	private void doInsert(Node nd) {
	    NodeList children = nd.getChildNodes();
        NamedNodeMap map = nd.getAttributes();
        // getAttributes gives null for nodes that are not elements, hence the null test in the
        // loop condition; each attribute adds '@' plus its name, e.g. '@id'.
        for (int i = 0; map != null && i < map.getLength(); i++) {
            completionStrings.add("@" + map.item(i).getNodeName());
        }
        for (int i = 0; i < children.getLength(); i++) {
            // Only element children are offered; text, comment and other child nodes are skipped.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                completionStrings.add(children.item(i).getNodeName());
            }
        }
        if (nd != null) {
            completionStrings.add(".");
        }
        // DOM gives an attribute a null parent, so attributes are checked by type; a node with no
        // parent and not an attribute, such as a document, gets only '.'.
        if (nd.getNodeType() == Node.ATTRIBUTE_NODE || nd.getParentNode() != null) {
            completionStrings.add("..");
        }
    }
}
