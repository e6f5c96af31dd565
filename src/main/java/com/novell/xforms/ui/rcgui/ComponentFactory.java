/*
 * Builds a registry that maps each XForms control class to a Swing component class and a
 * controller class, and uses it to create both. The shared static `components` map has three
 * levels: control class, then appearance string, then XSD data type name, and it ends in a `Pair`.
 * A null key at either lower level marks the default entry. The static initializer fills the
 * registry when the class loads, and `getClassPair` resolves a control instance to a `Pair`
 * through a chain of fallbacks. `createComponent` instantiates the Swing class and adds it to a
 * parent with CSS layout constraints. `createController` needs the `JComponent` that
 * `createComponent` returns, so a component must exist before its controller.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CSSHelper;
import com.novell.xforms.ui.css.CSSLayoutConstraints;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.awt.Container;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class ComponentFactory
{
  /**
   * Maps control `Class` to a map of appearance (`String` or null) to a map of data type name
   * (`String` or null) to `Pair`. `HashMap` accepts null keys, and the default entries depend on
   * that.
   */
  static Map components = new HashMap();

  /**
   * Holds the Swing class and controller class registered under one key. Each registration creates
   * a new instance, and a later registration under the same key replaces the earlier one.
   */
  public static class Pair
  {
    public Class componentClass;
    public Class controllerClass;
  }

  /**
   * Cache fields for the class objects used by the static initializer and `createOuter`. Each one
   * is filled by `loadClass` the first time the ternary finds it null, and is reused after that.
   */
  static Class inputClass;
  static Class jTextFieldClass;
  static Class textfieldControllerClass;

  static Class jCheckBoxClass;
  static Class checkboxControllerClass;

  static Class labelClass;
  static Class jLabelClass;
  static Class labelControllerClass;

  static Class outputClass;

  static Class secretClass;
  static Class jPasswordFieldClass;

  static Class textareaClass;
  static Class jTextAreaClass;
  static Class textAreaControllerClass;

  static Class rangeClass;
  static Class jSliderClass;
  static Class sliderControllerClass;

  static Class jSpinnerClass;
  static Class spinnerControllerClass;

  static Class buttonClass;
  static Class jButtonClass;
  static Class buttonControllerClass;

  static Class submitClass;

  static Class selectClass;
  static Class jScrollListClass;
  static Class listControllerClass;

  static Class selectOneClass;
  static Class jComboBoxClass;
  static Class comboBoxControllerClass;

  static Class uploadClass;
  static Class uploadControllerClass;

  static Class groupClass;
  static Class jPanelClass;
  static Class containerControllerClass;

  static Class caseClass;

  static Class switchClass;
  static Class switchControllerClass;

  static Class repeatClass;
  static Class repeatControllerClass;

  static Class jTabbedPaneClass;
  static Class tabControllerClass;

  static Class imageClass;
  static Class imageControllerClass;

  /**
   * Returns the appearance map for a control class, creating and storing an empty one if there is
   * none, so it never returns null. A lookup through this method therefore adds a key to
   * `components` as a side effect.
   */
  public static Map getAppearenceMap(Class uicClass)
  {
    Map map = (Map)components.get(uicClass);
    if (map == null)
    {
      map = new HashMap();
      components.put(uicClass, map);
    }
    return map;
  }

  /**
   * Returns the data type map for one appearance, creating it if absent. A null appearance selects
   * the default map for the class.
   */
  public static Map getDataTypeMap(Class uicClass, String appearence)
  {
    Map map = getAppearenceMap(uicClass);
    Map dts = (Map)map.get(appearence);
    if (dts == null)
    {
      dts = new HashMap();
      map.put(appearence, dts);
    }
    return dts;
  }

  public static Pair createPair(Class componentClass, Class controllerClass)
  {
    Pair pair = new Pair();
    pair.componentClass = componentClass;
    pair.controllerClass = controllerClass;
    return pair;
  }

  /**
   * Registers the class-wide default, under null appearance and null data type. `getClassPair`
   * uses this entry as its last fallback.
   */
  public static void registerComponent(Class uicClass, Class componentClass, Class controllerClass)
  {
    Map ccs;

    // null appearence, null data type
    getAppearenceMap(uicClass);
    ccs = getDataTypeMap(uicClass, null);
    ccs.put(null, createPair(componentClass, controllerClass));
  }

  // null appearence, with data type
  public static void registerComponent(Class uicClass, String datatype, Class componentClass, Class controllerClass)
  {
    Map ccs;

    getAppearenceMap(uicClass);
    ccs = getDataTypeMap(uicClass, null);
    // `datatype` is compared with `XSDatatype.getName()` of the bound type or one of its base
    // types. For example, "boolean" also covers types derived from boolean.
    ccs.put(datatype, createPair(componentClass, controllerClass));
  }

  // with appearence, null data type
  public static void registerComponent(Class uicClass, Class componentClass, Class controllerClass, String appearence)
  {
    Map ccs;

    getAppearenceMap(uicClass);
    ccs = getDataTypeMap(uicClass, appearence);
    ccs.put(null, createPair(componentClass, controllerClass));
  }

  // with appearence, with data type
  public static void registerComponent(Class uicClass, String datatype, Class componentClass, Class controllerClass, String appearence)
  {
    Map ccs;

    ccs = getDataTypeMap(uicClass, appearence);
    ccs.put(datatype, createPair(componentClass, controllerClass));
  }

  /**
   * Looks up the control by its exact runtime class, so a subclass of a registered control class
   * finds nothing and gets null. If the appearance has no map, the default-appearance map is used.
   * Within that map, the bound type and then each base type are tried by name, then the null type
   * key. If both fail, the default-appearance default is used. That last step assumes the class
   * has a null-appearance registration.
   */
  public static Pair getClassPair(UIComponent uic)
  {
    Pair pair = null;
    Map map = (Map)components.get(uic.getClass());
    if (map != null)
    {
      Map ccs = (Map)map.get(uic.getAppearence());
      // Example: a `Switch` whose appearance is "full" has no "full" map, so this falls back to
      // the default map and yields `JPanel` with `SwitchController`.
      if (ccs == null)
        ccs = (Map)map.get(null);

      if (ccs != null)
      {
        XSDatatype dt;
        if (uic.getBinding() != null)
          dt = uic.getBinding().getType();
        else
          dt = null;
        // walk up the type hierarchy until a registered data type matches
        while ((dt != null) && (pair == null))
        {
          pair = (Pair)ccs.get(dt.getName());
          dt = dt.getBaseType();
        }
        // Example: a `Range` with appearance "compact" bound to a decimal type finds no "decimal"
        // key and no null key in the compact map. The next step then returns the default `JSlider`
        // pair.
        if (pair == null)
          pair = (Pair)ccs.get(null);
        if (pair == null)
          pair = (Pair)((Map)map.get(null)).get(null);
      }
    }
    return pair;
  }

  /**
   * Instantiates `componentClass` through its no-argument constructor. If instantiation fails, the
   * method returns null and adds nothing. On success, it reads the control's style declaration for
   * `pseudo` and adds the component to `cParent`. The constraints are built from `lParent`, the
   * declaration and `row`, and `insertAfter` is passed as `Container.add`'s child index.
   */
  public static JComponent createComponent(Class componentClass, UIComponent uic, Container cParent, JComponent lParent, int row, int insertAfter, String pseudo)
  {
    JComponent jc = null;
    try
    {
      jc = (JComponent)componentClass.newInstance();
    }
    catch (InstantiationException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }
    if (jc != null)
    {
      Map decl = uic.getStyleDeclaration(pseudo);

      CSSHelper.getZIndex(decl);

      cParent.add(jc, new CSSLayoutConstraints(lParent, decl, row), insertAfter);
    }
    return jc;
  }

  public static JComponent createComponent(Class componentClass, UIComponent uic, Container cParent, JComponent lParent, int row, String pseudo)
  {
    // Index 0 places the new component first in `cParent`'s child list, ahead of any existing
    // children.
    return createComponent(componentClass, uic, cParent, lParent, row, 0, pseudo);
  }

  /**
   * Creates a plain `JPanel` for the control, styled and placed the same way, loading the `JPanel`
   * class on first use.
   */
  public static JComponent createOuter(UIComponent uic, Container cParent, JComponent lParent, int row, String pseudo)
  {
    return createComponent((jPanelClass == null) ? jPanelClass = loadClass("javax.swing.JPanel") : jPanelClass, uic, cParent, lParent, row, pseudo);
  }

  /**
   * Scans the public constructors of `controllerClass` for one with two parameters that accept the
   * runtime classes of `jc` and `uic`. A constructor declared as (`JComponent`, `UIComponent`)
   * accepts any pair. When several match, the last one in `getConstructors()` order is used. A
   * matching constructor is a precondition: with none, `constructor` stays null when it is
   * invoked.
   */
  public static Controller createController(Class controllerClass, JComponent jc, UIComponent uic)
  {
    Controller c = null;
    Class[] params = new Class[] {jc.getClass(), uic.getClass()};
    Constructor constructor = null;
    try
    {
      Constructor[] cs = controllerClass.getConstructors();
      for (int i = 0; i < cs.length; i++)
      {
        Class[] pts = cs[i].getParameterTypes();
        if ((pts.length == 2)
              && pts[0].isAssignableFrom(jc.getClass())
              && pts[1].isAssignableFrom(uic.getClass()))
          constructor = cs[i];
      }
      Object[] os = new Object[2];
      os[0] = jc;
      os[1] = uic;
      // Reflective failures, including an exception thrown inside the controller's constructor,
      // are caught below and produce a null result.
      c = (Controller)constructor.newInstance(os);
    }
    catch (InstantiationException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }
    catch (InvocationTargetException e)
    {
    }
    return c;
  }

  /**
   * Turns the checked `ClassNotFoundException` into a `NoClassDefFoundError`. Inside the static
   * initializer, one missing class aborts initialization of this whole class.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Registers the built-in mappings. A control class can have several entries, and the most
   * specific one wins in `getClassPair`.
   */
  static
  {
    registerComponent((inputClass == null) ? inputClass = loadClass("com.novell.xforms.controls.Input") : inputClass,
                      (jTextFieldClass == null) ? jTextFieldClass = loadClass("javax.swing.JTextField") : jTextFieldClass,
                      (textfieldControllerClass == null) ? textfieldControllerClass = loadClass("com.novell.xforms.ui.rcgui.TextfieldController") : textfieldControllerClass);

    // Under the default appearance, an `Input` bound to boolean or a type derived from it gets a
    // checkbox instead of a text field. Appearances without their own map fall back here as well.
    registerComponent((inputClass == null) ? inputClass = loadClass("com.novell.xforms.controls.Input") : inputClass,
                      "boolean",
                      (jCheckBoxClass == null) ? jCheckBoxClass = loadClass("javax.swing.JCheckBox") : jCheckBoxClass,
                      (checkboxControllerClass == null) ? checkboxControllerClass = loadClass("com.novell.xforms.ui.rcgui.CheckboxController") : checkboxControllerClass);

    registerComponent((labelClass == null) ? labelClass = loadClass("com.novell.xforms.controls.Label") : labelClass,
                      (jLabelClass == null) ? jLabelClass = loadClass("javax.swing.JLabel") : jLabelClass,
                      (labelControllerClass == null) ? labelControllerClass = loadClass("com.novell.xforms.ui.rcgui.LabelController") : labelControllerClass);

    registerComponent((outputClass == null) ? outputClass = loadClass("com.novell.xforms.controls.Output") : outputClass,
                      (jLabelClass == null) ? jLabelClass = loadClass("javax.swing.JLabel") : jLabelClass,
                      (labelControllerClass == null) ? labelControllerClass = loadClass("com.novell.xforms.ui.rcgui.LabelController") : labelControllerClass);

    registerComponent((secretClass == null) ? secretClass = loadClass("com.novell.xforms.controls.Secret") : secretClass,
                      (jPasswordFieldClass == null) ? jPasswordFieldClass = loadClass("javax.swing.JPasswordField") : jPasswordFieldClass,
                      (textfieldControllerClass == null) ? textfieldControllerClass = loadClass("com.novell.xforms.ui.rcgui.TextfieldController") : textfieldControllerClass);

    registerComponent((textareaClass == null) ? textareaClass = loadClass("com.novell.xforms.controls.Textarea") : textareaClass,
                      (jTextAreaClass == null) ? jTextAreaClass = loadClass("javax.swing.JTextArea") : jTextAreaClass,
                      (textAreaControllerClass == null) ? textAreaControllerClass = loadClass("com.novell.xforms.ui.rcgui.TextAreaController") : textAreaControllerClass);

    registerComponent((rangeClass == null) ? rangeClass = loadClass("com.novell.xforms.controls.Range") : rangeClass,
                      (jSliderClass == null) ? jSliderClass = loadClass("javax.swing.JSlider") : jSliderClass,
                      (sliderControllerClass == null) ? sliderControllerClass = loadClass("com.novell.xforms.ui.rcgui.SliderController") : sliderControllerClass);

    // A spinner is chosen only when the appearance is exactly "compact" and the bound type chain
    // reaches "integer". Otherwise a `Range` gets the default slider.
    registerComponent((rangeClass == null) ? rangeClass = loadClass("com.novell.xforms.controls.Range") : rangeClass,
                      "integer",
                      (jSpinnerClass == null) ? jSpinnerClass = loadClass("javax.swing.JSpinner") : jSpinnerClass,
                      (spinnerControllerClass == null) ? spinnerControllerClass = loadClass("com.novell.xforms.ui.rcgui.SpinnerController") : spinnerControllerClass,
                      "compact");

    registerComponent((buttonClass == null) ? buttonClass = loadClass("com.novell.xforms.controls.Button") : buttonClass,
                      (jButtonClass == null) ? jButtonClass = loadClass("javax.swing.JButton") : jButtonClass,
                      (buttonControllerClass == null) ? buttonControllerClass = loadClass("com.novell.xforms.ui.rcgui.ButtonController") : buttonControllerClass);

    registerComponent((submitClass == null) ? submitClass = loadClass("com.novell.xforms.controls.Submit") : submitClass,
                      (jButtonClass == null) ? jButtonClass = loadClass("javax.swing.JButton") : jButtonClass,
                      (buttonControllerClass == null) ? buttonControllerClass = loadClass("com.novell.xforms.ui.rcgui.ButtonController") : buttonControllerClass);

    registerComponent((selectClass == null) ? selectClass = loadClass("com.novell.xforms.controls.Select") : selectClass,
                      (jScrollListClass == null) ? jScrollListClass = loadClass("com.novell.xforms.ui.rcgui.JScrollList") : jScrollListClass,
                      (listControllerClass == null) ? listControllerClass = loadClass("com.novell.xforms.ui.rcgui.ListController") : listControllerClass);

    registerComponent((selectOneClass == null) ? selectOneClass = loadClass("com.novell.xforms.controls.SelectOne") : selectOneClass,
                      (jComboBoxClass == null) ? jComboBoxClass = loadClass("javax.swing.JComboBox") : jComboBoxClass,
                      (comboBoxControllerClass == null) ? comboBoxControllerClass = loadClass("com.novell.xforms.ui.rcgui.ComboBoxController") : comboBoxControllerClass);

    // `Upload` reuses the combo box class but pairs it with its own controller.
    registerComponent((uploadClass == null) ? uploadClass = loadClass("com.novell.xforms.controls.Upload") : uploadClass,
                      (jComboBoxClass == null) ? jComboBoxClass = loadClass("javax.swing.JComboBox") : jComboBoxClass,
                      (uploadControllerClass == null) ? uploadControllerClass = loadClass("com.novell.xforms.ui.rcgui.UploadController") : uploadControllerClass);

    registerComponent((groupClass == null) ? groupClass = loadClass("com.novell.xforms.controls.Group") : groupClass,
                      (jPanelClass == null) ? jPanelClass = loadClass("javax.swing.JPanel") : jPanelClass,
                      (containerControllerClass == null) ? containerControllerClass = loadClass("com.novell.xforms.ui.rcgui.ContainerController") : containerControllerClass);

    registerComponent((caseClass == null) ? caseClass = loadClass("com.novell.xforms.controls.Case") : caseClass,
                      (jPanelClass == null) ? jPanelClass = loadClass("javax.swing.JPanel") : jPanelClass,
                      (containerControllerClass == null) ? containerControllerClass = loadClass("com.novell.xforms.ui.rcgui.ContainerController") : containerControllerClass);

    registerComponent((switchClass == null) ? switchClass = loadClass("com.novell.xforms.controls.Switch") : switchClass,
                      (jPanelClass == null) ? jPanelClass = loadClass("javax.swing.JPanel") : jPanelClass,
                      (switchControllerClass == null) ? switchControllerClass = loadClass("com.novell.xforms.ui.rcgui.SwitchController") : switchControllerClass);

    registerComponent((repeatClass == null) ? repeatClass = loadClass("com.novell.xforms.controls.Repeat") : repeatClass,
                      (jPanelClass == null) ? jPanelClass = loadClass("javax.swing.JPanel") : jPanelClass,
                      (repeatControllerClass == null) ? repeatControllerClass = loadClass("com.novell.xforms.ui.rcgui.RepeatController") : repeatControllerClass);

    // The "novell:tab" map holds only a null data type key, so every `Switch` with this appearance
    // gets a tabbed pane, whatever its binding.
    registerComponent((switchClass == null) ? switchClass = loadClass("com.novell.xforms.controls.Switch") : switchClass,
                      (jTabbedPaneClass == null) ? jTabbedPaneClass = loadClass("javax.swing.JTabbedPane") : jTabbedPaneClass,
                      (tabControllerClass == null) ? tabControllerClass = loadClass("com.novell.xforms.ui.rcgui.TabController") : tabControllerClass,
                      "novell:tab");

    registerComponent((imageClass == null) ? imageClass = loadClass("com.novell.xforms.controls.Image") : imageClass,
                      (jLabelClass == null) ? jLabelClass = loadClass("javax.swing.JLabel") : jLabelClass,
                      (imageControllerClass == null) ? imageControllerClass = loadClass("com.novell.xforms.ui.rcgui.ImageController") : imageControllerClass);
  }
}
