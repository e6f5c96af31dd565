/*
 * A single-selection Select that shows as a menu by default and requires a binding, built on the
 * multi-index selection methods.
 */
package com.novell.xforms.controls;

public class SelectOne extends Select {

    public SelectOne()
    {
        componentType = 17;
        bindingRequired = true;
    }

    public String getDefaultAppearence()
    {
        return "menu";
    }

    public int getSelectedIndex()
    {
        int[] indices = getSelectedIndices();
        // Takes the first selected index, or -1 when nothing is selected.
        return indices.length == 0 ? -1 : indices[0];
    }

    public void setSelectedIndex(int index)
    {
        // Wraps the one index in an array and replaces the whole selection with it.
        int[] indices = new int[1];
        indices[0] = index;
        setSelectedIndices(indices);
    }
}
