package com.novell.xforms.xplorer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel
{

	private static final long serialVersionUID = 237468549587989825L;
	
	public BackgroundPanel()
	{
		super();
		initComponents();
	}
	
	private void initComponents()
	{
		this.setLayout( new BorderLayout() );
	}
	
	public void setIcon( Icon icon )
	{
		this.icon = icon;
		invalidate();
	}
	
	public Icon getIcon()
	{
		return this.icon;
	}
	
	public void setBackgroundImage( Image image )
	{
		this.image = image;
		invalidate();
	}
	
	public Image getBackgroundImage()
	{
		return this.image;
	}
	
	
	/**
	 * The background is filled first. The image starts at the icon's width and is drawn at the
	 * full panel size, e.g. with a 32-pixel icon in a 200-pixel panel it spans x 32 to 232. The
	 * icon is then drawn at the origin.
	 */
	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		
		if ( image != null )
		{
			int ix = icon == null ? 0 : icon.getIconWidth();
			g.drawImage( image, ix, 0, this.getWidth(), this.getHeight(), null );
		}
		
		if ( icon != null )
		{
			icon.paintIcon( this, g, 0, 0 );
		}
	}
	
	Image image = null;
	Icon icon = null;
}
