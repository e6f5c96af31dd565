/*
 * Carries a game notification from Collapse to its listeners and back: Collapse keeps one
 * instance, resets it with setType before each dispatch, and after the listeners return applies
 * the speed, random piece count, clear flag and insert count they left on it.
 */
package com.novell.xforms.ui.collapse;

import java.util.EventObject;

public class CollapseGameEvent extends EventObject {
    public static final int GAME_OVER = 1;

    public static final int GAME_START = 2;

    public static final int GAME_PAUSED = 3;

    public static final int PIECES_DROPED = 4;

    public static final int LINE_FILLED = 5;

    int i_type;

    int i_dropped;

    int i_speed;

    int i_lines;

    int i_random;

    boolean b_clear;

    boolean b_lines;

    public CollapseGameEvent(Object theSource) {
        super(theSource);
    }

    /**
     * Resets the clear and insert requests so that a handler's requests from an earlier event are
     * not applied again.
     */
    protected void setType(int theType, int theSpeed, int theNumOfDroppedPieces, int theRandomPieceCount) {
        i_type = theType;
        b_clear = false;
        b_lines = false;
        i_lines = 0;
        i_speed = theSpeed;
        i_random = theRandomPieceCount;
        i_dropped = theNumOfDroppedPieces;
    }

    public int getType() {
        return i_type;
    }

    public int getPiecesDropped() {
        return i_dropped;
    }

    protected boolean doClear() {
        return b_clear;
    }

    protected int getInsertCount() {
        return i_lines;
    }

    protected int getSpeed() {
        return i_speed;
    }

    protected int getPieceCount() {
        return i_dropped;
    }

    public void clearBoard() {
        b_clear = true;
    }

    public void insertLines(int theInsertCount) {
        b_lines = true;
        i_lines = theInsertCount;
    }

    public void setSpeed(int theSpeed) {
        i_speed = theSpeed;
    }

    /**
     * Becomes the bound of Random.nextInt when pieces are drawn, so it must be at least 1.
     */
    public void setRandomPieceCount(int theRandomPieces) {
        i_random = theRandomPieces;
    }

    public int getRandomPieceCount() {
        return i_random;
    }
}
