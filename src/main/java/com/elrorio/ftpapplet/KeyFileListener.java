/*
 * Reacts to the public-key section of a BrowserPanel by action command: one command opens the
 * public-key file chooser and writes the chosen absolute path into the key field, and the other is
 * a checkbox that enables or disables the key and passphrase widgets. All widgets are reached
 * through BrowserPanel's static accessors.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

class KeyFileListener implements ActionListener
{
    final BrowserPanel optionsPanel;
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
                case 0: key = 17; break;
                case 1: key = 56; break;
                case 2: key = 13; break;
                case 3: key = 62; break;
                default: key = 6; break;
            }
            chars[i] = ( char ) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    private KeyFileListener( BrowserPanel optionsPanel )
    {
        this.optionsPanel = optionsPanel;
    }

    public void actionPerformed( ActionEvent ev )
    {
        if( ev.getActionCommand().equals( strings[0] ) )
        {
            // If the chooser is cancelled, the field keeps its text.
            if( BrowserPanel.getPublicKeyChooser( optionsPanel ).showOpenDialog( optionsPanel ) == JFileChooser.APPROVE_OPTION )
            {
                File file = BrowserPanel.getPublicKeyChooser( optionsPanel ).getSelectedFile();
                BrowserPanel.getPublicKeyField( optionsPanel ).setText( file.getAbsolutePath() );
            }
        }
        else if( ev.getActionCommand().equals( strings[1] ) )
        {
            // The source must be a JCheckBox; all five widgets are enabled exactly when it is
            // checked, and any other command is ignored.
            JCheckBox checkbox = ( JCheckBox ) ev.getSource();
            BrowserPanel.getPublicKeyLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPublicKeyField( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPublicKeyBrowseButton( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPassphraseLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPassphraseField( optionsPanel ).setEnabled( checkbox.isSelected() );
        }
    }

    /**
     * The toggle listener argument is not kept; only the panel is stored, through the private
     * constructor.
     */
    KeyFileListener( BrowserPanel optionsPanel, PasswordToggleListener ptl )
    {
        this( optionsPanel );
    }
}
