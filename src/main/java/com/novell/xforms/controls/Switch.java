/*
 * A Container that shows one Case at a time and never binds to the model. toggle moves the
 * selection. It first dispatches xforms-deselect to the case being left and notifies listeners,
 * then does the same with xforms-select for the new case. getSelected falls back to the first Case
 * child when nothing has been chosen yet. Listeners are told by ID, so they are called even when
 * no child has that ID.
 */
package com.novell.xforms.controls;

import com.novell.xforms.ui.SwitchListener;

import java.util.ArrayList;
import java.util.List;

public class Switch extends Container {

    /**
     * ID of the chosen case. Null until getSelected or toggle sets it.
     */
    protected String selected = null;
    protected List switchListeners = null;


    public Switch()
    {
        componentType = 3;
        switchListeners = new ArrayList();
    }

    public void addSwitchListener(SwitchListener switchListener)
    {
        switchListeners.add(switchListener);
    }

    public void removeSwitchListener(SwitchListener switchListener)
    {
        switchListeners.remove(switchListener);
    }

    protected void fireSelectEvent(String id)
    {
        for (int i = 0; i < switchListeners.size(); i++)
            ((SwitchListener)switchListeners.get(i)).select(id);
    }

    protected void fireDeselectEvent(String id)
    {
        for (int i = 0; i < switchListeners.size(); i++)
            ((SwitchListener)switchListeners.get(i)).deselect(id);
    }

    public void bind()
    {
        // A switch does not bind to the model
    }

    public boolean isBound()
    {
        // A switch does not bind to the model
        return false;
    }

    public List getCases()
    {
        // Keeps only the Case children, in child order, and skips any other components.
        List cases = new ArrayList();

        for (int i = 0; i < uiComponents.size(); i++) {
            if (uiComponents.get(i) instanceof Case)
                cases.add(uiComponents.get(i));
        }

        return cases;
    }

    public void toggle(String caseId)
    {
        UIComponent uic;

        getSelected(); // the first case is the one shown before any toggle
        if (selected != null) {
            uic = getChildByID(selected);
            if (uic != null)
                uic.dispatchEvent("xforms-deselect");
            // Listeners hear of the deselection even when no child matched the ID.
            fireDeselectEvent(selected);
        }

        selected = caseId;
        // A null caseId deselects without selecting, but the next getSelected falls back to the
        // first case again.
        if (selected != null) {
            uic = getChildByID(selected);
            if (uic != null)
                uic.dispatchEvent("xforms-select");
            fireSelectEvent(selected);
        }
    }

    public Case getSelected()
    {
        List cases = getCases();

        // The default applies only while nothing is chosen. A switch with no cases keeps null.
        if (selected == null && cases.size() > 0)
            selected = ((Case)getCases().get(0)).getID();

        return (Case)getChildByID(selected);
    }
}
