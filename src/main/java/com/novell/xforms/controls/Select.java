/*
 * Selection control whose bound value is a space-separated list of item values, with choices
 * supplied by a SelectItems built on first use. Copyset choices are handled as nodes instead:
 * selecting one imports a deep copy of its node under the binding's context node, and deselecting
 * removes that copy. getSelectedIndices rebuilds the selection from both the value tokens and the
 * copied nodes. setSelectedIndices compares against that result, selecting and deselecting items
 * with model event notification suspended, and then writes the new value. Choice changes are
 * forwarded to the registered ChoiceListeners along with the current SelectItems.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.ui.ChoiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Select extends LabeledControl
{
	public static final int UNKNOWN = -1;
	public static final int RADIO = 0;
	public static final int CHECKBOX = 1;
	public static final int MENU = 2;
	public static final int LISTBOX = 3;

	private List choiceListeners = null;

	protected SelectItems selectItems = null;

	public Select()
	{
		componentType = 16;
		choiceListeners = new ArrayList();

		bindingRequired = true;
	}


	/**
	 * Builds and initializes the items on the first call only; refreshChoices replaces them.
	 */
	public SelectItems getSelectItems()
	{
		if (selectItems ==null)
		{
			selectItems =new SelectItems(this);
			selectItems.initialize(xformsProcessor);
		}

		return selectItems;
	}

	/**
	 * Builds the items during binding, which getSelectedItems and getSelectedIndices rely on
	 * because they read the selectItems field directly.
	 */
	public void bind()
	{
		super.bind();
		getSelectItems();

	}

	public void choiceChange(int index)
	{
		for (int i=0; i<choiceListeners.size(); i++)
		{
			((ChoiceListener)choiceListeners.get(i)).choiceChange(getSelectItems(), index);
		}
	}

	public void intervalAdded(int index1, int index2)
	{
		for (int i=0; i<choiceListeners.size(); i++)
		{
			((ChoiceListener)choiceListeners.get(i)).intervalAdded(getSelectItems(), index1, index2);
		}
	}

	public void intervalDeleted(int index1, int index2)
	{
		for (int i=0; i<choiceListeners.size(); i++)
		{
			((ChoiceListener)choiceListeners.get(i)).intervalDeleted(getSelectItems(), index1, index2);
		}

	}

	/**
	 * Each space-separated token is looked up by value, then by index, and tokens with no item are
	 * skipped; with only a known, "a zz" gives one item.
	 */
	public Item[] getSelectedItems()
	{
		String value = this.getValue();

		ArrayList l = new ArrayList();

		if (value != null &&
			value.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(value, " ");

			while (st.hasMoreTokens())
			{

				String v = st.nextToken();

				Item i = selectItems.getItemAt(selectItems.getIndexOf(v));

				if (i == null) continue;


				l.add(i);
			}

		}



		return (Item[]) l.toArray(new Item[0]);
	}


	public int[] getSelectedIndices()
	{
		String value = this.getValue();

		List inds = new ArrayList();

		int[] indices = null;

		if (value != null &&
			value.length() > 0)
		{
			List items = new ArrayList();

			StringTokenizer st = new StringTokenizer(value, " ");
			int x = 0;
			while (st.hasMoreTokens())
			{

				String v = st.nextToken();

				// The index is added as returned, with no check that the token matched an item.
				int i = selectItems.getIndexOf(v);

				inds.add(new Integer(i));
				x++;


			}

		}

		//check the sets as well

		for (int i = 0; i < selectItems.choiceList.size(); i++)
		{
			Choices choices = (Choices) selectItems.choiceList.get(i);
			if (choices instanceof Copyset)
			{
				// Each element child of the context node that equals a copyset item adds that
				// item's position in the flat item list and relinks the item to the live node.
				Node n = getBinding().getContextNode();

				NodeList nl = DomUtil.getElementNodeList(n);

				Copyset cs = (Copyset) choices;
				// The first index of this copyset's items in the flat list, so item q of the
				// copyset maps to start + q.
				int start = selectItems.findChoiceStart(cs);


				int nsize = nl.getLength();



				for (int j = 0; j < nsize; j++)
				{
					int qsize = cs.getSize();
					Node cc = nl.item(j);

					for (int q = 0; q < qsize; q++)
					{
						CopysetItem ci = (CopysetItem) cs.getItemAt(q);
						//each of the selected will need to be compared
						if (DomUtil.equalNodes(ci.getCopyNode(), cc))
						{
							ci.setCopiedNode(cc);

							inds.add(new Integer(start + q));
						}
					}
				}
				

			}

		}

		//set the array of indices
		indices = new int[inds.size()];

		for (int i = 0; i < inds.size(); i++)
			indices[i] = ((Integer) inds.get(i)).intValue();



		return indices;

	}

	protected boolean containsIndex(int[] indices, int index)
	{
			for (int i=0; i<indices.length; i++)
			{
				if (indices[i] == index)
				{
					return true;
				}


			}
			return false;

	}


	/**
	 * With old {0,1} and new {1,2}, item 0 is deselected and item 2 selected, then the values of
	 * items 1 and 2 are written joined by a space.
	 */
	public void setSelectedIndices(int[] indices)
	{
		try
		{ 
			getModel().setEventNotification(false);	

			StringBuffer bf = new StringBuffer();
			//loop over the set of old indices. If they are not present in the new
			//set, then we have to delete them

			int[] oldIndices  = getSelectedIndices();

			for (int i = 0; i < oldIndices.length; i++)
			{
				if (!containsIndex(indices, oldIndices[i]))
				{
					Item item = getSelectItems().getItemAt(oldIndices[i]);
					deselectItem(item);
				}
			}

			boolean stringvalue = true;
			

			boolean deleted = false;

			for (int i = 0; i < indices.length; i++)
			{
				Item item = getSelectItems().getItemAt(indices[i]);


				// Clearing the copied node is what makes selectItem import the node again further
				// down.
				if (item instanceof CopysetItem)
				{
					// On the first copyset item, every child of the context node is removed, text
					// included, so every chosen copy is imported fresh.
					if (!deleted)
					{
						Node node = getBinding().getContextNode();

						NodeList nl = node.getChildNodes();

						int len = nl.getLength();

						while (nl.getLength() > 0)
							node.removeChild(nl.item(0));
					
							deleted = true;

					}

					((CopysetItem) item).setCopiedNode(null);
				}
				

				//if this was not an old index, or its copy was just removed, then select
				if (!containsIndex(oldIndices, indices[i]) || item instanceof CopysetItem)
					selectItem(item);
	
				// Items with a null value add nothing; the space is added only before a later
				// index, so a null last value leaves a trailing space.
				if (item.getValue() != null)
				{
					stringvalue = true;
					bf.append(item.getValue());
					if (i < indices.length - 1)
					bf.append(" ");
				}

			}

			// The flags are set while notification is off, then doFlags processes them once
			// notification is back on.
			getModel().setRecalculationFlag(true);
			getModel().setRevalidationFlag(true);

			getModel().setEventNotification(true);

			getModel().doFlags();
			
			if (stringvalue)
			{
				setValue(bf.toString());
			}
			
			
			return;

		}
		catch (Exception e)
		{
			// On failure only notification is restored: the flags are not processed and the value
			// is not written.
			getModel().setEventNotification(true);
		}

	}

	/**
	 * A copyset item is imported only when it has no copied node, so selecting it twice adds one
	 * copy; the rebuild flag is set after each import.
	 */
	public void selectItem(Item item)
	{
		if (item!=null)
		{
			if (item instanceof CopysetItem)
			{
				CopysetItem csi = (CopysetItem)item;

				if (csi.getCopiedNode() == null)
				{


					Node n = csi.getCopyNode();

					Element destination = (Element)getBinding().getContextNode();

					// The context node must be an Element to receive the copy; the import is deep,
					// so descendants come with it.
					Node imported = destination.getOwnerDocument().importNode(n, true);

					csi.setCopiedNode(imported);

					destination.appendChild(imported);

					this.getModel().setRebuildFlag(true);
				}


			}

			if (item.getDeclarationElement()!=null)
			{
					//dispatch xforms-select
					EventTable.dispatchEvent("xforms-select", item.getDeclarationElement());
			}


		}
	}



	/**
	 * Mirror of selectItem: removes the recorded copy from the context element and clears it, so a
	 * later select imports it again.
	 */
	public void deselectItem(Item item)
	{
		if (item!=null)
		{
			if (item instanceof CopysetItem)
			{
				CopysetItem csi = (CopysetItem)item;

				if (csi.getCopiedNode() != null)
				{
					Node n = csi.getCopiedNode();

					Element destination = (Element)getBinding().getContextNode();

					if (n!=null && destination!=null)
						destination.removeChild(n);

					csi.setCopiedNode(null);

					this.getModel().setRebuildFlag(true);
				}


			}

			if (item.getDeclarationElement()!=null)
			{
					//dispatch xforms-deselect
					EventTable.dispatchEvent("xforms-deselect", item.getDeclarationElement());
			}


		}
	}


	public String getAppearance()
	{
		return getAttributeValue("appearance");
	}


	/**
	 * A missing appearance falls back to getDefaultAppearence, "listbox"; an unrecognized one such
	 * as "full" gives UNKNOWN (-1).
	 */
	public int getAppearenceValue()
	{


		int val = UNKNOWN;

		String app = getAppearance();

		if (app == null)
			app = getDefaultAppearence();

		if ("listbox".equals(app))
			val = LISTBOX;
		else if ("checkbox".equals(app))
			val = CHECKBOX;
		else if ("radio".equals(app))
			val = RADIO;
		else if ("menu".equals(app))
			val = MENU;

		return val;
	}

	public String getDefaultAppearence()
	{
		return "listbox";
	}

	public void addChoiceListener(ChoiceListener cl)
	{
		choiceListeners.add(cl);
	}

	public void removeChoiceListener(ChoiceListener cl)
	{
		choiceListeners.remove(cl);
	}

	/**
	 * Unlike getSelectItems, this always discards the current items and builds new ones.
	 */
	public void refreshChoices()
	{
		selectItems =new SelectItems(this);
		selectItems.initialize(xformsProcessor);
	}

	/**
	 * True only when the selection attribute is exactly "open".
	 */
	public boolean isOpen()
	{
		  return ("open".equals(DomUtil.getAttributeValue
			  (this.getDeclarationElement(), "selection")));
	}
}
