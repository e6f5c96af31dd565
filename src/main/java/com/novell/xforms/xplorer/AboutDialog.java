/*
 * Builds the about dialog: a card panel showing a splash image on the left, and release and build
 * labels with a Close button on the right. Pressing the Release label flips the card panel to a
 * game panel. Close only hides the dialog, so the same instance can be shown again.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.resources.ResourceHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutDialog extends JDialog
{
	
	public AboutDialog( JFrame owner )
	{
		super( owner );
		
		// The card names "image" and "game" must match the strings passed to show here and in the
		// mouse listener.
		switcher.add( about, "image" );
		switcher.add( gamePanel, "game" );
		cardLayout.show( switcher, "image" );
		
		JPanel panel = new JPanel( new GridBagLayout() );
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0d;
		// Label rows get a 3-pixel top inset and value rows none, so each value sits directly
		// under its label.
		c.insets = new Insets( 3, 20, 3, 10 );
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add( releaseL, c );
		
		c.gridy = 1;
		c.insets = new Insets( 0, 20, 3, 10 );
		panel.add( release, c );

		
		c.gridy = 2;
		c.insets = new Insets( 3, 20, 3, 10 );
		panel.add( buildL, c );
		
		c.gridy = 3;
		c.insets = new Insets( 0, 20, 3, 10 );
		panel.add( build, c );
		
		// This empty panel takes all spare vertical space (weighty 1), which pushes the Close
		// button to the bottom of the column.
		c.insets = new Insets( 40, 20, 3, 10 );
		c.gridy = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0d;
		panel.add( new JPanel(), c );
		
		c.gridy = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 0.0d;
		c.anchor = GridBagConstraints.SOUTHEAST;
		panel.add( ok, c );

		JPanel p = new JPanel( new BorderLayout() );
		p.add( switcher, BorderLayout.CENTER );
		p.add( panel, BorderLayout.EAST );
		
		setContentPane( p );
		
		setTitle( "About Novell XForms Technology Previes" );
		
		// clicking the "Release" label switches the image to the hidden game
		releaseL.addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent ev )
			{
				cardLayout.show( switcher, "game" );
				gamePanel.transferFocus();
			}
		});
		
		ok.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				setVisible( false );
			}
		});
	}
	
	GamePanel gamePanel = new GamePanel();
	JLabel about = new JLabel( new ImageIcon( Thread.currentThread().getContextClassLoader().getResource( "com/novell/xforms/xplorer/resources/xforms_splash.jpg" )  ) );
	
	CardLayout cardLayout = new CardLayout();
	JPanel switcher  = new JPanel(cardLayout);
	JLabel splash = new JLabel( new ImageIcon( Thread.currentThread().getContextClassLoader().getResource( "com/novell/xforms/xplorer/resources/xforms_splash.jpg" ) ) );
	JLabel releaseL = new JLabel( "Release" );
	/**
	 * The release and build text come from the message resources under the keys RELEASE and BUILD.
	 */
	JLabel release = new JLabel( ResourceHelper.getMessage( "RELEASE" ) );
	JLabel buildL = new JLabel( "Build" );
	JLabel build = new JLabel( ResourceHelper.getMessage( "BUILD" ) );
	JButton ok = new JButton( "Close" );

}
