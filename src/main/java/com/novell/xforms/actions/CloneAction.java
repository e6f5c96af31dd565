package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The xforms clone action.
 * 
 *
 */
public class CloneAction extends Action
{

	/* (non-Javadoc)
	 * @see com.novell.xforms.actions.Action#checkValidity()
	 */
	protected void checkValidity()
	{
		//assumes that the "origin" attribute is indeed a location
		//path.
	}


	/* (non-Javadoc)
	 * @see com.novell.xforms.actions.Action#invoke(Node)
	 */
	public void invoke(Node contextNode) throws XFormsException
	{

		/* The at attribute is optional. When not provided, its default value
		depends on the value of the position attribute. For before and after, the
		default value is one. For child the default value is index("id"), which
		makes it the last child node. */

		String at = getProperty("at");
		// An absent position matches neither branch below, so nothing is inserted, but the flags
		// at the end are still set.
		String position = getProperty("position" );
		String origin = getProperty("origin");

		// Deep and prune both default to "true" when the attributes are absent.
		String deepStr = getProperty("deep", "true");
		String pruneStr = getProperty("prune", "true");

		if ( getContextNode() != null )
		{
			NodeList targetArr = getNodesetNodes();

			if (targetArr.getLength() > 0)
			{
				Node target = targetArr.item(0);
				// these are used to force certain ops to done through DOM Methods
				Document doc = DomUtil.getDocument(target);

				// Only the first node that origin selects is cloned.
				NodeList nl = XPathHelper.evalSingleNode(getDeclarationElement(), 
					getContextNode(), origin);

				if (nl.getLength() > 0)
				{
					Node source = nl.item(0);
					// These node types cannot be imported or placed under an element, so such an
					// origin inserts nothing.
					if (source.getNodeType() != Node.DOCUMENT_NODE && 
							source.getNodeType() != Node.DOCUMENT_TYPE_NODE &&
							source.getNodeType() != Node.ENTITY_NODE &&
							source.getNodeType() != Node.NOTATION_NODE)
					{
						// Only "true" or "1" enables the option; any other text, such as "false",
						// disables it.
						boolean deep = "true".equals(deepStr) || "1".equals(deepStr);
						boolean prune = "true".equals(pruneStr) || "1".equals(pruneStr);
						Node sourceClone = cloneNode(source, deep, prune);
						if ( sourceClone != null)
						{
							// The at expression is evaluated against the target nodeset.
							double atNum = XPathHelper.evalNumber(getDeclarationElement(), 
								targetArr, 0, at);
							// Converts the 1-based at to a 0-based index, rounding first: at=2.6
							// rounds to 3, giving i=2.
							int i = (int)Math.round(atNum) - 1;

							if ("before".equals(position) || "after".equals(position))
							{
								// position doesn't apply for attributes
								// the insert "before" and "after" runs only on nodesets
								if (target.getNodeType() != Node.ATTRIBUTE_NODE)
								{
									// Clamp into the nodeset: with 3 targets, at=5 gives i=2 (the
									// last), and at=0 gives i=0. NaN also falls back to the last
									// node.
									if (i < 0)
										i = 0;

									int l = targetArr.getLength();
									if (i >= l || Double.isNaN(atNum))
										i = l - 1;
									if (i >= 0 && i < targetArr.getLength())
									{
										Node insertBeforeNode = targetArr.item(i);

										Node n = insertBeforeNode.getParentNode();
										if ("before".equals(position))
										{
											// The clone is imported so the target's document owns
											// it; deep import keeps the children that survived
											// pruning.
											n.insertBefore(doc.importNode(sourceClone, true), 
												insertBeforeNode);
										}
										else
										{
											// see if the next element exists to insert before
											Element sib = DomUtil.getNextSiblingElement(
												(Element)insertBeforeNode);
											// When there is no next sibling element, sib is null
											// and insertBefore appends at the end.
											n.insertBefore(doc.importNode(sourceClone, true), 
												sib);
										}
									}
								}
							}
							else if ("child".equals(position))
							{
								if (sourceClone.getNodeType() == Node.ATTRIBUTE_NODE)
								{
									if (target.getNodeType() == Node.ELEMENT_NODE)
									{
										// An existing attribute keeps its node and only takes the
										// new value; otherwise the imported attribute is added.
										if (((Element)target).hasAttributeNS(
											sourceClone.getNamespaceURI(), 
											sourceClone.getLocalName()))
										{
											Attr a = ((Element)target).getAttributeNodeNS(
												sourceClone.getNamespaceURI(),
												sourceClone.getLocalName());
											a.setNodeValue(sourceClone.getNodeValue());
										}
										else
										{
											((Element)target).setAttributeNodeNS(
												(Attr)doc.importNode(sourceClone, true));
										}
									}
								}
								else
								{
									if (target.getNodeType() == Node.ELEMENT_NODE)	
									{
										NodeList elements = target.getChildNodes();

										if (i < -1)
											i = -1;

										int l = elements.getLength();
										if (i >= l || Double.isNaN(atNum))
											i = l - 1;
										// An at below 1 (index -1) inserts before the first child,
										// or appends when the element is empty.
										if (i == -1)
										{
											if (elements.getLength() == 0)
											{
												target.appendChild(doc.importNode(sourceClone, true));
											}
											else
											{
												target.insertBefore(doc.importNode(sourceClone, true), elements.item(0));
											}
										}
										else
										{
											elements.item(i);
											// Other indexes insert after child i, so at=1 goes
											// after the first child, appending once i is the last
											// child.
											if (i + 1 < elements.getLength())
											{
												Node beforeNode = elements.item(i + 1);
												target.insertBefore(doc.importNode(sourceClone, true), beforeNode);
											}
											else
											{
												target.appendChild(doc.importNode(sourceClone, true));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// These flags are set even when nothing was cloned or inserted.
		setRebuildFlag(true);
		setRecalculationFlag(true);
		setRevalidationFlag(true);
		setRefreshFlag(true);
	}

	/**
	 * This method is used to clone a source node.
	 */
	static public Node cloneNode(Node source, boolean deep, boolean prune)
	{
		Node ret = null;
		// With pruning, a non-relevant source yields null and nothing is inserted.
		if (!prune || checkRelevant(source))
			ret = clone(source, deep, prune);
		return ret;
	}

	private static Node clone(Node source, boolean deep, boolean prune)
	{
		// A shallow clone lets children be added one by one, so pruned ones are left out.
		Node clone = source.cloneNode(false);

		if (prune)
		{
			if (clone.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap atts = source.getAttributes();
				// Walking the source's attributes keeps the loop index stable while attributes are
				// removed from the clone.
				for (int i=0; i < atts.getLength(); i++)
				{
					Node att = atts.item(i);
					if (!checkRelevant(att))
						((Element)clone).removeAttributeNS(att.getNamespaceURI(),
							att.getLocalName());
				}
			}
		}

		// A shallow clone of an attribute already carries its value.
		if (deep && clone.getNodeType() != Node.ATTRIBUTE_NODE)
		{
			NodeList children = source.getChildNodes();

			for (int item=0; item < children.getLength(); item++)
			{
				Node n = children.item(item);
				if (!prune || checkRelevant(n))
				{
					if (n.getNodeType() != Node.DOCUMENT_NODE && 
						n.getNodeType() != Node.DOCUMENT_TYPE_NODE &&
						n.getNodeType() != Node.ENTITY_NODE &&
						n.getNodeType() != Node.NOTATION_NODE)
					{
						clone.appendChild(clone(n, deep, prune));
					}
				}
			}
		}
		return clone;
	}

	// returns true if no relevance state is set or the state is true
	private static boolean checkRelevant(Node n)
	{
		// A node with no stored relevance state counts as relevant.
		Boolean rel = (Boolean)UserDataHelper.getObject(n, "novell-state-relevant");
		return rel == null || rel.booleanValue();
	}

}
