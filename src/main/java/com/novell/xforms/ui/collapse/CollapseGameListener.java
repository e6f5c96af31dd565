/*
 * Receives Collapse game events; Collapse calls registered listeners last-added first, all with
 * the same event object, whose settings it applies afterward.
 */
package com.novell.xforms.ui.collapse;

import java.util.EventListener;

/**
 A listener for CollapseGame events
 @see Collapse
 @see CollapseGameEvent
 */
public interface CollapseGameListener extends EventListener {
    public void gameStarted(CollapseGameEvent theEvent);

    public void gamePaused(CollapseGameEvent theEvent);

    public void gameRestarted(CollapseGameEvent theEvent);

    public void gameOver(CollapseGameEvent theEvent);

    public void lineFilled(CollapseGameEvent theEvent);

    public void pieceCollapsed(CollapseGameEvent theEvent);
}
