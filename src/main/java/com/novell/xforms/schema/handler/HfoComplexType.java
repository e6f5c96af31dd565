/*
 * Builds the content model of a complex type whose children form sequences, choices and groups.
 * The constructor walks the schema element's particles, and each visit method adds states and
 * transitions to one shared NFA and returns the {start, end} state pair of the fragment it built.
 * Fragments are joined with unlabeled transitions. The end of the whole model becomes the NFA's
 * terminal state, and the NFA is then turned into a DFA, which answers the insert and delete
 * queries about instance children. The NFA exists only while the constructor runs, so the
 * state-building visit methods can only work from there.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * This class represents xs:complexType together with xs:restriction,
 * xs:extension and xs:complexContent, built into an NFA/DFA of the
 * permitted child elements.
 */
class HfoComplexType extends HfoAnyComplexType
{
	/**
	 * Built at the end of construction. It stays null when the element is not complexType,
	 * restriction or extension, or when no two-state fragment came back; each query method then
	 * falls back to a default.
	 */
	HfoDFA dfa;
	/**
	 * Working automaton shared by the visit methods during construction; it is set to null once
	 * the DFA is built.
	 */
	HfoNFA nfa;

	/**
	 * Single shared parser returned by every instance that has no DFA.
	 */
	static final HfoEmptyParser emptyParser = new HfoEmptyParser();

	/**
	 * Occurrence bound at or above which maxOccurs is treated as unbounded; it is also passed to
	 * the value parser.
	 */
	public static final int OCCURS_MAX = 1000;

	/**
	 * Constructor for HfoComplexType.
	 */
	HfoComplexType(HfoPreparserVisitor context, Element schemaElement) throws com.novell.xforms.common.XFormsException
	{
		super(context, schemaElement);
		// Any other element gets no automaton, so getElementParser returns the empty parser.
		if (!(schemaElement.getLocalName().equals("complexType")
			|| schemaElement.getLocalName().equals("restriction")
			|| schemaElement.getLocalName().equals("extension")))
			return;
		nfa = new HfoNFA(context);
		int[] res = visitComplexType(schemaElement);
		if (res != null && res.length == 2)
		{
			// res[1] ends the whole content model, so reaching it means the children seen so far
			// form a complete content.
			nfa.termNFAState = res[1];
			dfa = new HfoDFA(context, nfa);
		}
		// Released after use; any later visit call would dereference null.
		nfa = null;
	}

	HfoElementParser getElementParser()
	{
		if (dfa != null)
			return dfa;
		else
			return emptyParser;
	}

	protected int[] visitComplexType(Element e) throws XFormsException
	{
		// With xs:complexContent the derivation decides the content; otherwise the particle sits
		// directly under this element.
		Element ch = SchemaUtil.getChildElement(e, "complexContent");
		if (ch != null)
			return visitComplexContent(ch);
		else
			return visitTypeDefParticle(e);
	}

	protected int[] visitTypeDefParticle(Element e) throws XFormsException
	{
		// Only the first group, sequence, choice or all child counts. Other children, such as
		// attribute declarations, are passed over, and the result is null when none is found.
		for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();)
		{
			Element ch = (Element) iter.next();
			if (ch.getLocalName().equals("group"))
				return visitGroup(ch);
			else if (ch.getLocalName().equals("sequence") || ch.getLocalName().equals("choice"))
				return visitModelGroup(ch);
			else if (ch.getLocalName().equals("all"))
			{
				System.err.println("<all> not allowed here in this implementation");
				return null;
			}
		}
		return null;
	}

	public String getLocalName()
	{
		if (SchemaUtil.getAttributeValue(schemaElement, "name") != null) {
			return SchemaUtil.getAttributeValue(schemaElement, "name") + " " +
                                HfoSchemaPropertyUtil.getString("hfo-complextype-name");
		} else {
			return HfoSchemaPropertyUtil.getString("hfo-complextype-name-anonymous");
                }
	}

	public boolean mixed()
	{
		if (SchemaUtil.getAttributeValue(schemaElement, "mixed") != null
			&& (SchemaUtil.getAttributeValue(schemaElement, "mixed").equals("true")
				|| SchemaUtil.getAttributeValue(schemaElement, "mixed").equals("1")))
			return true;
		else
			return false;
	}

	/**
	 * DFA candidates are widened to the members of their substitution groups, and then abstract
	 * declarations are dropped from that collection.
	 */
	protected Collection getInsertableBetween(List beforeElements, List afterElements) throws XFormsException
	{
		if (dfa == null)
			return Collections.EMPTY_SET;
		Collection result = context.expandSubstitutionGroup(dfa.insertableBetween(beforeElements, afterElements));
		context.removeAbstract(result);
		return result;
	}

	public List getDeletableChildren(List instanceChildren)
	{
		// Without a DFA every child counts as deletable, and the same list is returned.
		if (dfa == null)
			return instanceChildren;
		return dfa.getDeletable(instanceChildren);
	}

	public List getInsertableFor(List children, QName produce)
	{
		if (dfa != null)
			return dfa.insertableFor(children, produce, true);
		// Without a DFA the given children list comes back unchanged.
		return children;
	}

	protected int[] visitElement(Element e) throws XFormsException
	{
		int minOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"minOccurs"), OCCURS_MAX);
		int maxOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"maxOccurs"), OCCURS_MAX);
		// A maxOccurs of OCCURS_MAX or more becomes Integer.MAX_VALUE, which marks the unbounded
		// case below. A maxOccurs of 0 means the element can't appear, so it adds no fragment.
		if (maxOccurs >= OCCURS_MAX)
			maxOccurs = Integer.MAX_VALUE;
		else if (maxOccurs == 0)
			return null;
		int from = nfa.addState();
		int to = nfa.addState();
		// Exactly once: one labeled transition from start to end.
		if (minOccurs == 1 && maxOccurs == 1)
		{
			nfa.addTransition(from, to, e);
			return new int[]
			{
				(int) from, (int) to
			};
		}
		else
		{
			int prevS = from, s = from;
			// Mandatory copies are chained first. For example, minOccurs 2 gives from -e-> s1 -e->
			// s2.
			for (int i = 0; i < minOccurs; i++)
			{
				s = nfa.addState();
				nfa.addTransition(prevS, s, e);
				prevS = s;
			}
			if (maxOccurs != Integer.MAX_VALUE)
			{
				// Each optional copy adds an element transition plus a skip to the end. For
				// minOccurs 2 and maxOccurs 3 this adds s2 -e-> s3 and s2 -> to, then s3 -> to, so
				// two or three elements are accepted.
				for (int i = minOccurs; i < maxOccurs; i++)
				{
					s = nfa.addState();
					nfa.addTransition(prevS, s, e);
					nfa.addTransition(prevS, to); // support skipping of this optional element.
					prevS = s;
				}
				nfa.addTransition(s, to);
			}
			else  // unbounded case
			{
				// Unbounded: the last mandatory state exits and loops on the element. With
				// minOccurs 0 that state is from itself, which gives zero or more.
				nfa.addTransition(s, to);
				nfa.addTransition(s, s, e);
			}
			return new int[]
			{
				(int) from, (int) to
			};
		}
	}

	protected int[] visitAny(Element e) throws XFormsException
	{
		// The xs:any element labels the transitions the same way an element declaration does.
		return visitElement(e);
	}

	protected int[] visitModelGroup(Element e) throws XFormsException
	{
		int minOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"minOccurs"), OCCURS_MAX);
		int maxOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"maxOccurs"), OCCURS_MAX);
		if (maxOccurs >= OCCURS_MAX)
			maxOccurs = Integer.MAX_VALUE;
		else if (maxOccurs == 0)
			return null;
		int begin = nfa.addState();
		int end = nfa.addState();
		// Optional group: an unlabeled begin-to-end transition lets it be skipped entirely.
		if (minOccurs == 0)
			nfa.addTransition(begin, end);
		int xbegin = 0, xend = 0, oldxend = 0;
		// The loop runs max(minOccurs, maxOccurs) times for a bounded group and max(minOccurs, 1)
		// times for an unbounded one. Each pass visits the children again, building a fresh copy
		// of the group's states.
		for (int x = 0; x < minOccurs || (x == 0 && minOccurs == 0) || (x < maxOccurs && maxOccurs != Integer.MAX_VALUE); x++)
		{
			oldxend = xend;
			if (e.getLocalName().equals("sequence"))
			{
				int[] res = visitSequence(SchemaUtil.getElements(e));
				xbegin = res[0];
				xend = res[1];
			}
			else if (e.getLocalName().equals("choice"))
			{
				int[] res = visitChoice(SchemaUtil.getElements(e));
				xbegin = res[0];
				xend = res[1];
			}
			else if (e.getLocalName().equals("all"))
			{
				int[] res = visitAll(SchemaUtil.getElements(e));
				// An xs:all member that yields nothing makes the whole group yield nothing.
				if (res == null)
					return null;
				xbegin = res[0];
				xend = res[1];
			}
			// Exit is allowed once minOccurs copies have been passed. For example, minOccurs 1 and
			// maxOccurs 2 give begin -> A, A -> end, A -> B and B -> end, so one or two copies.
			if (x + 1 >= minOccurs) // the last occurrence needed to exit
				nfa.addTransition(xend, end);
			if (x != 0) // not the first occurrence of this group to repeat.
				nfa.addTransition(oldxend, xbegin);
			else
			{
				nfa.addTransition(begin, xbegin);
				// The first copy loops on itself. With minOccurs 2, copies A and B accept A one or
				// more times followed by B, which is at least two occurrences.
				if (maxOccurs == Integer.MAX_VALUE) // unbounded 0 or more
					nfa.addTransition(xend, xbegin);
			}
		}
		return new int[]
		{
			(int) begin, (int) end
		};
	}

	private int[] visitSequence(List children) throws XFormsException
	{
		// The begin state is never labeled, so the first child is entered by an unlabeled
		// transition.
		int begin = nfa.addState();
		int xbegin = begin, to = xbegin;
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			Element ch = (Element) i.next();
			int[] res = null;
			if (ch.getLocalName().equals("element"))
				res = visitElement(ch);
			else if (ch.getLocalName().equals("group"))
				res = visitGroup(ch);
			else if (ch.getLocalName().equals("choice")
				|| ch.getLocalName().equals("sequence")
				|| ch.getLocalName().equals("all"))
			{
				res = visitModelGroup(ch);
			}
			else if (ch.getLocalName().equals("any"))
				res = visitAny(ch);
			// Children yielding no fragment, such as those with maxOccurs 0 or annotations, are
			// left out of the chain.
			if (res != null && res.length == 2)
			{
				nfa.addTransition(to, res[0]);
				to = res[1];
			}
		}
		// A fresh end state closes the chain, so an empty sequence becomes one unlabeled
		// transition from begin to end.
		int[] result =
		{
			(int) xbegin, nfa.addState()
		};
		nfa.addTransition(to, result[1]);
		return result;
	}

	private int[] visitChoice(List children) throws XFormsException
	{
		int[] result =
		{
			(int) nfa.addState(), nfa.addState()
		}; // xbegin, xend
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			Element ch = (Element) i.next();
			int[] res = null;
			if (ch.getLocalName().equals("element"))
				res = visitElement(ch);
			else if (ch.getLocalName().equals("group"))
				res = visitGroup(ch);
			else if (ch.getLocalName().equals("choice")
				|| ch.getLocalName().equals("sequence")
				|| ch.getLocalName().equals("all"))
			{
				res = visitModelGroup(ch);
			}
			else if (ch.getLocalName().equals("any"))
				res = visitAny(ch);
			if (res != null && res.length == 2)
			{
				// Each alternative hangs between the shared begin and end states. An empty choice
				// leaves those two states unconnected.
				nfa.addTransition(result[0], res[0]);
				nfa.addTransition(res[1], result[1]);
			}
		}
		return result;
	}

	private int[] visitAll(List children) throws XFormsException
	{
		// Builds the fragment from the first xs:element child. An earlier child other than
		// xs:annotation throws, and with no element child the result is null.
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			Element ch = (Element) i.next();
			if (ch.getLocalName().equals("element"))
				return visitElement(ch);
			else if (!ch.getLocalName().equals("annotation")) // skip annotations
			{
				throw new XFormsException("Does not support non-top level <all> group with more than one child", ch);
			}
		}
		return null;
	}

	protected int[] visitGroup(Element e) throws XFormsException
	{
		int minOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"minOccurs"), OCCURS_MAX);
		int maxOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e,"maxOccurs"), OCCURS_MAX);
		if (maxOccurs >= OCCURS_MAX)
			maxOccurs = Integer.MAX_VALUE;
		else if (maxOccurs == 0)
			return null;

		String ref = SchemaUtil.getAttributeValue(e, "ref");
		// An inline definition uses only its first model group, and that group's own occurrence
		// attributes. The bounds parsed above apply only to the reference branch.
		if (ref == null) // proper definition
		{
			for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();)
			{
				Element ch = (Element) iter.next();
				if (ch.getLocalName().equals("choice")
					|| ch.getLocalName().equals("sequence")
					|| ch.getLocalName().equals("all"))
				{
					return visitModelGroup(ch);
				}
			}
			return null;
		}
		else
		{
			Element groupE = context.getGroup(e, ref);
			if (groupE == null)
			{
				System.err.println("Warning - group reference not found: " + ref);
				return null;
			}
			// The referenced group definition is visited again for each
			// occurrence of the group reference.
			int begin = nfa.addState();
			int end = nfa.addState();
			if (minOccurs == 0)
				nfa.addTransition(begin, end);
			int xbegin = 0, xend = 0, oldxend = 0;
			for (int x = 0; x < minOccurs || (x == 0 && minOccurs == 0) || (x < maxOccurs && maxOccurs != Integer.MAX_VALUE); x++)
			{
				oldxend = xend;
				// groupE has no ref attribute, so this call takes the inline branch and builds new
				// states each time. A failure aborts the whole reference.
				int[] res = visitGroup(groupE);
				if (res == null || res.length < 2)
				{
					System.err.println("Error parsing group: " + groupE);
					return null;
				}
				xbegin = res[0];
				xend = res[1];
				// The exit and chaining rules match visitModelGroup's, with one copy of the
				// definition per pass.
				if (x + 1 >= minOccurs) // the last occurrence needed to exit
					nfa.addTransition(xend, end);
				if (x != 0) // not the first occurrence of this group to repeat.
					nfa.addTransition(oldxend, xbegin);
				else
				{
					nfa.addTransition(begin, xbegin);
					// Unbounded: the first copy's end loops back to its start.
					if (maxOccurs == Integer.MAX_VALUE) // unbounded 0 or more
						nfa.addTransition(xend, xbegin);
				}
			}
			return new int[]
			{
				(int) begin, (int) end
			};
		}
	}

	protected int[] visitExtension(Element e) throws XFormsException
	{
		// A missing or unresolvable base yields no fragment at all, so the extension's own
		// particle is dropped as well.
		String base = SchemaUtil.getAttributeValue(e, "base");
		if (base == null)
		{
			System.err.println("Error - no base to extend from");
			return null;
		}
		Element baseE = context.getType(e, base);
		if (baseE == null)
		{
			System.err.println("Error - could not resolve base attribute");
			return null;
		}
		HfoAnyType baseType = HfoAnyType.getType(context, baseE);
		// An empty base contributes only its attributes and attribute wildcards. Any other type
		// that is not an HfoComplexType is rejected.
		if (baseType instanceof HfoComplexTypeEmpty)
		{
			attributes.addAll(baseType.attributes);
			anyAttributes.addAll(baseType.anyAttributes);
		}
		else if ( ! (baseType instanceof HfoComplexType))
		{
			System.err.println("Unable to derive from: " + baseType);
			return null;
		}
		// The base's content is built into this same NFA, recursing through its own derivation. It
		// may yield null, for example for an empty base.
		int[] baseRes = visitComplexType(baseE);
		// add attributes declared in base type
		visitAttrDecls(baseE);
		// The extension's own attribute declarations are visited after the base's.
		visitAttrDecls(e);
		int[] extRes = visitTypeDefParticle(e);
		// If only one side has content, its fragment stands alone.
		if (extRes == null || extRes.length != 2)
		{
			return baseRes;
		}
		if (baseRes == null || baseRes.length != 2)
		{
			return extRes;
		}

		// Base content comes first, then the extension's particle, joined by an unlabeled
		// transition.
		nfa.addTransition(baseRes[1], extRes[0]);

		return new int[]
		{
			(int) baseRes[0], (int) extRes[1]
		};
	}

	/*
	 * Collects the attribute declarations of the given element and,
	 * recursively, of its children and of the base types they refer to.
	 */
	private void extractAttributes(Element e) throws XFormsException
	{
		_extractAttributes(e, new HashSet());
	}

	private void _extractAttributes(Element e, HashSet extracted) throws XFormsException
	{
		// The set of visited elements stops repeated work and endless recursion when types refer
		// to each other.
		if (extracted.contains(e))
			return;
		else
			extracted.add(e);
		// The false argument keeps this to the declarations written in the element and its
		// references.
		visitAttrDecls(e, false); // just static extraction form given and refs. never resolve superstructure
		for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();)
		{
			Element ch = (Element) iter.next();
			if (ch.getLocalName().equals("restriction") || ch.getLocalName().equals("extension"))
			{
				if (SchemaUtil.getAttributeValue(ch, "base") == null)
					continue;
				Element base = context.getType(ch, SchemaUtil.getAttributeValue(ch, "base"));
				if (base != null)
					_extractAttributes(base, extracted); // process the base type as well
			}
			// Every child is also searched, including the restriction or extension whose base was
			// just handled.
			_extractAttributes(ch, extracted);
		}
	}

	protected int[] visitComplexContent(Element e) throws XFormsException
	{
		// The first extension or restriction child decides, and null is returned when there is
		// neither.
		for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();)
		{
			Element ch = (Element) iter.next();
			if (ch.getLocalName().equals("extension"))
				return visitExtension(ch);
			else if (ch.getLocalName().equals("restriction"))
			{
				// all the complexity of attributes from context and
				// extracted from the base types has to be handled first
				// then the local definitions can be inspected for
				// the restrictions of the base below.
				if (SchemaUtil.getAttributeValue(ch, "base") != null)
				{
					Element base = context.getType(ch, SchemaUtil.getAttributeValue(ch, "base"));
					if (base != null)
						extractAttributes(base);
					else
						System.err.println("Could not resolve restriction base type: " + SchemaUtil.getAttributeValue(ch, "base"));
				}
				else
					System.err.println("Restriction with no base");
				visitAttrDecls(ch); // overriding restriction def is visited after.
				// The restricted content model is built from the restriction's own particle only;
				// the base's particles are not merged in.
				return visitTypeDefParticle(ch);
			}
		}
		return null;
	}

}
