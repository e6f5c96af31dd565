/*
 * Lays out Swing components in a CSS-like box model inside a scrolling viewport. Components are
 * registered with constraints that name a logical parent, and these form a tree held as sorted
 * child lists. On each layoutContainer call, format rebuilds a tree of CSSBox objects from the
 * viewport down, choosing block stacking or inline line wrapping for each group of children. The
 * border rectangle of each box is then copied into component bounds, and padding and border
 * decorations are installed. Boxes with position 3 are also kept on viewportBox, so scroll events
 * can move them through layoutFixed without a full relayout.
 */
package com.novell.xforms.ui.css;

import com.novell.xforms.css.CSSHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CSSLayoutManager implements LayoutManager2, AdjustmentListener, ChangeListener {

    /**
     * Minimum content widths keyed by exact class; calculate looks up content.getClass(), so a
     * subclass of a listed type gets no minimum.
     */
    protected static Map minWidths = new HashMap();

    static Class textAreaClass;

    static Class comboBoxClass;

    static Class listClass;

    static Class scrollListClass;

    static Class passwordFieldClass;

    static Class formattedTextFieldClass;

    static Class textFieldClass;

    // minimum widths for components that have no child components
    static {
        // Each class field starts null, so each name is loaded once here; if a class cannot be
        // found, loadClass throws NoClassDefFoundError and this class fails to initialize.
        minWidths.put(textAreaClass == null ? (textAreaClass = loadClass("javax.swing.JTextArea")) : textAreaClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(comboBoxClass == null ? (comboBoxClass = loadClass("javax.swing.JComboBox")) : comboBoxClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(listClass == null ? (listClass = loadClass("javax.swing.JList")) : listClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(scrollListClass == null ? (scrollListClass = loadClass("com.novell.xforms.ui.rcgui.JScrollList")) : scrollListClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(passwordFieldClass == null ? (passwordFieldClass = loadClass("javax.swing.JPasswordField")) : passwordFieldClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(formattedTextFieldClass == null ? (formattedTextFieldClass = loadClass("javax.swing.JFormattedTextField")) : formattedTextFieldClass, new Integer(160)); //$NON-NLS-1$
        minWidths.put(textFieldClass == null ? (textFieldClass = loadClass("javax.swing.JTextField")) : textFieldClass, new Integer(160)); //$NON-NLS-1$
    }

    private static final String DEFAULT_PRIORITY = "1"; //$NON-NLS-1$

    /**
     * Returned by getStyleDeclaration when a component has no constraints or no declaration, so
     * callers always get a non-null map.
     */
    private static final Map defaultStyle = Collections.EMPTY_MAP;

    /**
     * Create a new CSSLayoutManager for a particuler Container
     */
    public CSSLayoutManager(JComponent viewport) {
        // firstLayout starts true, so the first layoutContainer call runs twice, and scroll and
        // resize events are ignored until those passes finish.
        firstLayout = true;
        components = new HashMap();
        boxmap = new HashMap();
        comps = new LinkedList();
        parentchildMap = new HashMap();
        this.viewport = viewport;
        // The root box covers the viewport component; calculateBoxes replaces it on each layout.
        masterBox = new CSSBox(viewport);
        masterBox.left = 0;
        masterBox.top = 0;
        // The viewport's parent must be a JComponent here, and recalcViewport later casts it to
        // JViewport; this box tracks the visible rectangle.
        viewportBox = new CSSBox((JComponent) viewport.getParent());
        viewportBox.left = 0;
        viewportBox.top = 0;
        layoutcount = 0;
    }

    /**
     * Not used in this implemenation
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Only components added with CSSLayoutConstraints are recorded; any other constraint object is
     * ignored. A non-null parent in the constraints links the component into that parent's child
     * list, which is re-sorted with ConstraintComparator on every add so formatting visits
     * children in constraint order.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints instanceof CSSLayoutConstraints) {
            components.put(comp, constraints);
            comps.add(comp);
            if (((CSSLayoutConstraints) constraints).getParent() != null) {
                List l = (List) parentchildMap.get(((CSSLayoutConstraints) constraints).getParent());
                if (l == null) {
                    l = new ArrayList();
                    parentchildMap.put(((CSSLayoutConstraints) constraints).getParent(), l);
                }
                l.add(comp);
                Collections.sort(l, new ConstraintComparator());
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.0F;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.0F;
    }

    public void invalidateLayout(Container target) {
    }

    protected Map getStyleDeclaration(Component c) {
        CSSLayoutConstraints constraints = getConstraints(c);
        Map decl = null;
        if (constraints != null) {
            decl = constraints.getStyleDeclaration();
        }
        if (decl == null)
            decl = defaultStyle;
        return decl;
    }

    // This method checks if it is necessary to layout the component.
    // The component will not be visible depending on the bindable properties
    // triggering non-visibility and the display tag.
    public boolean needLayout(Component c) {
        // Components without constraints always need layout. A component with constraints takes
        // space only when CSSHelper.getParentVisisble is true for its declaration and getDisplay
        // is not 0; unlike isVisible, getVisibility is not checked, so a component can be laid out
        // yet shown hidden.
        CSSLayoutConstraints constraints = (CSSLayoutConstraints) components.get(c);
        if (constraints != null) {
            Map decl = constraints.getStyleDeclaration();

            return (CSSHelper.getParentVisisble(decl) && CSSHelper.getDisplay(decl) != 0);
        }
        return true;
    }

    public boolean isVisible(Component content) {
        CSSLayoutConstraints constraints = (CSSLayoutConstraints) components.get(content);
        if (constraints != null) {
            Map decl = constraints.getStyleDeclaration();
            return (CSSHelper.getParentVisisble(decl) && CSSHelper.getDisplay(decl) != 0 && CSSHelper
                    .getVisibility(decl));
        }
        return true;
    }

    protected void format(CSSBox box, JComponent parent) {
        // Children come from parentchildMap, which only holds components added with constraints,
        // so getConstraints below returns a non-null value.
        Component[] cs = getChildComponents(parent);

        int formattingContext = INLINE_FORMATTING_CONTEXT;
        boolean least1Visible = false;

        if (cs.length > 0) {
            for (int i = 0; i < cs.length; i++) {
                Component m = cs[i];
                Map style = getConstraints(m).getStyleDeclaration();
                if (needLayout(m)) {
                    // A single laid-out child with display 2 switches the whole group to block
                    // formatting; otherwise every child is placed inline on wrapping lines.
                    if (CSSHelper.getDisplay(style) == 2)
                        formattingContext = BLOCK_FORMATTING_CONTEXT;
                    least1Visible = true;
                }
            }
            if (least1Visible) { // if all the children are not visiable don't
                                    // format them.
                if (formattingContext == BLOCK_FORMATTING_CONTEXT) {
                    formatBlock(box, cs);
                } else {
                    formatInline(box, cs);
                }
            }
            // Once its children are placed, a box with position 3 pushes the current scroll offset
            // down to itself and every descendant.
            if (box.position == 3) {
                box.calcForViewPort();
            }
        }
    }

    /**
     * Line boxes have no component, so they are not entered in boxmap and layoutBox sets no bounds
     * for them. addBox must come first because calculate reads parentBox. The width calculate
     * derives is then replaced by the parent's full width, and the line inherits the parent's
     * textAlign for align.
     */
    protected CSSBox createLineBox(CSSBox box, int YOffset) {
        CSSBox linebox = new CSSBox(null);
        box.addBox(linebox);
        linebox.calculate(0, YOffset);
        linebox.width = box.width; // line boxes don't have widths from the
                                    // content
        linebox.left = box.getContentLeft();
        linebox.top = box.getContentTop() + YOffset;

        linebox.textAlign = box.textAlign;
        return linebox;
    }

    /**
     * The box is attached before calculate because calculate reads parentBox for percentage bases
     * and fill width. left and top are set first so that, for position 2 or 3, calculate can
     * overwrite them with the declared edges, using YOffset plus the content top as the default
     * top.
     */
    protected CSSBox createBlockBox(CSSBox box, int YOffset, JComponent c) {
        CSSBox blockbox = new CSSBox(c);
        box.addBox(blockbox);
        blockbox.left = box.getContentLeft();
        blockbox.top = YOffset + box.getContentTop();
        blockbox.calculate(0, YOffset + box.getContentTop());
        return blockbox;
    }

    protected boolean isPositioned(CSSBox box) {
        return (box.position != 0);
    }

    /**
     * Walks up parentBox links to the nearest box with a non-zero position, stopping at masterBox
     * if none is found; position-2 boxes are offset from the result.
     */
    protected CSSBox findBasebox(CSSBox box) {
        CSSBox basebox = box;
        for (; !isPositioned(basebox); basebox = basebox.parentBox) {
            if (basebox == masterBox) {
                break;
            }
        }
        return basebox;
    }

    /**
     * Stacks displayed children vertically: y advances by each flowed child's full box height,
     * while unflowed children take no space in the flow.
     */
    protected void formatBlock(CSSBox box, Component[] children) {
        int y = 0;
        for (int i = 0; i < children.length; i++) {
            JComponent m = (JComponent) children[i];
            if (needLayout(m)) {
                CSSBox cbox = createBlockBox(box, y, m);
                if (cbox.flowed) {
                    int l = 0;
                    // Example: with textAlign 0, a box width of 500 and a child box width of 200,
                    // l = 150 centres the child; textAlign 4 gives l = 300, flush right.
                    if (box.textAlign == 0) {
                        l = (box.width - cbox.getBoxWidth()) / 2;
                    } else if (box.textAlign == 4) {
                        l = box.width - cbox.getBoxWidth();
                    }
                    cbox.left = cbox.left + l + cbox.dx;
                    cbox.top += cbox.dy;

                    format(cbox, m);

                    // we are a block elements
                    y += cbox.getBoxHeight();
                } else {
                    // Position-2 boxes are shifted by the base box's corner. The other unflowed
                    // case goes onto viewportBox's list for layoutFixed; addBox there makes
                    // viewportBox its parentBox while it stays in this box's list.
                    if (cbox.position == 2) {
                        CSSBox basebox = findBasebox(box);
                        cbox.left = cbox.left + basebox.left;
                        cbox.top = cbox.top + basebox.top;
                    } else {
                        viewportBox.addBox(cbox);
                    }
                    format(cbox, m);
                }
            }
        }
        if (box.height == NORMALHEIGHT) { // Only set children if height is not
                                            // specified.
            // we are done set the box height
            box.height = y;
            // Percentage heights of children can only be resolved now that this box's height is
            // known.
            box.setChildHeights();
        }
    }

    /**
     * Places children left to right on line boxes stacked by h. A child wraps only when the line
     * already holds something (x != 0), so a child wider than the line stays alone on its line.
     */
    protected void formatInline(CSSBox box, Component[] children) {
        CSSBox linebox = createLineBox(box, 0);
        int h = 0;
        int x = 0;
        for (int i = 0; i < children.length; i++) {
            JComponent m = (JComponent) children[i];
            if (needLayout(m)) {
                CSSBox cbox = new CSSBox(m);
                linebox.addBox(cbox);
                cbox.calculate(x, h);
                if (cbox.flowed) {
                    // Example: line width 300, x 200 and a child box width of 150 give 350 > 300,
                    // so h grows by the current line's height, that line is aligned, and the child
                    // moves to a new line at x 0.
                    if ((x != 0) && ((x + cbox.getBoxWidth()) > linebox.width)) {
                        x = 0;
                        h = h + linebox.getBoxHeight();
                        linebox.removeBox(cbox);
                        linebox.align();

                        linebox = createLineBox(box, h);
                        // calculate is rerun after the move so the box is computed against its new
                        // line box.
                        linebox.addBox(cbox);
                        cbox.calculate(x, h);
                    }
                    cbox.left = linebox.getContentLeft() + x + cbox.dx;
                    cbox.top = linebox.getContentTop() + cbox.dy;

                    format(cbox, m);

                    // The line's height grows to match its tallest child.
                    linebox.setMaxHeight(cbox.getBoxHeight());

                    x += cbox.getBoxWidth();
                } else {
                    if (cbox.position == 2) {
                        CSSBox basebox = findBasebox(box);
                        cbox.left = cbox.left + basebox.left;
                        cbox.top = cbox.top + basebox.top;
                    } else {
                        viewportBox.addBox(cbox);
                    }
                    format(cbox, m);
                }
            }
        }
        // A line that received no flowed child still has the unset height marker; raising it to 0
        // keeps that marker out of h.
        linebox.setMaxHeight(0);
        h = h + linebox.getBoxHeight();
        linebox.align();
        if (box.height == NORMALHEIGHT) { // Only set children if height is not
                                            // specified.
            // we are don calulate height
            box.height = h;
            box.setChildHeights();
        }
    }

    /**
     * The viewport's parent must be a JViewport. Its size and view position become viewportBox's
     * rectangle, which fixed boxes are offset by and children of the root use as their percentage
     * base.
     */
    protected void recalcViewport() {

        viewportBox.width = viewport.getParent().getWidth();
        viewportBox.height = viewport.getParent().getHeight();

        viewportBox.left = (int) ((JViewport) viewport.getParent()).getViewPosition().getX();
        viewportBox.top = (int) ((JViewport) viewport.getParent()).getViewPosition().getY();
    }

    /**
     * Rebuilds the whole box tree: boxmap is cleared and refilled as boxes are constructed, and
     * the fixed-box list is reset. The new root takes the viewport's width, with its height left
     * unset for format to fill.
     */
    protected void calculateBoxes() {
        boxmap.clear();
        viewportBox.boxes = null;
        masterBox = new CSSBox(viewport);

        recalcViewport();

        masterBox.width = viewportBox.width;
        masterBox.height = NORMALHEIGHT;
        masterBox.left = 0;
        masterBox.top = 0;

        format(masterBox, viewport);
    }

    /**
     * Lists in parentchildMap are ArrayLists built by addLayoutComponent. The returned array is a
     * fresh copy in sorted order, and a component with no registered children gets the shared
     * empty array.
     */
    public Component[] getChildComponents(Container target) {

        ArrayList al = (ArrayList) parentchildMap.get(target);
        if (al == null)
            return emptycs;
        return (Component[]) al.toArray(new Component[al.size()]);
    }

    /**
     * Recursively applies border rectangles to components; the coordinates already include vpx and
     * vpy, and line boxes with no content are only descended through.
     */
    protected void layoutBox(CSSBox box) {
        if (box.content != null) {
            box.content.setBounds(box.getBorderLeft(), box.getBorderTop(), box.getBorderWidth(), box.getBorderHeight());
        }
        if (box.boxes != null) {
            for (int i = 0; i < box.boxes.size(); i++) {
                layoutBox((CSSBox) box.boxes.get(i));
            }
        }
    }

    /**
     * Scroll-time update: only boxes in viewportBox's list and their descendants are moved, by
     * refreshing the view position and rerunning calcForViewPort, without rebuilding the tree.
     */
    public void layoutFixed() {
        List l = viewportBox.boxes;
        if (l != null) {
            recalcViewport();
            for (int i = 0; i < l.size(); i++) {
                CSSBox box = (CSSBox) l.get(i);
                box.calcForViewPort(); // find new left & top
                layoutBox(box); // layout the box
            }
        }
    }

    /**
     * True until layoutContainer has completed two passes; while true, masterBox is not widened by
     * components and listener events are ignored.
     */
    protected boolean firstLayout = false;

    protected CSSBox viewportBox = null;

    protected List comps = null;

    /**
     * Counts completed layoutContainer calls; only its comparison with 2 is used.
     */
    protected int layoutcount = 0;

    /**
     * Lay out the container using the constraints that were set for each
     * Component that has been added to it.
     */
    public void layoutContainer(Container target) {
        // Boxes are rebuilt from scratch under the tree lock, then each of the target's components
        // is matched to its box through boxmap.
        synchronized (target.getTreeLock()) {
            calculateBoxes();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (needLayout(c)) {
                    CSSBox box = (CSSBox) boxmap.get(c);
                    if (box != null) {
                        if (box.isVisible()) {
                            c.setBounds(box.getBorderLeft(), box.getBorderTop(), box.getBorderWidth(), box
                                    .getBorderHeight());

                            // The root grows to the lowest component edge, so preferredLayoutSize
                            // reports enough height to scroll down to it.
                            if (box.getBorderTop() + box.getBorderHeight() > masterBox.height) {
                                masterBox.height = box.getBorderTop() + box.getBorderHeight();
                            }

                            if (!firstLayout) { // we are not getting a size the
                                                // first time
                                if (box.getBorderLeft() + box.getBorderWidth() > masterBox.width) {
                                    masterBox.width = box.getBorderLeft() + box.getBorderWidth();
                                }
                            }

                            // Padding is applied as an empty border inside the component, so
                            // box.width and box.height stay the content size.
                            Border paddingBorder = BorderFactory.createEmptyBorder(box.padding.top, box.padding.left,
                                    box.padding.bottom, box.padding.right);

                            // Style 4, and any unlisted style above 1, draws a line border in
                            // borderColor and borderWidth; styles 6 to 9 use etched or bevel
                            // borders whose thickness comes from Swing rather than borderWidth.
                            // The padding border is nested inside the outer border.
                            if (box.borderStyle > 1) {
                                Border b = null;
                                switch (box.borderStyle) {
                                    case 4:
                                        b = BorderFactory.createLineBorder(box.borderColor, box.borderWidth);
                                        break;
                                    case 6:
                                        b = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
                                        break;
                                    case 7:
                                        b = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
                                        break;
                                    case 8:
                                        b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
                                        break;
                                    case 9:
                                        b = BorderFactory.createBevelBorder(BevelBorder.RAISED);
                                        break;
                                    default:
                                        b = BorderFactory.createLineBorder(box.borderColor, box.borderWidth);
                                        break;
                                }

                                ((JComponent) c).setBorder(BorderFactory.createCompoundBorder(b, paddingBorder));
                            } else {
                                // set the padding border
                                ((JComponent) c).setBorder(paddingBorder);
                            }
                        }
                    } else if (components.containsKey(c)) {
                        // format gives no box to what lies inside a box that is not displayed.
                        c.setVisible(false);
                    }
                } else {
                    // needLayout has just failed, so for a component with constraints isVisible is
                    // false too, and the component is hidden.
                    c.setVisible(isVisible(c));
                }
            }
        }
        // The first call recurses once: at layoutcount 1, firstLayout stays true and layout
        // reruns. After the second call layoutcount is 2 and firstLayout turns false, so later
        // calls widen masterBox and the listeners start reacting.
        target.repaint();
        layoutcount++;
        firstLayout = layoutcount < 2 ? true : false;
        if (firstLayout) {
            layoutContainer(target);
        }
    }

    public Dimension maximumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Always 0 by 0, so only the preferred size reflects content.
     */
    public Dimension minimumLayoutSize(Container target) {

        Dimension dim;

        synchronized (target.getTreeLock()) {
            dim = new Dimension(0, 0);
        }
        return dim;
    }

    /**
     * Reports the root box size; masterBox never gets margin, padding or border, so this equals
     * its width and height from the last layout.
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension dim;
        synchronized (target.getTreeLock()) {
            dim = new Dimension(masterBox.getBoxWidth(), masterBox.getBoxHeight());
        }
        return dim;
    }

    /**
     * Unlinks the component from its parent's list and drops its own child list, so its former
     * children are no longer reached by format, although their constraints stay in components.
     */
    public void removeLayoutComponent(Component comp) {
        CSSLayoutConstraints constraints = getConstraints(comp);
        Component p = constraints != null ? constraints.getParent() : null;
        // l is null when the parent was removed first, because its child list is dropped then.
        if (p != null) {
            List l = (List) parentchildMap.get(p);
            if (l != null)
                l.remove(comp);
        }
        parentchildMap.remove(comp);
        components.remove(comp);
        boxmap.remove(comp);
        comps.remove(comp);
    }

    public CSSLayoutConstraints getConstraints(Component c) {
        return (CSSLayoutConstraints) components.get(c);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError so it can leave the static initializer,
     * which cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sorter for components
     */

    public class ConstraintComparator implements Comparator {
        /**
         * Both components must have constraints, since compareTo is called on the first one's
         * constraints; the ordering is whatever CSSLayoutConstraints.compareTo defines.
         */
        public int compare(Object o1, Object o2) {
            CSSLayoutConstraints clc1 = (CSSLayoutConstraints) components.get(o1);
            CSSLayoutConstraints clc2 = (CSSLayoutConstraints) components.get(o2);
            return clc1.compareTo(clc2);
        }
    }

    /**
     * Box Layout Class CSS Class
     */

    public class CSSBox {

        /**
         * Edges start at NORMALHEIGHT, the unset marker. calculate and the formatting methods fill
         * in left and top, while bottom and right are only set for position 2 or 3.
         */
        public int top = NORMALHEIGHT;

        public int bottom = NORMALHEIGHT;

        public int left = NORMALHEIGHT;

        public int right = NORMALHEIGHT;

        /*
         * Returns the left hand placement of the Content Area
         */
        public int getContentLeft() {
            // Content coordinates add the scroll offset, margin, border and padding to the box's
            // left and top. Example: left 20, margin 10, border 2, padding 5 and vpx 0 give a
            // content left of 37.
            return vpx + left + margin.left + borderWidth + padding.left;
        }

        public int getContentTop() {
            return vpy + top + margin.top + borderWidth + padding.top;
        }

        /**
         * Unlike the left and top getters, these work inward from bottom and right and do not add
         * vpy or vpx.
         */
        public int getContentBottom() {
            return (bottom - margin.bottom - padding.bottom - borderWidth);
        }

        public int getContentRight() {
            return (right - margin.right - padding.right - borderWidth);
        }

        public int getBorderLeft() {
            return vpx + left + margin.left;
        }

        public int getBorderTop() {
            return vpy + top + margin.top;
        }

        /**
         * The border rectangle is the content plus padding and both border sides, and it is what
         * setBounds receives; the box size also adds margins. Example: width 100, padding 5 each
         * side, border 2 and margin 10 each side give a border width of 114 and a box width of
         * 134.
         */
        public int getBorderHeight() {
            return height + padding.top + padding.bottom + 2 * borderWidth;
        }

        public int getBorderWidth() {
            return width + padding.left + padding.right + 2 * borderWidth;
        }

        public int getBoxWidth() {
            return width + margin.left + margin.right + padding.left + padding.right + 2 * borderWidth;
        }

        public int getBoxHeight() {
            return height + margin.top + margin.bottom + padding.top + padding.bottom + 2 * borderWidth;
        }

        /**
         * Only position-3 boxes follow the viewport: the current view position becomes the offset
         * of the box and all of its descendants.
         */
        public void calcForViewPort() {
            if (position == 3) {
                int pdy, pdx;

                pdy = viewportBox.top;
                pdx = viewportBox.left;

                parentChange(pdx, pdy);
            }
        }

        protected void parentChange(int pdx, int pdy) {

            vpx = pdx;
            vpy = pdy;

            if (boxes != null)
                for (int i = 0; i < boxes.size(); i++) {
                    ((CSSBox) boxes.get(i)).parentChange(pdx, pdy);
                }
        }

        /**
         * Scroll offsets added by the left and top getters; calculate resets them to 0 and
         * parentChange sets them.
         */
        public int vpx = 0;

        public int vpy = 0;

        /**
         * Content size, excluding padding, border and margin.
         */
        public int width = NORMALHEIGHT;

        public int height = NORMALHEIGHT;

        public int dx = 0; // the amount it was moved in the x direction when
                            // placed

        public int dy = 0; // the amount it was moved in the y direction when
                            // placed

        public int position = 0;

        public Insets padding = new Insets(0, 0, 0, 0);

        public Insets margin = new Insets(0, 0, 0, 0);

        /**
         * False for position 2 and 3; unflowed boxes take no room in block or line flow and are
         * placed from their declared edges.
         */
        public boolean flowed = true;

        /**
         * Set by addBox; a box added to viewportBox gets viewportBox here even while it stays
         * listed under its formatting parent.
         */
        public CSSBox parentBox = null;

        public boolean heightIsPercentage = false;

        /**
         * textAlign 0 splits the spare width evenly and 4 pushes content fully right; the default
         * 2 and any other value leave content at the left.
         */
        public int textAlign = 2;

        public int borderStyle = 0;

        public int borderWidth = 0;

        public Color borderColor = Color.black;

        public boolean visible = true;

        public void setDimension(Dimension d) {
            width = d.width;
            height = d.height;
        }

        /**
         * Only raises height, so a line box ends up as tall as its tallest child.
         */
        public void setMaxHeight(int h) {
            if (h > height)
                height = h;
        }

        public static final int NOVALUE = 65535;

        public int boxtype = INLINE;

        public JComponent content = null;

        /**
         * Creating a box with content registers it in boxmap, which is how layoutContainer later
         * finds the box for a component; a newer box for the same component replaces it.
         */
        public CSSBox(JComponent content) {
            this.content = content;
            if (content != null)
                boxmap.put(content, this);

        }

        /**
         * A leaf component, one with no registered children, is sized from its own preferred size.
         */
        protected boolean isInsintric(JComponent component) {
            return getChildComponents(component).length == 0;
        }

        /**
         * Reads the component's style into this box. x and y are only used as the default left and
         * top of a position 2 or 3 box whose edge pair is wholly undeclared. A box without content
         * just fills its parent's width.
         */
        public void calculate(int x, int y) {
            if (content != null) {
                vpx = 0;
                vpy = 0;
                CSSLayoutConstraints constraints = (CSSLayoutConstraints) components.get(content);
                if (constraints != null) {
                    Map decl = constraints.getStyleDeclaration();

                    // The component's visibility is set here as a side effect of computing its
                    // box.
                    content.setVisible(isVisible());

                    padding = CSSHelper.getPadding(decl);
                    margin = CSSHelper.getMargin(decl);

                    borderStyle = CSSHelper.getBorderStyle(decl);
                    borderWidth = CSSHelper.getBorderWidth(decl);
                    // No border? then width should be 0
                    if (borderStyle == 0)
                        borderWidth = 0;
                    Color color = CSSHelper.getBorderColor(decl);
                    if (color != null)
                        borderColor = color;

                    int parentWidth = 0;
                    int parentHeight = 0;
                    // Children of the root use the viewport rectangle as the base for relative
                    // sizes. Other boxes use their parent box, whose height may still be the unset
                    // marker when it depends on content.
                    if (parentBox == masterBox) {
                        parentWidth = viewportBox.width;
                        parentHeight = viewportBox.height;
                    } else {
                        parentWidth = parentBox.width;
                        parentHeight = parentBox.height;
                    }
                    width = CSSHelper.getWidth(decl, parentWidth);
                    height = CSSHelper.getHeight(decl, parentHeight);

                    textAlign = CSSHelper.getTextAlign(decl);
                    position = CSSHelper.getPosition(decl);
                    // Case 1 keeps the box in the flow and records a left and top shift, which the
                    // formatting methods apply; missing values count as 0.
                    switch (position) {
                        case 1:
                            dx = CSSHelper.getLeft(decl);
                            if (dx == NORMALHEIGHT)
                                dx = 0;
                            dy = CSSHelper.getTop(decl);
                            if (dy == NORMALHEIGHT)
                                dy = 0;
                            break;
                        // Cases 2 and 3 leave the flow. A declared pair of opposite edges fixes
                        // the size: left 10 and right 110 give width 100. A pair with neither edge
                        // declared falls back to the caller's x or y.
                        case 2:
                        case 3:
                            flowed = false;
                            left = CSSHelper.getLeft(decl);
                            top = CSSHelper.getTop(decl);
                            bottom = CSSHelper.getBottom(decl);
                            right = CSSHelper.getRight(decl);

                            if (left != NORMALHEIGHT && right != NORMALHEIGHT)
                                width = right - left;
                            if (top != NORMALHEIGHT && bottom != NORMALHEIGHT)
                                height = bottom - top;

                            if (left == NORMALHEIGHT && right == NORMALHEIGHT) {
                                left = x;
                            }

                            if (top == NORMALHEIGHT && bottom == NORMALHEIGHT) {
                                top = y;
                            }

                            // With only left known, right is derived from the full box width.
                            if (left != NORMALHEIGHT && right == NORMALHEIGHT) {
                                right = left + getBoxWidth();
                            } else
                                break;

                    }
                }
                // With width unset, a leaf takes its preferred width minus its insets, because
                // insets include the padding and border set by the previous layout. The result is
                // raised to the class minimum: a JTextField preferring 60 with insets of 2 and 2
                // gives 56, then 160. A box with children fills its parent's width minus its own
                // padding, border and margin: a parent width of 500 with padding 5 each side and
                // border 1 gives 488.
                if (width == NORMALHEIGHT) {
                    if (isInsintric(content)) {
                        Class clazz = content.getClass();
                        Integer i = (Integer) minWidths.get(clazz);
                        int bw = content.getInsets().left + content.getInsets().right;
                        width = (int) content.getPreferredSize().getWidth() - bw;
                        if (i != null) { // don't set the width to the default
                                            // width if it is less
                            if (i.intValue() > width) {
                                width = i.intValue();
                            }
                        }
                    } else {
                        width = parentBox.width - padding.left - padding.right - 2 * borderWidth - margin.left
                                - margin.right;
                    }
                }
                // Only leaves take a preferred height; boxes with children keep the unset marker
                // until formatBlock or formatInline set it from their content.
                if ((height == NORMALHEIGHT) && isInsintric(content)) {
                    int bh = content.getInsets().top + content.getInsets().bottom;
                    height = (int) content.getPreferredSize().getHeight() - bh;
                }
            } else {
                width = parentBox.width - padding.left - padding.right - 2 * borderWidth - margin.left - margin.right;
            }
        }

        // Children of this box
        public List boxes = null;

        /**
         * Shifts this box and its whole subtree, because child coordinates are absolute rather
         * than relative to the parent.
         */
        public void addLeft(int l) {
            left += l;
            if (boxes != null)
                for (int i = 0; i < boxes.size(); i++)
                    ((CSSBox) boxes.get(i)).addLeft(l);
        }

        public boolean isVisible() {
            CSSLayoutConstraints constraints = (CSSLayoutConstraints) components.get(content);
            if (constraints != null) {
                Map decl = constraints.getStyleDeclaration();
                return (CSSHelper.getParentVisisble(decl) && CSSHelper.getDisplay(decl) != 0 && CSSHelper
                        .getVisibility(decl));
            }
            return true;
        }

        /**
         * Recomputes percentage heights of direct children against this box's final height,
         * recursing down through calcHeight.
         */
        public void setChildHeights() {
            for (int i = 0; i < boxes.size(); i++) {
                CSSBox box = ((CSSBox) boxes.get(i));
                if (box.heightIsPercentage)
                    box.calcHeight(height);
            }
        }

        public void calcHeight(int parentHeight) {
            CSSLayoutConstraints constraints = (CSSLayoutConstraints) components.get(content);
            if (constraints != null) {
                Map decl = constraints.getStyleDeclaration();
                height = CSSHelper.getHeight(decl, parentHeight);
                setChildHeights();
            }
        }

        public void addBox(CSSBox box) {
            if (boxes == null)
                boxes = new ArrayList();
            boxes.add(box);
            box.parentBox = this;
        }

        /**
         * Used when an inline child is moved to a new line; the parent link is cleared here, and
         * addBox on the new line sets it again.
         */
        public void removeBox(CSSBox box) {
            box.parentBox = null;
            boxes.remove(box);
        }

        /**
         * Distributes a line's spare width by textAlign over its flowed boxes only. Example: a
         * width of 400 with flowed boxes totalling 250 and textAlign 0 gives l = 75.
         */
        public void align() {

            int w = 0;
            for (int i = 0; i < boxes.size(); i++) {
                CSSBox cbox = (CSSBox) boxes.get(i);
                if (cbox.flowed)
                    w += cbox.getBoxWidth();
            }

            int l = 0;
            if (textAlign == 0) {
                l = (width - w) / 2;
            } else if (textAlign == 4) {
                l = width - w;
            }
            for (int i = 0; i < boxes.size(); i++) {
                CSSBox cbox = (CSSBox) boxes.get(i);
                if (cbox.flowed) {
                    cbox.addLeft(l);
                }
            }

        }

    }

    /**
     * Scroll events only reposition boxes that follow the viewport, and only after the first two
     * layout passes.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (!firstLayout)
            layoutFixed();
    }

    /**
     * A full layout runs only when the viewport's parent size differs from the last recorded
     * rectangle; a change in view position alone does nothing here.
     */
    public void stateChanged(ChangeEvent changeEvent) {
        if (!firstLayout)
            if ((viewportBox.width != viewport.getParent().getWidth())
                    || (viewportBox.height != viewport.getParent().getHeight())) {
                layoutContainer(viewport);
            }
    }

    protected JComponent viewport = null;

    protected CSSBox masterBox = null;

    protected int maxy = 0;

    /**
     * Maps each component to its constraints; a component is present here only if it was added
     * with CSSLayoutConstraints.
     */
    protected Map components = null;

    /**
     * Maps each component to its box from the latest calculateBoxes.
     */
    protected Map boxmap;

    /**
     * Maps each parent component to its children, kept sorted by ConstraintComparator.
     */
    protected Map parentchildMap;

    public static int INLINE = 0;

    public static int BLOCK = 1;

    public static int LINE = 2;

    public static int INLINE_FORMATTING_CONTEXT = 0;

    public static int BLOCK_FORMATTING_CONTEXT = 1;

    // marker for a value that has not been set
    private static final int NORMALHEIGHT = -999999;

    protected static Component[] emptycs = new Component[0];

}
