/*
 * Verifies SSH host keys by fingerprint: verify formats the key in OpenSSH style and, when the
 * session calls it unknown, opens a HostKeyDialog with this object as its listener. The dialog's
 * three callbacks set the shared accepted flag, and verify throws VerificationException once the
 * prompt returns unless a callback set it to true. Accepting with save writes the fingerprint into
 * the connection settings and persists them; rejecting cancels the session and logs a message.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.ftpapplet.settings.SettingsStore;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.KeyFingerprintFormatter;
import com.elrorio.inet.ssh.util.OpenSSHFingerprintFormatter;
import com.elrorio.inet.ssh.util.VerificationException;

import java.net.InetAddress;

import javax.swing.JOptionPane;

public class FingerprintVerifier implements HostKeyVerifier, HostKeyPromptListener
{
  private final AppletSession                          applet;

  private final ConnectionSettings           settings;
  
  private final KeyFingerprintFormatter formatter;
  private final HostKeyDialog         dialog;
  
  /**
   * Last formatted fingerprint, set by verify and read by saveFingerprint.
   */
  private       String                                 fingerprint;
  
  private       boolean                                accepted;
  
  private static final String[] strings;
  static
  {
    strings = new String[] { decode( "" ), decode( "" ) };
  }
  
  private static String decode( String s )
  {
    char[] chars = s.toCharArray();
    for( int i = 0; i < chars.length; i++ )
    {
      int key;
      switch( i % 5 )
      {
        case 0: key = 95; break;
        case 1: key = 102; break;
        case 2: key = 88; break;
        case 3: key = 50; break;
        default: key = 100; break;
      }
      chars[i] = ( char ) ( chars[i] ^ key );
    }
    return new String( chars ).intern();
  }
  
  
  public FingerprintVerifier( AppletSession applet, ConnectionSettings settings )
  {
    this.applet = applet;
    this.settings = settings;
    
    formatter = new OpenSSHFingerprintFormatter();
    dialog = new HostKeyDialog( this.applet.getParentComponent(), this.applet );
  }
  
  
  public void verify( InetAddress address, byte[] keyBlob ) throws VerificationException
  {
    fingerprint = formatter.format( keyBlob );

    if( applet.isUnknownHostKey( fingerprint ) )
    {
      accepted = false;
      dialog.setHost( address.getHostAddress() );
      dialog.setFingerprint( fingerprint );
      // checkAccepted reads the flag as soon as prompt returns; if prompt returns before any
      // callback runs, accepted is still false and verification fails.
      dialog.prompt( this );

      checkAccepted();
    }
  }
  
  
  public void acceptAndSave( HostKeyDialog dialog )
  {
    accepted = true;
    
    // Saving happens before close; a save failure only shows a message, and accepted stays true,
    // so the key is still used.
    saveFingerprint();
    
    dialog.close();
  }
  
  
  public void acceptOnce( HostKeyDialog dialog )
  {
    accepted = true;
    
    dialog.close();
  }
  
  
  public void reject( HostKeyDialog dialog )
  {
    accepted = false;
    
    rejectHostKey();
    
    dialog.close();
  }
  
  
  private void checkAccepted() throws VerificationException
  {
    if( !accepted ) throw new VerificationException();
  }
  
  
  private void saveFingerprint()
  {
    settings.setFingerprint( fingerprint );
        
    SettingsStore controller = ( SettingsStore )applet.getSettingsManager();
    try
    {
      controller.update( settings );
      controller.save();
    }
    catch( Exception e )
    {
      // strings[1] is shown as the dialog text itself, not looked up as a resource key.
      JOptionPane.showMessageDialog( applet.getParentComponent(), strings[1] );
    }
  }
  
  
  private void rejectHostKey()
  {
    applet.setCancelled( true );
    applet.getStatusLog().append( applet.getMessage( strings[0] ) );
  }
}
