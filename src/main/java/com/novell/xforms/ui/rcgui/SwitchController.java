package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Case;
import com.novell.xforms.controls.Switch;
import com.novell.xforms.ui.SwitchListener;

import javax.swing.JComponent;

/**
 * This class acts as a controller for Switch control elements.
 *
 * Controllers for case elements are added to the SwitchController.
 * When a case is to be made visible, the SwitchController goes through
 * its list of controllers and sets only the controller of the selected
 * case as visible.
 */
public class SwitchController extends ContainerController implements SwitchListener
{
    public SwitchController (JComponent component, Switch sw)
    {
        super(component, sw);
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
        // The case is shown only while this switch is visible, so a hidden switch keeps all its
        // cases hidden.
        if (visible)
        {
            ctrl.setVisible(true);
        }
    }

    /**
     * Only the selected case follows the new visibility. All other cases are forced hidden, even
     * when visible is true.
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
}
