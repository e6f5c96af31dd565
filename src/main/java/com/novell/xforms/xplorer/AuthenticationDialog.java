/*
 * Modal login dialog that collects a user name and password for an XFormsAuthenticationEvent.
 * authenticate stores the event, prefills the fields, resets the event's credentials, shows the
 * realm and blocks until Ok or Cancel hides the dialog. actionPerformed then either writes the
 * typed credentials into the event or cancels it, so callers read the outcome from the event after
 * authenticate returns.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.processor.XFormsAuthenticationEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticationDialog extends JDialog implements ActionListener
{
	
	JTextField t_username = new JTextField();
	JPasswordField t_password = new JPasswordField();
	JLabel realm = new JLabel( "Realm: ");
	XFormsAuthenticationEvent authenticationEvent = null;
	
	
	public AuthenticationDialog( JFrame owner )
	{
		super( owner, "Login" );
		setLocationRelativeTo( owner );
		
		initComponents();
	}

	
	protected void initComponents()
	{
		
		JLabel l_username = new JLabel( "User name:", null, JLabel.LEFT );
		JLabel l_password = new JLabel( "Password:" );

		JButton ok = new JButton( "Ok" );
		JButton cancel = new JButton( "Cancel" );
		
		GridBagConstraints c = new GridBagConstraints();
		JPanel composite = new JPanel( new GridBagLayout() );
		composite.setBorder( BorderFactory.createEmptyBorder( 7, 7, 7, 7 ) );
		
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets  = new Insets( 10, 0, 10, 0 );
		composite.add( realm, c );
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
	
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets  = new Insets( 0, 0, 0, 20 );
		composite.add( l_username, c );
	
		c.weightx = 1.0;
		c.weighty = 0.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets( 5, 0, 0, 0 );
		composite.add( t_username, c );
		
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets  = new Insets( 0, 0, 0, 20 );
		composite.add( l_password, c );

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets( 5, 0, 0, 0 );
		composite.add( t_password, c );
		
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets = new Insets( 15, 0, 0, 10  );
		composite.add( cancel, c );

		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.insets = new Insets( 15, 0, 0, 0  );
		composite.add( ok, c );
		
		setContentPane( composite );
		// Ok is the default button, so pressing Enter submits the credentials.
		getRootPane().setDefaultButton( ok );
		setModal( true );
		setResizable( false );
		
		pack();
		
		ok.addActionListener( this );
		cancel.addActionListener( this );
	}
	
	
	public void actionPerformed(ActionEvent ev)
	{
		JButton b = (JButton)ev.getSource();
		// The button is told apart by its text, so any other label sends a press down the cancel
		// branch.
		if ( "Ok".equals( b.getText() ) )
		{
			// The password char array is turned into a String before it is handed to the event.
			this.authenticationEvent.setAuthentication( this.t_username.getText(), new String( this.t_password.getPassword() ) );
		}
		else
		{
			this.authenticationEvent.doCancel();
		}
			
		setVisible( false );
	}
	

	public void authenticate( XFormsAuthenticationEvent authEvent )
	{
		this.authenticationEvent = authEvent;
		
		// A field is filled when the event carries a value or on the first failed attempt. In the
		// second case a null value clears the field.
		if ( authEvent.getUserName() != null || authEvent.getFailedAttemps() == 1 )
			t_username.setText( authEvent.getUserName() );
		
		if ( authEvent.getPassword() != null || authEvent.getFailedAttemps() == 1 )
			t_password.setText( authEvent.getPassword() );
		
		// Credentials are reset before showing, so closing the window without pressing a button
		// leaves the event with no user name or password and no cancel.
		authenticationEvent.setAuthentication( null, null );
		realm.setText( authEvent.getRealm() );
		
		setTitle( "Connect to " + authEvent.getURL().substring( 0, authEvent.getURL().lastIndexOf( ':' ) ) );		
		t_username.requestFocus();
	
		// The dialog is modal, so show returns only after actionPerformed hides it.
		show();
	}
}
