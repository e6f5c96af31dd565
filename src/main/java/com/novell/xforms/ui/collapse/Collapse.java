package com.novell.xforms.ui.collapse;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 A Collapse game component.
 <p>

 This class uses the properties:<br>
 <ul>
 <li><b>game-height</b> : The height of the board.
 <li><b>game-width</b> : The width of the board
 <li><b>game-speed</b> : The tempo, or how fast the game runs
 <li><b>game-started</b> : Flag to determine if the game is running
 <li><b>game-paused</b> : Flag to determine if the game is paused
 <li><b>random-pieces</b> : The number of different pieces in use
 </ul>
 */
public class Collapse extends JComponent {

    /**
     * Property names passed to firePropertyChange by the setters below; a property change is fired
     * only when the value actually changes.
     */
    static final String PROP_GAME_HEIGHT = "game-height";

    static final String PROP_GAME_WIDTH = "game-width";

    static final String PROP_GAME_SPEED = "game-speed";

    static final String PROP_GAME_STARTED = "game-started";

    static final String PROP_GAME_PAUSED = "game-paused";

    static final String PROP_RANDOM_PIECES = "random-pieces";

    /**
     * The default width in pieces.
     */
    static final int DEFAULT_WIDTH = 8;

    /**
     * The default height in pieces.
     */
    static final int DEFAULT_HEIGHT = 14;

    /**
     * The default delay.
     */
    static final int DEFAULT_SPEED = 100;

    /**
     * The default maximum number of random pieces.
     */
    static final int DEFAULT_RANDOM = 3;

    /**
     * The pixel size.
     */
    static final int PIECE_SIZE_X = 20;

    static final int PIECE_SIZE_Y = 20;

    /**
     * The height of the game.
     */
    protected int gameHeight = DEFAULT_HEIGHT;

    /**
     * The width of the game.
     */
    protected int gameWidth = DEFAULT_WIDTH;

    /**
     * The speed of the game.
     */
    protected int gameSpeed = DEFAULT_SPEED;

    /**
     * Flag determining if the game is running or not.
     */
    protected boolean started = false;

    /**
     * Flag determining if the game is paused or not.
     */
    protected boolean paused = false;

    /**
     * An array to hold the board - The [gameHeight+1][gameWidth] is one
     * line on top where no pieces is lay to calculate collapse of
     * last top line
     */
    protected int[][] board;

    /**
     * An array to hold a set of pieces to be added to the bottom of the board
     * when the timer calls them.
     */
    protected int[] incomming;
    /**
     * The current offset where the pieces has reached in height.
     */
    protected int currentOffset;

    /**
     * The position in the incoming line where the next piece is added.
     */
    protected int currentIncommingOffset;

    /**
     * The timer used to add pieces from the incomming array
     * to the board for each tick of time.
     */
    protected Timer timer = new Timer(true);

    /**
     * The actual timer task that adds pieces from the incomming array
     * to the board for each tick of time.
     */
    protected TimerTask addToIncomming;

    /**
     * The icons used to render the pieces on the game board.
     */
    protected Icon[] pieces;

    /**
     * The icon used to render the paused "board"
     */
    protected Icon pausedIcon;

    /**
     * Piece values are drawn from 1 to this count. It must be at least 1 for Random.nextInt, and
     * at most pieces.length (4), because the incoming row indexes the icon array without a range
     * check.
     */
    protected int randomPieces = DEFAULT_RANDOM;

    EventListenerList listenerList = new EventListenerList();

    /**
     * One event object is shared by every fire method and reset by setType before each dispatch,
     * so listeners must not keep it.
     */
    CollapseGameEvent reusableEvent = new CollapseGameEvent(this);

    /**
     * A random number generator, used to generate the pieces for
     * the game.
     */
    Random randomizer = new Random();

    public AudioClip pieceClick = Applet.newAudioClip(
            Thread.currentThread().getContextClassLoader()
                    .getResource("com/novell/xforms/ui/collapse/piece.wav"));

    public AudioClip collapseClick = Applet.newAudioClip(
            Thread.currentThread().getContextClassLoader()
                    .getResource("com/novell/xforms/ui/collapse/collapse.wav"));

    public AudioClip levelClick = Applet.newAudioClip(
            Thread.currentThread().getContextClassLoader()
                    .getResource("com/novell/xforms/ui/collapse/levelClick.wav"));

    public AudioClip lineUpClick = Applet.newAudioClip(
            Thread.currentThread().getContextClassLoader()
                    .getResource("com/novell/xforms/ui/collapse/lineUp.wav"));

    /**
     * Creates a default game with default width and height.
     */
    public Collapse() {
        this(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Creates a default game with the specified width and height.
     *
     * @param theWidth  the width of the game in number of pieces.
     * @param theHeight the height of the game in number of pieces.
     */
    public Collapse(int theWidth, int theHeight) {
        this(theWidth, theHeight, DEFAULT_SPEED);
    }

    /**
     * Creates a game with the specified width, height and speed.
     *
     * @param theWidth  the width of the game in number of pieces.
     * @param theHeight the height of the game in number of pieces.
     * @param theSpeed  the delay, or tempo, of the game.
     */
    public Collapse(int theWidth, int theHeight, int theSpeed) {
        setGameWidth(theWidth);
        setGameHeight(theHeight);
        setGameSpeed(theSpeed);

        // Must follow the size setters, since the arrays are sized from gameWidth and gameHeight.
        // The size setters also reallocate them when the size changes later.
        resizeBoardStructure();

        setBackground(Color.black);
        // Needed because the key bindings below use the focused-component input map, and because
        // losing focus pauses the game.
        setFocusable(true);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
                "newline");
        getActionMap().put("newline", new NewLineAction(this));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), "pause");
        getActionMap().put("pause", new PauseAction(this));

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "newgame");
        getActionMap().put("newgame", new NewGameAction(this));

        final ClassLoader loader = Thread.currentThread()
                .getContextClassLoader();

        // Index i holds the icon for piece value i + 1. Value 0 is an empty cell.
        pieces = new Icon[]{
                new ImageIcon(
                        loader.getResource("com/novell/xforms/ui/collapse/red.gif")),
                new ImageIcon(
                        loader.getResource("com/novell/xforms/ui/collapse/blue.gif")),
                new ImageIcon(
                        loader.getResource("com/novell/xforms/ui/collapse/yellow.gif")),
                new ImageIcon(
                        loader.getResource("com/novell/xforms/ui/collapse/gray.gif")),
        };

        pausedIcon = new ImageIcon(
                loader.getResource("com/novell/xforms/ui/collapse/paused.gif"));

        setDoubleBuffered(true);

        MouseAdapter adapter = new MouseAdapter() {
            public void mouseReleased(MouseEvent theEvent) {
                if (isStarted() && !isPaused()) {
                    // Screen rows count down from the top, but theY counts up from the incoming
                    // row (theY 0). With gameHeight 14, a click at pixel y 270 gives row 13, so
                    // theY is 1, which is board[currentOffset - 1], the bottom filled row.
                    int theX = theEvent.getX() / PIECE_SIZE_X;
                    int theY = gameHeight - theEvent.getY() / PIECE_SIZE_Y;

                    if (theY >= 0 && theY <= currentOffset && theX >= 0
                            && theX < gameWidth) {
                        if (collapse(theX, currentOffset - theY)) {
                            repaint();
                        }
                    }
                }
            }
        };

        addMouseListener(adapter);

        // Pauses on focus loss, so the game never keeps running without keyboard input.
        FocusAdapter focusListener = new FocusAdapter() {
            /**
             * Overridden<br>
             * Calls {@link Collapse#setPaused}
             *
             * @see FocusEvent
             */
            public void focusLost(FocusEvent theEvent) {
                setPaused(true);
            }
        };

        addFocusListener(focusListener);

        // get the component's top-level container
        Window topContainer = SwingUtilities.getWindowAncestor(this);

        // A component under construction has no parent yet, so this normally finds no window, and
        // only the component itself carries the focus listener.
        if (topContainer != null) {
            topContainer.addFocusListener(focusListener);
        }
    }

    /**
     * Adds a listener to receive game events.
     *
     * @see CollapseGameListener
     * @see CollapseGameEvent
     */
    public void addCollapseGameListener(CollapseGameListener theListener) {
        listenerList.add(CollapseGameListener.class, theListener);
    }

    /**
     * Removes a listener from receiving game events.
     *
     * @see CollapseGameListener
     */
    public void removeCollapseGameListener(CollapseGameListener theListener) {
        listenerList.remove(CollapseGameListener.class, theListener);
    }

    protected void fireGameStarted() {
        reusableEvent.setType(CollapseGameEvent.GAME_START, getGameSpeed(), 0, getRandomPieces());

        Object[] theListeners = listenerList.getListenerList();

        // EventListenerList stores class/listener pairs. Stepping back by 2 notifies the most
        // recently added listener first.
        for (int i = theListeners.length - 2; i >= 0; i -= 2) {
            if (theListeners[i] == CollapseGameListener.class) {
                ((CollapseGameListener) theListeners[i + 1])
                        .gameStarted(reusableEvent);
            }
        }

        // Runs after every listener has returned, so the requests of all of them are applied
        // together.
        handlePreEventHandler();
    }

    protected void fireGameOver() {
        reusableEvent.setType(CollapseGameEvent.GAME_OVER, getGameSpeed(), 0, getRandomPieces());

        Object[] theListeners = listenerList.getListenerList();

        for (int i = theListeners.length - 2; i >= 0; i -= 2) {
            if (theListeners[i] == CollapseGameListener.class) {
                ((CollapseGameListener) theListeners[i + 1])
                        .gameOver(reusableEvent);
            }
        }

        handlePreEventHandler();
    }

    protected void firePiecesCollapsed(int theNumOfDroppedPieces) {
        reusableEvent.setType(CollapseGameEvent.PIECES_DROPED, getGameSpeed(),
                theNumOfDroppedPieces, getRandomPieces());

        Object[] theListeners = listenerList.getListenerList();

        for (int i = theListeners.length - 2; i >= 0; i -= 2) {
            if (theListeners[i] == CollapseGameListener.class) {
                ((CollapseGameListener) theListeners[i + 1])
                        .pieceCollapsed(reusableEvent);
            }
        }

        handlePreEventHandler();
    }

    protected void fireLineFilled() {
        reusableEvent.setType(CollapseGameEvent.LINE_FILLED, getGameSpeed(), 0, getRandomPieces());

        Object[] theListeners = listenerList.getListenerList();

        for (int i = theListeners.length - 2; i >= 0; i -= 2) {
            if (theListeners[i] == CollapseGameListener.class) {
                ((CollapseGameListener) theListeners[i + 1])
                        .lineFilled(reusableEvent);
            }
        }

        handlePreEventHandler();
    }

    /**
     * Applies the values set by the event handlers on the reusable event.
     *
     * @see CollapseGameEvent#clearBoard
     * @see CollapseGameEvent#insertLines
     * @see CollapseGameEvent
     */
    protected void handlePreEventHandler() {
        // setType preloaded these with the current values, so an untouched event changes nothing.
        // The setters also ignore equal values.
        setGameSpeed(reusableEvent.getSpeed());
        setRandomPieces(reusableEvent.getRandomPieceCount());

        // handle new board
        if (reusableEvent.doClear()) {
            // Clearing comes first so that requested lines land on an empty board.
            clearIncommingAndBoard();
        }

        for (int i = 0; i < reusableEvent.getInsertCount(); i++) {
            // Each loop fills the rest of the incoming line and pushes it. For example, with width
            // 8 and 3 pieces queued, 5 calls add pieces and the sixth pushes. Passing false keeps
            // pushToIncomming from firing lineFilled, which would reset reusableEvent while this
            // loop still reads it.
            while (!pushToIncomming(false))
                ;
        }
    }

    /**
     * Returns the height of the games board in number of pieces.
     *
     * @return The height of the board of the game.
     */
    public int getGameHeight() {
        return gameHeight;
    }

    /**
     * Returns the delay, or "tempo", used when the game runs.
     *
     * @return The speed of this game.
     */
    public int getGameSpeed() {
        return gameSpeed;
    }

    /**
     * Returns the width of the games board in number of pieces.
     *
     * @return The width of the board of the game.
     */
    public int getGameWidth() {
        return gameWidth;
    }

    /**
     * Sets the height of the game.
     *
     * @param theGameHeight the height of the game in number of pieces.
     */
    public void setGameHeight(int theGameHeight) {
        int oldValue = gameHeight;

        // A new size reallocates board and incomming and clears them.
        gameHeight = theGameHeight;

        if (oldValue != gameHeight) {
            resizeBoardStructure();
            clearIncommingAndBoard();
            firePropertyChange(PROP_GAME_HEIGHT, oldValue, theGameHeight);
        }
    }

    /**
     * Sets the delay, or tempo, of the game.
     *
     * @param theGameSpeed the delay between two ticks of the game.
     */
    public void setGameSpeed(int theGameSpeed) {
        int oldValue = gameSpeed;

        gameSpeed = theGameSpeed;

        if (oldValue != gameSpeed) {
            firePropertyChange(PROP_GAME_SPEED, oldValue, theGameSpeed);

            // A TimerTask's period cannot be changed, so a new task is needed for the new delay to
            // take effect.
            if (isStarted()) {
                reschedule();
            }
        }
    }

    /**
     * Sets the width of the game.
     *
     * @param theGameWidth the width of the game in number of pieces.
     */
    public void setGameWidth(int theGameWidth) {
        int oldValue = gameWidth;

        gameWidth = theGameWidth;

        if (oldValue != gameWidth) {
            resizeBoardStructure();
            clearIncommingAndBoard();
            firePropertyChange(PROP_GAME_WIDTH, oldValue, theGameWidth);
        }
    }

    /**
     * Sets this game started.
     *
     * @see Collapse#isStarted
     * @see Collapse#PROP_GAME_STARTED
     */
    public void setStarted(boolean theStarted) {
        boolean oldValue = started;

        started = theStarted;

        if (oldValue != started) {
            firePropertyChange(PROP_GAME_STARTED, oldValue, theStarted);

            // Order matters. Clearing comes before fireGameStarted so that listener-inserted lines
            // survive, and reschedule runs last so the timer uses any speed the listeners set.
            if (theStarted) {
                setPaused(false);
                clearIncommingAndBoard();
                fireGameStarted();
                reschedule();
            }
        }
    }

    /**
     * Checks if the game is running, a call to this method will return
     * true only if the game has been previously started with a call
     * to the {@link #setStarted} method.
     *
     * @return true is the game is running
     * @see Collapse#setStarted
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Sets the pause state of the game.
     *
     * @see Collapse#isPaused
     * @see Collapse#PROP_GAME_PAUSED
     */
    public void setPaused(boolean thePaused) {
        boolean oldValue = paused;

        paused = thePaused;

        if (oldValue != paused) {
            firePropertyChange(PROP_GAME_PAUSED, oldValue, thePaused);

            if (isStarted()) {
                // The timer task cancels itself while paused, so resuming needs a new one.
                if (!thePaused) {
                    reschedule();
                }

                repaint();
            }
        }
    }

    /**
     * Checks if the game is paused. If true paintComponent renders the
     * paused icon instead of the pieces.
     *
     * @return true is the game is paused.
     * @see Collapse#setPaused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Cancelling first keeps a single task feeding pieces. The period must be positive, or
     * Timer.schedule throws IllegalArgumentException. An initial delay of 0 adds the first piece
     * at once.
     */
    private void reschedule() {
        if (addToIncomming != null) {
            addToIncomming.cancel();
        }

        timer.schedule(addToIncomming = new AddToIncomming(this), 0,
                getGameSpeed());
    }

    /**
     * Collapse all pieces on the board, starting at the given position
     * to form a collapsed structure. The structure is also removed from the
     * board.
     *
     * @param x x-position to start collapsing
     * @param y y-position to start collapsing
     * @return true if collapsed structure is formed
     */
    final boolean collapse(int x, int y) {
        // Board rows 0 to currentOffset - 1 hold the stack, with row 0 at the top and
        // currentOffset - 1 just above the incoming line.
        final int piece = board[y][x];

        if (piece == 0) {
            return false;
        }

        Stack stack = new Stack();
        stack.push(new Point(x, y));

        int number = 0;

        while (!stack.isEmpty()) {
            Point p = (Point) stack.pop();

            // The low 16 bits hold the piece value. The sign bit marks a cell visited by this
            // fill, so the mark must be masked off when comparing values.
            if ((board[p.y][p.x] & 0x0000FFFF) == piece
                    && (board[p.y][p.x] & 0x80000000) == 0) {
                number++;
                board[p.y][p.x] = board[p.y][p.x] | 0x80000000;

                if (p.x - 1 >= 0
                        && (board[p.y][p.x - 1] & 0x0000FFFF) == piece
                        && (board[p.y][p.x - 1] & 0x80000000) == 0) {
                    stack.push(new Point(p.x - 1, p.y));
                }

                if (p.x + 1 < gameWidth
                        && (board[p.y][p.x + 1] & 0x0000FFFF) == piece
                        && (board[p.y][p.x + 1] & 0x80000000) == 0) {
                    stack.push(new Point(p.x + 1, p.y));
                }

                if (p.y - 1 >= 0
                        && (board[p.y - 1][p.x] & 0x0000FFFF) == piece
                        && (board[p.y - 1][p.x] & 0x80000000) == 0) {
                    stack.push(new Point(p.x, p.y - 1));
                }

                // Only filled rows take part; the row at currentOffset is never entered from a
                // neighbour.
                if (p.y + 1 < currentOffset
                        && (board[p.y + 1][p.x] & 0x0000FFFF) == piece
                        && (board[p.y + 1][p.x] & 0x80000000) == 0) {
                    stack.push(new Point(p.x, p.y + 1));
                }
            }

        }

        boolean collapsed = false;

        // Fewer than 3 matches leaves the board unchanged except for the visit marks.
        if (number >= 3) {
            // remove the marked pieces, letting the pieces above fall down
            for (int xi = 0; xi < gameWidth; xi++) {
                for (int yi = 0; yi < currentOffset; yi++) {
                    if ((board[yi][xi] & 0x80000000) != 0) {
                        for (int delta = yi; delta > 0; delta--) {
                            board[delta][xi] = board[delta - 1][xi];
                        }

                        board[0][xi] = 0;
                    }
                }
            }

            int nOffset = currentOffset;

            boolean found = false;

            // count the empty rows at the top
            for (int yi = 0; yi < currentOffset && !found; yi++) {
                for (int xi = 0; xi < gameWidth; xi++) {
                    if (board[yi][xi] != 0) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    nOffset--;
                }
            }

            if (nOffset != currentOffset) {
                int diff = currentOffset - nOffset;

                // Moves the stack back up so it starts at row 0 again. For example, with
                // currentOffset 5 and rows 0 and 1 empty, diff is 2, rows 2 to 4 move to rows 0 to
                // 2, and currentOffset becomes 3.
                for (int yi = 0; yi < nOffset; yi++) {
                    for (int xi = 0; xi < gameWidth; xi++) {
                        board[yi][xi] = board[yi + diff][xi];
                    }
                }

                currentOffset = nOffset;
            }

            // Pieces have already fallen to the bottom row, so an empty bottom cell means the
            // whole column is empty.
            if (currentOffset > 0) {
                // close empty columns towards the middle
                for (int kx = 1; kx < gameWidth / 2; kx++) {
                    if (board[currentOffset - 1][kx] == 0) {
                        for (int i = 0; i < currentOffset; i++) {
                            for (int vb = kx; vb > 0; vb--) {
                                board[i][vb] = board[i][vb - 1];
                            }

                            board[i][0] = 0x00000000;
                        }
                    }
                }

                // Right half mirrored: with width 8 this checks columns 6 down to 4, pulling the
                // columns to the right leftward. The outer columns 0 and gameWidth - 1 are never
                // tested.
                for (int kx = gameWidth - 2; kx >= gameWidth / 2; kx--) {
                    if (board[currentOffset - 1][kx] == 0) {
                        for (int i = 0; i < currentOffset; i++) {
                            for (int vb = kx; vb < gameWidth - 1; vb++) {
                                board[i][vb] = board[i][vb + 1];
                            }

                            board[i][gameWidth - 1] = 0x00000000;
                        }
                    }
                }
            }

            collapseClick.play();

            firePiecesCollapsed(number);

            collapsed = true;
        } else {
            // Clears the visit marks so the next click compares plain values.
            for (int yi = 0; yi < gameHeight; yi++) {
                for (int xi = 0; xi < gameWidth; xi++) {
                    board[yi][xi] = board[yi][xi] & 0x7FFFFFFF;
                }
            }
        }

        return collapsed;
    }

    private void resizeBoardStructure() {
        // The extra row keeps board[currentOffset] in range for painting and clicks even when
        // currentOffset has reached gameHeight.
        board = new int[gameHeight + 1][gameWidth];
        incomming = new int[gameWidth];
    }

    private void clearIncommingAndBoard() {
        // clear game matrix
        for (int y = 0; y < gameHeight; y++) {
            for (int x = 0; x < gameWidth; x++) {
                board[y][x] = 0;
            }
        }

        for (int i = 0; i < gameWidth; i++) {
            incomming[i] = 0;
        }

        currentOffset = 0;
        currentIncommingOffset = 0;
    }

    private synchronized void pushIncomming() {
        // If this returns early, the caller still resets currentIncommingOffset and reports the
        // line as pushed.
        if (!isStarted() || isPaused()) {
            // not playing or paused, always exit out
            return;
        }

        // push on game matrix
        for (int i = 0; i < gameWidth; i++) {
            // The new line becomes the bottom row of the stack, at index currentOffset.
            board[currentOffset][i] = incomming[i];
            incomming[i] = 0;
        }

        currentOffset++;

        // The stack has reached the top, which ends the game. With started false, the timer task
        // cancels itself on its next run.
        if (currentOffset == gameHeight) {
            setStarted(false);
            fireGameOver();
            repaint();
        }
    }

    final boolean pushToIncomming() {
        return pushToIncomming(true);
    }

    /**
     * Returns true only on the call that pushes a full line. The random piece drawn on that call
     * is discarded.
     */
    private boolean pushToIncomming(boolean playSound) {
        int piece = randomizer.nextInt(randomPieces) + 1;

        boolean pushed = false;

        if (currentIncommingOffset == gameWidth) {
            pushIncomming();

            if (playSound) {
                // lineFilled is fired only for sound-playing calls, so lines inserted by
                // handlePreEventHandler do not raise nested events.
                fireLineFilled();
            }

            currentIncommingOffset = 0;
            pushed = true;
        } else {
            if (playSound) {
                pieceClick.play();
            }

            incomming[currentIncommingOffset++] = piece;
        }

        repaint();

        return pushed;
    }

    /**
     * Overridden<br>
     *
     * @see JComponent#getPreferredSize
     */
    public Dimension getPreferredSize() {
        // Height includes one extra row for the incoming line, at pixel rows gameHeight *
        // PIECE_SIZE_Y and below.
        return new Dimension(gameWidth * PIECE_SIZE_X,
                (gameHeight + 1) * PIECE_SIZE_Y);
    }

    /**
     * Keeps layouts from shrinking the component below the full board.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Overridden<br>
     * Paints the board and the incoming line.
     *
     * @see JComponent#paintComponent
     */
    public void paintComponent(Graphics g) {
        // clear background
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        // y 0 reads board[currentOffset] into the incoming row's slot; the incoming loop below
        // paints over it.
        for (int y = 0; y <= currentOffset; y++) {
            for (int x = 0; x < gameWidth; x++) {
                int piece = board[currentOffset - y][x];

                if (piece >= 1 && piece <= pieces.length) {
                    try {
                        // While paused or stopped, every occupied cell shows pausedIcon, so the
                        // colours are hidden.
                        if (!isPaused() && isStarted()) {
                            pieces[piece - 1].paintIcon(this, g,
                                    x * PIECE_SIZE_X + 1, (gameHeight - y) * PIECE_SIZE_Y + 1);
                        } else {
                            pausedIcon.paintIcon(this, g,
                                    x * PIECE_SIZE_X + 1, (gameHeight - y) * PIECE_SIZE_Y + 1);
                        }
                    } catch (ArrayIndexOutOfBoundsException theEx) {
                        System.out.println("Out of bound " + (piece - 1));
                    }
                } else {
                    g.setColor(getBackground());
                    // Leaves a 1-pixel border around each cell, matching the 1-pixel icon offset.
                    g.fillRect(x * PIECE_SIZE_X + 1,
                            (gameHeight - y) * PIECE_SIZE_Y + 1, PIECE_SIZE_X - 2, PIECE_SIZE_Y - 2);
                }
            }
        }

        for (int i = 0; i < gameWidth; i++) {
            final int piece = incomming[i];

            if (piece == 0) {
                g.setColor(getBackground());
                g.fillRect(i * PIECE_SIZE_X, gameHeight * PIECE_SIZE_Y, PIECE_SIZE_X, PIECE_SIZE_Y);
            } else {
                if (!isPaused() && isStarted()) {
                    pieces[piece - 1].paintIcon(this, g, i * PIECE_SIZE_X + 1,
                            gameHeight * PIECE_SIZE_Y + 1);
                } else {
                    pausedIcon.paintIcon(this, g, i * PIECE_SIZE_X + 1,
                            gameHeight * PIECE_SIZE_Y + 1);
                }
            }

            if (!isPaused() && isStarted()) {
                // A translucent yellow double outline marks the incoming slots only while play is
                // running.
                g.setColor(new Color(255, 238, 51, 200));
                g.drawRect(i * PIECE_SIZE_X, gameHeight * PIECE_SIZE_Y, PIECE_SIZE_X - 1,
                        PIECE_SIZE_Y - 1);
                g.drawRect(i * PIECE_SIZE_X + 1, gameHeight * PIECE_SIZE_Y + 1, PIECE_SIZE_X - 2,
                        PIECE_SIZE_Y - 2);
            }
        }
    }

    /**
     * Returns the current number of random pieces.
     *
     * @return the number if random pieces in this game.
     */
    public int getRandomPieces() {
        return randomPieces;
    }

    /**
     * Sets the number of pieces to randomize during the game.
     *
     * @param theRandomPieces the number of random pieces.
     */
    public void setRandomPieces(int theRandomPieces) {
        int oldValue = randomPieces;

        randomPieces = theRandomPieces;

        if (oldValue != randomPieces) {
            firePropertyChange(PROP_RANDOM_PIECES, oldValue, theRandomPieces);
        }
    }

    static class PauseAction extends AbstractAction {
        private final Collapse collapse;

        public PauseAction(Collapse theCollapse) {
            super("pause-action");
            collapse = theCollapse;
        }

        public void actionPerformed(ActionEvent theEvent) {
            if (collapse.isStarted()) {
                collapse.setPaused(!collapse.isPaused());
            }
        }
    }

    static class NewGameAction extends AbstractAction {
        private final Collapse collapse;

        public NewGameAction(Collapse theCollapse) {
            super("new-game-action");
            collapse = theCollapse;
        }

        public void actionPerformed(ActionEvent theEvent) {
            // F2 is ignored while a game is running.
            if (!collapse.isStarted()) {
                collapse.setStarted(true);
            }
        }
    }

    static class NewLineAction extends AbstractAction {
        private final Collapse collapse;

        public NewLineAction(Collapse theCollapse) {
            super("new-line-action");
            collapse = theCollapse;
        }

        public void actionPerformed(ActionEvent theEvent) {
            if (collapse.isStarted() && !collapse.isPaused()) {
                // Space fills the rest of the incoming line and pushes it at once.
                while (!collapse.pushToIncomming(true))
                    ;
            }
        }
    }

    /**
     * Runs on the Timer thread. The push is handed to the Swing event thread through invokeLater,
     * so board changes share a thread with painting and mouse handling.
     */
    static class AddToIncomming extends TimerTask {
        final Collapse collapse;

        AddToIncomming(Collapse theCollapse) {
            collapse = theCollapse;
        }

        public void run() {
            if (collapse.isStarted() && !collapse.isPaused()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        collapse.pushToIncomming();
                    }
                });
            } else {
                // Stopping or pausing ends this task; reschedule creates a new one when play
                // resumes.
                cancel();
            }
        }
    }
}
