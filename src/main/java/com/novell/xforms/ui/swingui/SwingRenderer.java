/*
 * Builds a Swing view of an XForms DOM. render prepares a scrollable master panel with a CSS
 * layout manager and a focus manager, then traverseElement walks the document recursively and
 * calls addComponent once per control, label, repeat item or output value. Every widget is added
 * straight to the single draw panel; nesting exists only in the layout constraints, which carry
 * the logical parent and the repetition row. A Controller is stored on each non-repeat XForms
 * element as DOM user data under "controller". getPanel returns null until render has run.
 */
package com.novell.xforms.ui.swingui;

import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.controls.LabeledContainer;
import com.novell.xforms.controls.LabeledControl;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CSSHelper;
import com.novell.xforms.ui.Renderer;
import com.novell.xforms.ui.RendererException;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.css.CSSLayoutConstraints;
import com.novell.xforms.ui.css.CSSLayoutManager;
import com.novell.xforms.ui.rcgui.SwingFocusManager;

import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

public class SwingRenderer implements Renderer {

	public static class MasterPanel extends JPanel {
	}

	JScrollPane pane = null;

	UI ui = null;
	
	JPanel drawpanel = null;
	
	static final int CONCONVALUE = ControlFactory.CONCONVALUE;

	static final int CONCONREPEATITEM = ControlFactory.CONCONREPEATITEM;

	/**
	 * Picks the widget class from the summed type and adds it to the draw panel together with the
	 * component's CSS declarations.
	 */
	protected JComponent addComponent(UIComponent uic, int subtype, JComponent lparent, int row) {
		Map decl = uic.getCSSStyle();
		CSSHelper.getZIndex(decl);
		JComponent jc = null;
		// The component type and the subtype are summed. A repeat item is 1 + CONCONREPEATITEM,
		// an output's value 13 + CONCONVALUE, and any sum not listed throws.
		switch (uic.getComponentType() + subtype) {
			case 1:
				jc = new JPanel();
				break;
			case 2:
				jc = new JPanel();
				break;
			case 3:
				jc = new JPanel();
				break;
			case 4:
				jc = new JPanel();
				break;
			case 10:
			case 11:
				jc = new JPanel();
				break;
			case 12:
			case 18:
				jc = new JPanel();
				break;
			case 13:
				jc = new JPanel();
				break;
			case 14:
				jc = new JPanel();
				break;
			case 19:
				jc = new JLabel();
				break;
			// repeat item
			case 1 + CONCONREPEATITEM:
				jc = new JPanel();
				break;
			// output value
			case 13 + CONCONVALUE:
				jc = new JLabel();
				break;
	
			default:
				throw new XFormsRuntimeException("unknown xforms element for " + uic + " sub:" + subtype);
		}
			
		// The widget goes into drawpanel itself, never into lparent; lparent and row travel only
		// inside the constraints. Index 0 puts the newest widget first among the panel's children,
		// which Swing paints on top of the earlier ones.
		drawpanel.add(jc, new CSSLayoutConstraints(lparent, decl, row), 0);
		return jc;
	}

	/**
	 * Visits e's children in document order; index is the repetition row, forwarded unchanged only
	 * through elements outside the XForms namespace.
	 */
	protected void traverseElement(Element e, JComponent jParent, int index) {
		NodeList nl = e.getChildNodes();
		int nlength = nl.getLength();
		boolean active = false;
		for (int i = 0; i < nlength; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element ce = (Element) n;
				// Elements outside this namespace create no widget, but their children are still
				// visited with the same parent and row.
				if ("http://www.w3.org/2002/xforms".equals(ce.getNamespaceURI())) {
					UIComponent uic = ui.getComponentByDeclaration(ce);
					if (uic != null) {
						// repeat
						if (uic.getComponentType() == 1) {
							// The repeat gets a single container, and each repetition then gets
							// its own item whose row is the repetition number.
							JComponent repeatcomponent = addComponent(uic, 0, jParent, -1);
							int nreps = ((Repeat) uic).getRepetitions();
							for (int j = 0; j < nreps; j++) {
								JComponent repeatitem = addComponent(uic, CONCONREPEATITEM, repeatcomponent, j);								
								// The same element is traversed once per item, so its children are
								// rendered once per repetition; with 3 repetitions there is one
								// repeat panel, three item panels with rows 0, 1 and 2, and three
								// copies of each child.
								traverseElement(ce, repeatitem, j);
							}						
						}
						else {
							JComponent jc = addComponent(uic, 0, jParent, -1);
							Controller controller = new Controller(uic, jc);
							UserDataHelper.setObject(ce, "controller", controller);
							traverseElement(ce, jc, -1);
						}
					} else {
						// A label has no component of its own, so it is resolved through its
						// parent element e and drawn from that control's or container's label.
						if ("label".equals(ce.getLocalName())) {
							uic = ui.getComponentByDeclaration(e);
							if (uic instanceof LabeledControl) {
								addComponent(((LabeledControl) uic).getLabel(), 0, jParent, -1);
								Controller controller = (Controller) UserDataHelper.getObject(e, "controller");
								active = true;
							}
							else if (uic instanceof LabeledContainer) {
								addComponent(((LabeledContainer) uic).getLabel(), 0, jParent, -1);
							}
							
						}
					}
				} else {
					traverseElement(ce, jParent, index);
				}	
			}
		}
		// An output's value label is added after its children, and only when no label child of a
		// LabeledControl was found.
		if (!active) {
			if ("output".equals(e.getLocalName())) {
				UIComponent uic = ui.getComponentByDeclaration(e);
				addComponent(uic, CONCONVALUE, jParent, -1);
			}
		}
	}
	
	public void render(UI ui, Document document) throws RendererException {
		this.ui = ui;
		
		drawpanel = new MasterPanel();
				
		// Both scroll bars are always shown, and the layout manager listens to them so it can
		// react to scrolling.
		pane = new JScrollPane(drawpanel,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		CSSLayoutManager layout = new CSSLayoutManager(drawpanel);
		
		drawpanel.setLayout(layout);
		
		pane.getVerticalScrollBar().addAdjustmentListener(layout);
		pane.getHorizontalScrollBar().addAdjustmentListener(layout);

		pane.getVerticalScrollBar().setBlockIncrement(5);
		pane.getHorizontalScrollBar().setBlockIncrement(5);

		SwingFocusManager fm = new SwingFocusManager(drawpanel, ui);
		// This replaces the focus manager for the whole Swing application, not just this panel.
		FocusManager.setCurrentManager(fm);
		
		pane.setOpaque(false);
		
		DocumentTraversal dt = (DocumentTraversal)document;
		dt.createNodeIterator(document, NodeFilter.SHOW_ELEMENT, null, false);
		
		// The root element starts with drawpanel as parent and row -1, the value used everywhere
		// outside a repetition.
		traverseElement(document.getDocumentElement(), drawpanel, -1);
		
		// SUBSCRIBE THE LAYOUT MANAGER TO EVENTS CAUSE THE VIEWPORT CONTENTS TO CHANGE
		pane.getViewport().addChangeListener(layout);
	
		
	}

	/**
	 * @see com.novell.xforms.ui.Renderer#getPanel()
	 */
	public JComponent getPanel() {
		// Null before render has been called.
		return pane;
	}
	
}
