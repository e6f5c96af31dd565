package com.novell.xforms.ui;

/**
 * Tells a listener that the value of a control changed; index is the repeat row. One instance is
 * reused for every row, so listeners must not keep it.
 */
public class ValueChangedEvent implements UIEvent
{
    private int index;

    public ValueChangedEvent()
    {
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
