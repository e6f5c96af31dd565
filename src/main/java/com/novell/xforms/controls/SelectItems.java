/*
 * Flattens the items of a select control's declaration element into one list, in document order.
 * Plain XForms item children become ChoiceItems, and choices or itemset children become Choices
 * groups whose items are copied into the same list. initialize must run before any other method,
 * because it creates the lists. The groups later report changes with positions counted inside the
 * group, and the change methods turn those into positions in the flat list with findChoiceStart
 * before passing them to the Select. choiceList and plainCounts are kept parallel, one entry per
 * group.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.model.Binding;
import com.novell.xforms.processor.XFormsProcessor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SelectItems {

    protected Select select = null;
    protected List itemList = null;
    protected List choiceList = null;
    // Number of plain items declared before each group, in the same order as choiceList
    protected List plainCounts = null;
    protected XFormsProcessor xformsProcessor = null;

    public SelectItems(Select select)
    {
        this.select = select;
    }

    public void initialize(XFormsProcessor xformsProcessor)
    {
        this.xformsProcessor = xformsProcessor;
        itemList = new ArrayList();
        choiceList = new ArrayList();
        plainCounts = new ArrayList();
        int plainItems = 0;
        Element element = select.getDeclarationElement();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                element = (Element)node;
                Choices choices = null;
                // Children outside the XForms namespace are ignored, so they add neither items nor
                // groups.
                if ("http://www.w3.org/2002/xforms".equals(element.getNamespaceURI())) {
                    if (element.getLocalName().equals("choices"))
                        choices = new Choices(element, this);
                    else if (element.getLocalName().equals("itemset")) {
                        // An itemset with a copy child becomes a Copyset. Either kind then gets
                        // the Select as its parent.
                        if (DomUtil.getChildElement(element, "copy") != null)
                            choices = new Copyset(element, this);
                        else
                            choices = new Itemset(element, this);
                        ((Itemset)choices).setParent(select);
                    }
                    else if (element.getLocalName().equals("item")) {
                        itemList.add(new ChoiceItem(element));
                        plainItems++;
                    }
                }
                if (choices != null) {
                    // The group is initialized before its items are read, so getChoices below
                    // returns its items.
                    choices.initialize(xformsProcessor);
                    choiceList.add(choices);
                    // Records how many plain items came before this group, which findChoiceStart
                    // adds to the group's start.
                    plainCounts.add(new Integer(plainItems));
                    List childItems = choices.getChoices();
                    for (int x = 0; x < childItems.size(); x++)
                        itemList.add(childItems.get(x));
                }
            }
        }
    }

    public int getSize()
    {
        return itemList.size();
    }

    public Item getItemAt(int index)
    {
        Item item = null;
        // Out-of-range positions, negative ones included, give null rather than an exception.
        if (index >=0 && index < itemList.size())
            item = (Item) itemList.get(index);
        return item;
    }

    public int getIndexOf(String value)
    {
        for (int i = 0; i < itemList.size(); i++) {
            if (((Item)itemList.get(i)).equalValue(value))
                return i;
        }
        // -1 means no item has an equal value.
        return -1;
    }

    // Position in itemList of the first item belonging to the given choices
    protected int findChoiceStart(Choices choices)
    {
        int i = 0;
        int x = 0;
        Choices c = (Choices) choiceList.get(i);
        // Adds up the sizes of the groups and the plain items before the target. For example, with
        // groups of 3 and 2 items and no plain items ahead of it, the target starts at 5.
        while (c != choices && i<choiceList.size()) {
            x = x + c.getSize();
            i++;
            c = (Choices) choiceList.get(i);
        }
        return x + ((Integer) plainCounts.get(i)).intValue();
    }

    public void choiceChange(Choices choices, int index)
    {
        int i = findChoiceStart(choices);
        select.choiceChange(i+index);
    }

    public void intervalAdded(Choices choices, int index1, int index2)
    {
        int i = findChoiceStart(choices);
        // The group's items index1 to index2, both inclusive, go in at start+index1 onward. For
        // example, a group starting at 4 that gains items 1 and 2 gets them at positions 5 and 6.
        for (int x = i+index1; x < ((i+index2)+1); x++)
            itemList.add(x, choices.getItemAt(x-i));
        select.intervalAdded(i+index1, i+index2);
    }

    public void intervalDeleted(Choices choices, int index1, int index2)
    {
        int i = findChoiceStart(choices);
        // Reduces to index2-index1+1. Each removal happens at the same position because later
        // items shift down, so a group starting at 4 that loses items 1 to 2 has position 5
        // removed twice.
        int remove = (i+index2+1)-(i+index1);
        while (remove > 0) {
            itemList.remove(i+index1);
            remove--;
        }
        select.intervalDeleted(i+index1, i+index2);
    }

    public Binding getBinding()
    {
        return select.getBinding();
    }

    public int getSelectedItem()
    {
        // Stays -1 for an empty list.
        int selectedItem = -1;
        for (int i=0; i<itemList.size(); i++) {
            Item item = (Item) itemList.get(i);
            // The first copyset item holding a copied node wins and stops the loop. Without one,
            // any other item sets the result to the first item whose value equals the select's
            // value.
            if (item instanceof CopysetItem) {
                CopysetItem csi = (CopysetItem) item;
                if (csi.getCopiedNode() != null) {
                    selectedItem = i;
                    break;
                }
            }
            else {
                selectedItem = getIndexOf(select.getValue());
            }
        }
        return selectedItem;
    }
}
