package com.novell.xforms.ui.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Container with a list of dependencies to CSSStates and should foward the
 * change check to there states. <br>
 * 
 */
public class CSSStateDependencies {

    protected List dependencies = null;

    public CSSStateDependencies() {
        dependencies = new ArrayList();
    }

    public void addDependency(CSSElementState state) {
        dependencies.add(state);
    }

    public void removeDependency(CSSElementState state) {
        dependencies.remove(state);
    }

    /**
     * Stops at the first state that reports a change, so states after it are not queried in this
     * call. An empty list yields false.
     */
    public boolean dependencyChanged() {
        for (int i = 0; i < dependencies.size(); i++) {
            if (((CSSElementState) dependencies.get(i)).changeSinceLastCall()) {
                return true;
            }
        }
        return false;
    }
}
