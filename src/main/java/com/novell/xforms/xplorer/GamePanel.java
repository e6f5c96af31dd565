/*
 * Hosts a Collapse game with labels for points and lines still needed, and drives its difficulty
 * through the game's listener callbacks. The games table holds one row per level. gameStarted
 * applies row 0, lineFilled counts filled lines and moves to the next row when the level's target
 * is reached, and pieceCollapsed adds points weighted by level. Level, points and line count are
 * the state these callbacks share.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.ui.collapse.Collapse;
import com.novell.xforms.ui.collapse.CollapseGameEvent;
import com.novell.xforms.ui.collapse.CollapseGameListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GamePanel extends JPanel implements CollapseGameListener
{
	public GamePanel()
	{
		super( new GridBagLayout() );
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0d;
		c.weighty = 0.0d;
		// The game spans five rows in the left column, the four labels fill rows 0 to 3 beside it,
		// and the help text below takes all spare height.
		c.gridheight = 5;
		c.insets = new Insets( 3, 3, 3, 20 );
		add( game, c );

		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridheight = 1;
		c.insets = new Insets( 3, 3, 3,  3 );
		add( points, c );
		
		c.gridy = 1;
		c.insets = new Insets( 3, 3, 3, 3  );
		add( outPoints, c );
		
		c.gridy = 2;
		c.insets = new Insets( 3, 3, 3, 3  );
		add( linesToGo, c );

		c.gridy = 3;
		c.insets = new Insets( 3, 3, 3, 3  );
		add( outToGo, c );
		
		c.gridy = 5;
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0d;
		add( help, c );
		
		help.setEditable( false );
		help.setText( "Press (F2) for new game. (P) for pause and resume." );
		
		game.addCollapseGameListener( this );
	}
	
	/*
	 * 0 = speed
	 * 1 = lines to fill for the next level (-1 = unbounded)
	 * 2 = random piece count
	 * 3 = lines inserted at start
	 */
	static int[][] games = new int[][]{{ 500, 15,  3, 5 }, { 400, 20, 3, 5}, { 300, 25, 3, 5},
								  { 400, 20, 4, 5 }, { 300, 25, 4, 5 },
								  { 250, 50, 4, 7 }, { 200, 60, 4, 7 }, { 100, 80, 4, 7},
								  { 50,  100, 4, 8 }, 
								  { 10, -1, 4, 9 } };
	int level = 0;
	int pointTotal = 0;
	int lines = 0;
	
	
	public void gameOver( CollapseGameEvent ev ){}
	
	public void gamePaused( CollapseGameEvent ev )
	{
		
	}
	
	public void gameRestarted( CollapseGameEvent ev )
	{
		
	}
	
	public void gameStarted( CollapseGameEvent ev )
	{
		level = 0;
		pointTotal = 0;
		lines = 0;
		
		ev.clearBoard();
		ev.insertLines( games[ level ][ 3 ] );
		ev.setSpeed( games[ level ][ 0 ] );
		ev.setRandomPieceCount( games[ level ][ 2 ] );
		
		outToGo.setText( String.valueOf( games[ level ][ 1 ] - lines  ) );
		outPoints.setText( String.valueOf( pointTotal ) );
	}
	
	public void lineFilled( CollapseGameEvent ev )
	{
		lines++;
		// A target of -1 means the level never changes, so the last row, index 9, is never passed
		// and level never runs beyond the table.
		if ( games[ level ][ 1 ] != -1 )
		{
			// Example: level 0 needs 15 lines. The 15th resets lines to 0, moves to level 1,
			// rebuilds the board with 5 inserted lines at speed 400, and the label shows 20.
			if ( lines == games[ level ][ 1 ] )
			{
				lines = 0;
				level++;
				
				ev.clearBoard();
				ev.insertLines( games[ level ][ 3 ] );
				ev.setSpeed( games[ level ][ 0 ] );
				ev.setRandomPieceCount( games[ level ][ 2 ] );
				
				
				game.levelClick.stop();
				game.levelClick.play();
			}
			outToGo.setText( String.valueOf( games[ level ][ 1 ] - lines  ) );
		}
		else
			outToGo.setText( "unbounded" );
	}
	
	public void pieceCollapsed( CollapseGameEvent ev )
	{
		// Points scale with level: 4 pieces dropped at level 2 add 4 * 3 = 12.
		pointTotal += ev.getPiecesDropped() * ( level + 1 );
		outPoints.setText( String.valueOf( pointTotal ) );
	}
	
	JLabel points = new JLabel( "Points" );
	JLabel outPoints = new JLabel( "0" );
	JLabel linesToGo = new JLabel( "Lines left" );
	JLabel outToGo = new JLabel( "?" );
	JEditorPane help = new JEditorPane();
	Collapse game = new Collapse();
	
}
