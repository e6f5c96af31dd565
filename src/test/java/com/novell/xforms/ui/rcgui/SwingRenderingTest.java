/*
 * Renders a sample form from the test resources into a Swing frame and drives the widgets that
 * result. The tests check labels, values, write-back to the instance, actions, state styling,
 * focus moves and alert lists. Each test starts from a fresh processor and frame built by render,
 * and close disposes every window afterwards, so a dialog left by one test cannot be found by the
 * next. Widgets are located by walking the component tree with all and find, and values are read
 * straight from the first model's instance with XPath. Widget changes run on the event thread and
 * are followed by idle, so queued updates settle before the assertions.
 */
package com.novell.xforms.ui.rcgui;

import static org.junit.Assert.*;

import com.novell.xforms.bean.XFormsBean;
import com.novell.xforms.controls.Control;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class SwingRenderingTest {

    /**
     * The path is relative, so the tests expect to run from the project root.
     */
    static final String FORM = "src/test/resources/forms/render.xml";

    XFormsProcessor processor;
    UI ui;
    JFrame frame;

    @Before
    public void render() throws Exception {
        processor = new XFormsProcessor();
        processor.process(FORM);
        ui = processor.getUI();
        // Rendering and showing happen on the event thread. Checked exceptions are wrapped because
        // the Runnable cannot throw them, and invokeAndWait hands them back to the test thread
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                SwingRenderer renderer = new SwingRenderer();
                renderer.render(ui, processor.getDocument());
                frame = new JFrame("render");
                frame.getContentPane().add(renderer.getPanel());
                frame.setSize(800, 900);
                frame.setVisible(true);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Lets events posted while the frame was being shown run before any test looks at the
        // widgets.
        idle();
    }

    @After
    public void close() throws Exception {
        // Disposes every window in the JVM, not only frame, so message and alert windows opened by
        // triggers are closed too.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /**
     * Two round trips: the first drains events already queued, and the second drains any events
     * those handlers posted in turn.
     */
    static void idle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Walks depth-first in pre-order, adding each child before its own children, so find returns
     * the first match in that order. It appends to the given list and returns it, so callers can
     * pass a new list inline.
     */
    static List<Component> all(Container c, List<Component> into) {
        for (Component k : c.getComponents()) {
            into.add(k);
            if (k instanceof Container)
                all((Container) k, into);
        }
        return into;
    }

    <T> T find(Container root, Class<T> type, Predicate<T> test) {
        // Returns the first component in tree order that has the type and passes the test, or
        // null. Hidden components count unless the predicate checks for them.
        for (Component c : all(root, new ArrayList<>()))
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
        return null;
    }

    <T> T find(Class<T> type, Predicate<T> test) {
        // Searches only the main frame, and fails the test with the type's simple name as the
        // message when nothing matches.
        T found = find(frame, type, test);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    JTextComponent text(String value) {
        // Only showing fields match, so a field hidden by relevance or by an inactive case is
        // skipped.
        return find(JTextComponent.class, t -> t.isShowing() && value.equals(t.getText()));
    }

    JLabel label(String text) {
        return find(JLabel.class, l -> l.isShowing() && text.equals(l.getText()));
    }

    AbstractButton button(String label) {
        // Unlike text and label, buttons match whether or not they are showing.
        return find(AbstractButton.class, b -> label.equals(b.getText()));
    }

    String value(String xpath) {
        // Reads only from the first model, evaluating the path against the document element of its
        // instance.
        Document instance = processor.getModels()[0].getInstanceDocument();
        return XPathHelper.evalString(instance.getDocumentElement(), instance, xpath);
    }

    @Test
    public void everyControlShowsItsLabelAndValueAndWritesBack() throws Exception {
        // Each of these labels must exist somewhere in the frame, showing or not.
        for (String label : new String[] { "Name", "Age", "Greeting", "Password", "Note", "Flag", "When", "Level",
                "Count", "Color", "Tags", "File", "Group", "First" })
            find(JLabel.class, l -> label.equals(l.getText()));
        // Expects an output computed from name and age. With Ann and 30 it reads "Ann is 30", and
        // after the name changes to Bob it reads "Bob is 30".
        label("Ann is 30");
        text("a note");
        JTextComponent name = text("Ann");
        SwingUtilities.invokeAndWait(() -> {
            // postActionEvent fires the field's action listeners, which commits the value the way
            // Enter would. The cast requires the Name control to be a JTextField.
            name.setText("Bob");
            ((javax.swing.JTextField) name).postActionEvent();
        });
        idle();
        assertEquals("Bob", value("/data/name"));
        label("Bob is 30");
        // Takes the first slider in tree order; the spinner, list and checkbox below are picked
        // the same way.
        JSlider level = find(JSlider.class, s -> true);
        assertEquals(5, level.getValue());
        SwingUtilities.invokeAndWait(() -> level.setValue(7));
        // The slider's integer 7 comes back as "7.0", so the node is written as a decimal number.
        assertEquals("7.0", value("/data/level"));
        // The combo box with exactly two items is taken as the Color selector, and index 1 writes
        // blue.
        SwingUtilities.invokeAndWait(() -> find(JComboBox.class, c -> c.getItemCount() == 2).setSelectedIndex(1));
        assertEquals("blue", value("/data/color"));
        SwingUtilities.invokeAndWait(() -> find(JList.class, l -> true).setSelectedIndex(1));
        assertEquals("b", value("/data/tags"));
        JSpinner count = find(JSpinner.class, s -> true);
        // getNextValue asks the spinner model for the step above 3, and the instance then holds
        // "4".
        assertEquals(3, count.getValue());
        SwingUtilities.invokeAndWait(() -> count.setValue(count.getNextValue()));
        assertEquals("4", value("/data/count"));
        JCheckBox flag = find(JCheckBox.class, c -> true);
        assertTrue(flag.isSelected());
        // Clicking the box, which starts checked, unchecks it, so the bound node turns false.
        SwingUtilities.invokeAndWait(flag::doClick);
        assertEquals("false", value("/data/flag"));
        // A bound label that loses focus parses its formatted text back.
        JLabel dated = label(((Control) ui.getComponentById("when")).getFormattedValue(Locale.getDefault()));
        SwingUtilities.invokeAndWait(() -> {
            // Delivers focusLost straight to each listener instead of moving real focus, so the
            // result does not depend on the window having focus.
            for (FocusListener l : dated.getFocusListeners())
                l.focusLost(new FocusEvent(dated, FocusEvent.FOCUS_LOST));
        });
        assertEquals("2020-01-31", value("/data/when"));
    }

    @Test
    public void triggersRunTheirActions() throws Exception {
        // Add row is expected to insert a repeat item; afterwards two text fields hold "two".
        SwingUtilities.invokeAndWait(button("Add row")::doClick);
        idle();
        // Counts every text component in the frame, showing or not, whose text is "two".
        assertEquals(2, all(frame, new ArrayList<>()).stream().filter(c -> c instanceof JTextComponent && "two".equals(((JTextComponent) c).getText())).count());
        assertEquals(2, find(JTabbedPane.class, t -> true).getTabCount());
        // The Ann label in the second case starts hidden. After To second it shows, and the
        // trigger that switched the case is hidden.
        JLabel second = find(JLabel.class, l -> "Ann".equals(l.getText()));
        assertFalse(second.isVisible());
        SwingUtilities.invokeAndWait(button("To second")::doClick);
        idle();
        assertTrue(second.isVisible());
        assertFalse(button("To second").isVisible());
        // invokeLater leaves the test thread free even if the message window blocks the event
        // thread. The sleep gives that window time to appear.
        SwingUtilities.invokeLater(button("Say")::doClick);
        Thread.sleep(500);
        idle();
        boolean shown = false;
        // Looks for a showing window, other than the frame, that holds a Hello label.
        for (Window w : Window.getWindows())
            shown |= w.isShowing() && w != frame && find(w, JLabel.class, l -> "Hello".equals(l.getText())) != null;
        assertTrue(shown);
    }

    @Test
    public void statesEnableHideAndRestyle() throws Exception {
        JTextComponent readonly = text("fixed");
        // Passes if the read-only field is either not editable or disabled, so either way of
        // rendering read-only is accepted.
        assertFalse(readonly.isEditable() && readonly.isEnabled());
        JTextComponent shown = text("x");
        JLabel label = label("Shown when flag");
        // The checkbox drives the relevance of the x field and its label: the first click hides
        // both, and the second shows them again.
        SwingUtilities.invokeAndWait(find(JCheckBox.class, c -> true)::doClick);
        idle();
        assertFalse(shown.isShowing() || label.isShowing());
        SwingUtilities.invokeAndWait(find(JCheckBox.class, c -> true)::doClick);
        idle();
        assertTrue(shown.isShowing() && label.isShowing());
        JTextComponent age = text("30");
        Color before = age.getBackground();
        SwingUtilities.invokeAndWait(() -> {
            // 200 is expected to break the age constraint. The control then reports invalid, and
            // the field takes the fixed invalid background.
            age.setText("200");
            ((javax.swing.JTextField) age).postActionEvent();
        });
        idle();
        assertFalse(ui.getComponentById("age").getValid());
        assertEquals(new Color(0xFF, 0x80, 0x80), age.getBackground());
        assertNotEquals(before, age.getBackground());
    }

    @Test
    public void stylesReachTheComponents() throws Exception {
        JLabel greeting = label("Ann is 30");
        assertEquals(Color.blue, greeting.getForeground());
        assertTrue((greeting.getFont().getStyle() & Font.BOLD) != 0);
        // The Name field must be laid out exactly 300 pixels wide, a width the form's style is
        // expected to set.
        find(JTextComponent.class, t -> "Ann".equals(t.getText()) && t.getWidth() == 300);
        // The label hidden by style stays in the tree but gets zero width.
        assertEquals(0, find(JLabel.class, l -> "Hidden by style".equals(l.getText())).getWidth());
        // Takes the first component with a compound border; its outer border must be a red line.
        JComponent group = find(JComponent.class, c -> c.getBorder() instanceof CompoundBorder);
        assertEquals(Color.red, ((LineBorder) ((CompoundBorder) group.getBorder()).getOutsideBorder()).getLineColor());
    }

    @Test
    public void keysMoveTheFocus() throws Exception {
        JTextComponent name = text("Ann");
        // focus() on the UI control must move Swing focus so that getFocusedComponent reports
        // name. The focus manager then moves on to age and back again.
        SwingUtilities.invokeAndWait(() -> ui.getComponentById("name").focus());
        idle();
        assertEquals("name", ui.getFocusedComponent().getID());
        SwingUtilities.invokeAndWait(() -> FocusManager.getCurrentManager().focusNextComponent(name));
        idle();
        assertEquals("age", ui.getFocusedComponent().getID());
        SwingUtilities.invokeAndWait(() -> FocusManager.getCurrentManager().focusPreviousComponent(text("30")));
        idle();
        assertEquals("name", ui.getFocusedComponent().getID());
        SwingUtilities.invokeAndWait(() -> ui.getComponentById("note").focus());
        // Alt+N goes through the focus manager while focus is on Note, and the key is expected to
        // put focus on name.
        SwingUtilities.invokeAndWait(() -> FocusManager.getCurrentManager().processKeyEvent(name,
            new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_N, 'n')));
        idle();
        assertEquals("name", ui.getFocusedComponent().getID());
    }

    @Test
    public void submittingInvalidDataListsTheAlerts() throws Exception {
        // Makes age invalid as in statesEnableHideAndRestyle, then submits. Some showing window
        // must then hold a list with exactly one entry.
        JTextComponent age = text("30");
        SwingUtilities.invokeAndWait(() -> {
            age.setText("200");
            ((javax.swing.JTextField) age).postActionEvent();
        });
        SwingUtilities.invokeAndWait(button("Submit")::doClick);
        idle();
        boolean listed = false;
        for (Window w : Window.getWindows())
            listed |= w.isShowing() && find(w, JList.class, l -> l.getModel().getSize() == 1) != null;
        assertTrue(listed);
    }

    @Test
    public void theBeanRendersAFormInsideAFrame() throws Exception {
        // The bean loads the form from the URI on its own, and the URI is set after its frame is
        // shown.
        SwingUtilities.invokeAndWait(() -> {
            JFrame beanFrame = new JFrame("bean");
            XFormsBean bean = new XFormsBean();
            beanFrame.getContentPane().add(bean);
            beanFrame.setSize(600, 600);
            beanFrame.setVisible(true);
            bean.setUri(FORM);
        });
        idle();
        boolean rendered = false;
        // The bean's frame is picked out by its title, and it must show the computed greeting.
        for (Window w : Window.getWindows())
            rendered |= w instanceof JFrame && "bean".equals(((JFrame) w).getTitle())
                && find(w, JLabel.class, t -> "Ann is 30".equals(t.getText())) != null;
        assertTrue(rendered);
    }
}
