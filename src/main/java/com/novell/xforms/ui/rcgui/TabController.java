package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Case;
import com.novell.xforms.controls.Switch;

import javax.swing.JTabbedPane;

/**
 * This class acts as a controller for Switch control elements that
 * render using a JTabbedPane.  A tab is added for every child case,
 * while the case controllers themselves are managed by the
 * TabController.
 */
public class TabController extends SwitchController
{
    /**
     * Same case handling as SwitchController, but the component must be a JTabbedPane, since
     * getTabbedPane casts it.
     */
    public TabController (JTabbedPane component, Switch sw)
    {
        super(component, sw);
    }

    public JTabbedPane getTabbedPane()
    {
        return (JTabbedPane)component;
    }

    public void addListeners()
    {
        super.addListeners();
        getSwitch().addSwitchListener(this);
    }

    public void removeListeners()
    {
        super.removeListeners();
        getSwitch().removeSwitchListener(this);
    }

    public Switch getSwitch()
    {
        return (Switch)uic;
    }

    /**
     * Each child starts hidden unless it renders the currently selected case, compared by
     * identity.
     */
    public void addController(Controller ctrl)
    {
        super.addController(ctrl);

        // Make sure this current selection only is visible.
        Case c = getSwitch().getSelected();
        if (ctrl.getUIComponent() != c)
        {
            ctrl.setVisible(false);
        }
    }

    /**
     * The id must name a child Case of this switch that has a registered controller.
     */
    public void deselect(String id)
    {
        // Get the selected component.
        Case c = (Case)getSwitch().getChildByID(id);

        // Find the controller that corresponds to the selected case.
        Controller ctrl = getController(c);
        ctrl.setVisible(false);
    }

    /**
     * Selects the case with the specified id.
     */
    public void select(String id)
    {
        // Get the selected component.
        Case c = (Case)getSwitch().getChildByID(id);

        // Find the controller that corresponds to the selected case.
        Controller ctrl = getController(c);
        // The case is shown only while this controller is visible, so a hidden tab pane keeps all
        // its cases hidden.
        if (visible)
        {
            ctrl.setVisible(true);
        }
    }

    /**
     * Only the selected case follows the new visibility. Every other case controller is forced
     * hidden, even when visible is true.
     */
    public void setVisible(boolean visible, int index)
    {
        super.setVisible(visible, index);
        for (int i = 0; i < controllers.size(); i++)
        {
             Controller c = (Controller)controllers.get(i);
             if (c.getUIComponent() == getSwitch().getSelected())
             {
                 c.setVisible(visible);
             }
             else
             {
                 c.setVisible(false);
             }
        }
    }

    /**
     *  Adds the children and then a tab without a component for each
     *  case to the JTabbedPane.
     */
    public void addChildren(int index)
    {
        super.addChildren(index);
        for (int i = 0; i < getSwitch().getCases().size(); i++)
            getTabbedPane().addTab("case", null);
    }
}
