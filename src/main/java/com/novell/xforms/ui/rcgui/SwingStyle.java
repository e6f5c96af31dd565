package com.novell.xforms.ui.rcgui;

import com.novell.xforms.css.CSSHelper;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

/**
 * Translates CSS properties into Swing components.  Colors will be returned
 * from the CSS declaration and applied to the Swing GUI component.  Cursors
 * will be determined and set on the GUI component.
 */
public class SwingStyle
{
    /**
     * Cursors keyed by CSS cursor name or by image URI. getCursor adds URI entries lazily, so each
     * image is loaded once and then shared by every SwingStyle.
     */
    private static final Map cursorMap = new HashMap();

    protected static void addCursor(Cursor cursor, String uri)
    {
        cursorMap.put(uri, cursor);
    }

    /**
     * The default fields below have no initializers, so the values assigned here stay in place.
     */
    static
    {
        cursorMap.put("crosshair", Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        cursorMap.put("default", Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        cursorMap.put("wait", Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        cursorMap.put("text", Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        cursorMap.put("hand", Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cursorMap.put("move", Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        // "pointer" gives the same hand cursor as "hand".
        cursorMap.put("pointer", Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        defaultFont = new Font("Sans Serif", Font.PLAIN, 12);
        defaultForegroundColor = Color.black;
        defaultBackgroundColor = Color.lightGray;
    }

    public static Font defaultFont;
    public static Color defaultForegroundColor;
    public static Color defaultBackgroundColor;

    Map declaration = null;
    Locator baseLocator = null;

    public SwingStyle(Map declaration, Locator baseLocator)
    {
        this.declaration = declaration;
        this.baseLocator = baseLocator;
    }

    /**
     * The derived font is cached in the declaration under "JAVA_FONT", so later size or weight
     * changes in the same map are not seen while that entry exists.
     */
    public Font getFont()
    {
        Font f = (Font)declaration.get("JAVA_FONT");

        if (f == null)
        {
            float size = CSSHelper.getFontSize(declaration, 0);

            int weight = CSSHelper.getFontWeight(declaration);

            // Get the default font and derive a new one with our customizations.
            f = defaultFont;
            // deriveFont(float) changes only the size, deriveFont(int) only the style.
            f = f.deriveFont(size);
            // Weights of 700 and above (CSS "bold" is 700) become bold, and lighter ones stay
            // plain.
            if (weight >= 700)
            {
                f = f.deriveFont(Font.BOLD);
            }

            // Save the font in the declaration for the next time through.
            declaration.put("JAVA_FONT", f);
        }

        return f;
    }

    public Color getForegroundColor()
    {
        return CSSHelper.getColor(declaration, "color");
    }

    public Color getBackgroundColor()
    {
        // Get the CSS background color.
        Color c = CSSHelper.getColor(declaration, "background-color");

        // Blend with the alpha channel.
        int a = CSSHelper.getAlphablend(declaration);
        // -1 means no alpha was given. The alpha replaces the color's own and must be 0-255 for
        // the Color constructor, e.g. opaque red with 128 becomes half-transparent red.
        if (a > -1 && c != null)
        {
            c = new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
        }

        return c;
    }

    public int getPosition()
    {
        return CSSHelper.getPosition(declaration);
    }

    /**
     * Returns null for no cursor property, an unknown name, any other value type or any failure
     * while loading a URI image.
     */
    public Cursor getCursor()
    {
        CSSValue value = CSSHelper.getValue(declaration, "cursor");
        Cursor ret = null;
        try
        {
            if (value != null &&
                value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE)
            {
                CSSPrimitiveValue pv = (CSSPrimitiveValue)value;

                switch (pv.getPrimitiveType())
                {
                    case CSSPrimitiveValue.CSS_STRING:
                    case CSSPrimitiveValue.CSS_IDENT:
                    {
                        String s = CSSHelper.getString(declaration, "cursor");
                        // Names not in the map give null.
                        ret = (Cursor)cursorMap.get(s);
                        break;
                    }

                    case CSSPrimitiveValue.CSS_URI:
                    {
                        // Check if it is already in the map.
                        String uri = pv.getStringValue();
                        // URI cursors are keyed by the URI as written, not as resolved against
                        // baseLocator, so one relative URI under different bases shares a single
                        // entry.
                        Cursor c = (Cursor)cursorMap.get(uri);
                        if (c == null)
                        {
                            // If not, then obtain the image and convert to an image.
                            Locator imageLocator = LocatorFactory.getLocator(uri, baseLocator);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            InputStream is = imageLocator.getInputStream();
                            try
                            {
                                byte[] b = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = is.read(b)) != -1)
                                {
                                    baos.write(b, 0, bytesRead);
                                }
                            }
                            finally
                            {
                                is.close();
                            }
                            Image image = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());

                            // Create a cursor from the image.
                            c = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0,0), uri);
                            // Cached only after the cursor was created, so a failure above leaves
                            // the map unchanged and the next call tries again.
                            addCursor(c, uri);
                        }
                        ret = c;
                        break;
                    }

                    default:
                        ret = null;
                }
            }
        }
        catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * Compare two Fonts to see if they are the same.
     */
    protected boolean sameFont(Font f1, Font f2)
    {
        // A null on either side counts as different, so a null component font is always replaced.
        boolean result = false;
        if (f1 != null && f2 != null)
        {
            if (f1.getFamily().equals(f2.getFamily()) &&
                f1.getFontName().equals(f2.getFontName()) &&
                f1.getSize() == f2.getSize() &&
                f1.getStyle() == f2.getStyle())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Applies the font, colors, text alignment and cursor of this style
     * to the given component.  The font is only reset if it has changed.
     */
    public void styleComponent(JComponent component)
    {
        // Apply the font.  The comparison avoids resetting the font, and
        // re-rendering the component, when the font styling didn't change.
        Font f = getFont();
        if (!sameFont(f, component.getFont()))
        {
            component.setFont(f);
        }

        // Apply colors.
        component.setForeground(getForegroundColor());
        Color c = getBackgroundColor();
        // No background color means transparent: the component stops painting its background and
        // the parent shows through.
        if (c == null)
        {
            component.setOpaque(false);
        }
        else
        {
            component.setBackground(c);
            component.setOpaque(true);
        }

        // Only these four component types get text alignment. Others keep their own.
        if (component instanceof JLabel)
        {
            ((JLabel)component).setHorizontalAlignment(CSSHelper.getTextAlign(declaration));
        }
        else if (component instanceof JTextField)
        {
            ((JTextField)component).setHorizontalAlignment(CSSHelper.getTextAlign(declaration));
        }
        else if (component instanceof JButton)
        {
            ((JButton)component).setHorizontalAlignment(CSSHelper.getTextAlign(declaration));
        }
        else if (component instanceof JTextArea)
        {
            ((JTextArea)component).setAlignmentX(CSSHelper.getTextAlign(declaration));
        }

        // Apply the cursor.
        Cursor cursor = getCursor();
        // A null cursor leaves the component's current cursor in place. It is never cleared here.
        if (cursor != null)
        {
            component.setCursor(cursor);
        }
    }
}
