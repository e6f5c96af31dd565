/*
 * Builds the Swing view of an abstract UI. render creates a master panel inside a scroll pane,
 * either one set by setScrollPane or a new one with permanent scrollbars. It lays the panel out
 * with a CSSLayoutManager that also follows scrolling and viewport changes, and installs
 * SwingFocusManager globally. A MasterController receives each top-level UI component and the UI's
 * XForms events. getPanel returns the scroll pane, and delete tears down the master controller, so
 * render must run first.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.ui.Renderer;
import com.novell.xforms.ui.RendererException;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.components.BoxComponent;
import com.novell.xforms.ui.components.BoxText;
import com.novell.xforms.ui.css.CSSLayoutConstraints;
import com.novell.xforms.ui.css.CSSLayoutManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines the Swing render that handles the Abstract UI and
 * presents that in "renderer context" which is a generic name for "swing
 * component" in this case. The renderer never deals with implementation
 * details, this tasks goes to Swing Controllers.
 * 
 *  
 */
public class SwingRenderer implements Renderer
{
    protected JScrollPane pane = null;
    protected JComponent panel = null;
    protected JComponent outpanel = null;
    protected UI ui = null;
    protected Handler handler = null;
    protected CSSLayoutManager layout = null;
    public static final Color defaultBackground = new Color(250, 251, 252);
    
    /**
     * Mirrors a DOM subtree as box components. Element children become BoxComponents styled by
     * their own CSS, and text nodes become BoxText styled by the enclosing element's CSS. Other
     * node types are skipped.
     */
    protected void traverseElement(Element e, JComponent drawComponent, JComponent parentComponent) {
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
	    		Element el = (Element)n;
                    BoxComponent bx = new BoxComponent();
                    bx.setOpaque(false);
	    		Map css = ui.getCSSStyleDeclaration(el);
		       	// Each box is inserted at child index 0, ahead of those added earlier, and is
		       	// constrained relative to the parent box.
		       	drawComponent.add(bx, new CSSLayoutConstraints(parentComponent, css, -1), 0);
                    // Recursion passes the new box as parent, so nesting in the DOM becomes
                    // nesting in the layout constraints.
                    traverseElement(el, drawComponent, bx);
                    break;
                case Node.TEXT_NODE:
                    BoxText bt = new BoxText();
                    bt.setOpaque(false);
                    bt.setNode(n);
                    css = ui.getCSSStyleDeclaration(e);
                    drawComponent.add(bt, new CSSLayoutConstraints(parentComponent, css, -1), 0);
                    break;
            }
        }
    }
    
    public static class CSSUI extends BasicPanelUI {
        public static ComponentUI createUI(JComponent c) {
            return new CSSUI();
            
        }
	/**
	 * Paints the standard panel, then draws a fixed sample string in 12-point Helvetica at (5,
	 * 10).
	 */
	public void paint(Graphics g, JComponent c) {
	    super.paint(g, c);
	    Graphics2D g2 = (Graphics2D)g;
	    FontRenderContext frc = g2.getFontRenderContext();
	    Font f = new Font("Helvetica", Font.PLAIN, 12);

	    //ToDo : Implement draw and/or fill from CSS.
		
	    g2.setColor(Color.black);
	    AttributedString as = new AttributedString("her er en streng");
	    as.addAttribute(TextAttribute.FONT, f);
	    AttributedCharacterIterator iter = as.getIterator();
            TextLayout tl = new TextLayout(iter, frc);
	    tl.draw(g2, 5, 10);
	}
	public void update(Graphics g, JComponent c) {
	    super.update(g, c);
	}
    }
    
    public static class MasterPanel extends JPanel {
    }

	public void setScrollPane(JScrollPane pane) {
		this.pane = pane;
	}
    
    public void render(UI ui, Document rcdoc) throws RendererException
    {        
        this.ui = ui;   
        panel = new MasterPanel();
        // A pane supplied by setScrollPane is reused, with the new panel as its view.
        if (pane == null) pane = new JScrollPane(panel,
        		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        else pane.setViewportView(panel);
	// The layout manager also listens to both scrollbars so it can react to scrolling.
	layout = new CSSLayoutManager(panel);
	pane.getVerticalScrollBar().addAdjustmentListener(layout);
	pane.getHorizontalScrollBar().addAdjustmentListener(layout);

        pane.getVerticalScrollBar().setBlockIncrement(5);
        pane.getHorizontalScrollBar().setBlockIncrement(5);

	pane.setOpaque(false);
	panel.setLayout(layout);
	SwingFocusManager fm = new SwingFocusManager(panel, ui);
	// This replaces the current focus manager for the whole application, not just this panel.
	FocusManager.setCurrentManager(fm);

        // A new master controller is created on every render; delete acts only on the latest one.
        masterController = new MasterController(this.panel, ui);
        Iterator i = ui.getTopLevelComponentsIterator();
	while (i.hasNext()) {
            UIComponent uic = (UIComponent)i.next();
            masterController.addChild(uic, -1);
        }
        ui.addXFormsEventListener(masterController);
	// Viewport changes, such as resizing, are also routed to the layout.
	pane.getViewport().addChangeListener(layout);
    }
    
    public void delete() {
        masterController.delete();
    }
    
    public JComponent getPanel() {
        // Returns the scroll pane, not the inner panel, so callers embed the scrolling view.
        return this.pane;
    }
    public ContainerController masterController = null;
}
