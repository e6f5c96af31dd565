/*
 * Modal dialog that shows a certificate's issuer name and asks the user to accept or reject it.
 * showCertificate blocks until a button hides the dialog, then returns the choice made by the
 * button listeners.
 */
package com.novell.xforms.xplorer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CertificateDialog extends JDialog
{
	JLabel issuer = new JLabel();
	
	boolean accepted = false;
	
	public CertificateDialog( Frame owner )
	{
		super( owner, "Certificate", true );
		initializeComponents();
	}
	
	public boolean showCertificate( X509Certificate cert )
	{
		// Reset before showing, so closing the window without pressing a button counts as
		// rejection.
		this.accepted = false;
		
		issuer.setText( cert.getIssuerDN().getName() );
		
		this.pack();
		this.setLocationRelativeTo( this.getParent() );
		// Because the dialog is modal, this call returns only after Ok or Cancel has set accepted
		// and hidden the dialog.
		this.setVisible( true );
		return this.accepted;
	}
	
	private void initializeComponents()
	{
		JLabel image = new JLabel( new ImageIcon( Thread.currentThread().getContextClassLoader().getResource( "com/novell/xforms/resources/shake.png" ) ) );
		
		JButton p_ok = new JButton( "Ok" );
		
		JButton p_cancel = new JButton( "Cancel" );
		
		// Cancel is the default button, so pressing Enter rejects the certificate.
		this.getRootPane().setDefaultButton( p_cancel );
		
		image.setOpaque( false );
		
		JPanel bpanel = new JPanel( new BorderLayout() );
		bpanel.add( p_ok, BorderLayout.WEST );
		bpanel.add( p_cancel, BorderLayout.EAST );
		
		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( image, BorderLayout.WEST );
		
		panel.add( this.issuer, BorderLayout.EAST );
		
		panel.add( bpanel, BorderLayout.SOUTH );
		
		p_ok.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				accepted = true;
				setVisible( false );
			}
			
		});
		
		p_cancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				accepted = false;
				setVisible( false );
			}
			
		});
		
		this.setContentPane( panel );
	}
}
