/*
 * Reacts to controls in a BrowserPanel's connection-options section by action command: two
 * commands open file choosers and write the chosen absolute path into the certificate or key
 * field, and two checkbox commands enable or disable dependent widgets. The panel's components are
 * reached only through BrowserPanel's static accessors, so the panel owns all the state and this
 * listener keeps nothing but the panel reference.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

class ConnectionOptionsListener implements ActionListener
{
    final BrowserPanel optionsPanel;
    private static final String[] strings;
    static
    {
      strings = new String[] { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };
    }

    private static String decode( String s )
    {
        char[] chars = s.toCharArray();
        for( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch( i % 5 )
            {
                case 0: key = 69; break;
                case 1: key = 53; break;
                case 2: key = 58; break;
                case 3: key = 2; break;
                default: key = 108; break;
            }
            chars[i] = ( char ) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
    
    private ConnectionOptionsListener( BrowserPanel optionsPanel )
    {
        this.optionsPanel = optionsPanel;
    }

    public void actionPerformed( ActionEvent ev )
    {
        // Commands are matched against the decoded table in this order; an unmatched command is
        // ignored.
        if( ev.getActionCommand().equals( strings[1] ) )
        {
            // A cancelled chooser leaves the field unchanged.
            if( BrowserPanel.getCertificateChooser( optionsPanel ).showOpenDialog( optionsPanel ) == JFileChooser.APPROVE_OPTION )
            {
                File file = BrowserPanel.getCertificateChooser( optionsPanel ).getSelectedFile();
                BrowserPanel.getCertificateField( optionsPanel ).setText( file.getAbsolutePath() );
            }
        }
        else if( ev.getActionCommand().equals( strings[2] ) )
        {
            if( BrowserPanel.getKeyChooser( optionsPanel ).showOpenDialog( optionsPanel ) == JFileChooser.APPROVE_OPTION )
            {
                File file = BrowserPanel.getKeyChooser( optionsPanel ).getSelectedFile();
                BrowserPanel.getKeyField( optionsPanel ).setText( file.getAbsolutePath() );
            }
        }
        else if( ev.getActionCommand().equals( strings[0] ) )
        {
            // The event source must be a JCheckBox; each dependent widget is enabled exactly when
            // it is checked.
            JCheckBox checkbox = ( JCheckBox ) ev.getSource();
            BrowserPanel.getKeyField( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getCertificateLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getCertificateField( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getCertificateBrowseButton( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getKeyLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getKeyBrowseButton( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPasswordLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getPasswordField( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getOptionLabel( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getOptionField( optionsPanel ).setEnabled( checkbox.isSelected() );
            BrowserPanel.getOptionCheckBox( optionsPanel ).setEnabled( checkbox.isSelected() );
            // setSelected does not fire an ActionEvent, so the strings[3] branch does not run
            // here; the option field was already disabled above.
            if( !checkbox.isSelected() )
            {
                checkbox = BrowserPanel.getOptionCheckBox( optionsPanel );
                checkbox.setSelected( false );
            }
        }
        else if( ev.getActionCommand().equals( strings[3] ) )
        {
            // Only the option field follows this checkbox; its label and the checkbox itself
            // follow the outer checkbox.
            JCheckBox checkbox = ( JCheckBox ) ev.getSource();
            BrowserPanel.getOptionField( optionsPanel ).setEnabled( checkbox.isSelected() );
        }
    }

    /**
     * The toggle listener argument is not kept; construction delegates to the private constructor
     * with just the panel.
     */
    ConnectionOptionsListener( BrowserPanel optionsPanel, PasswordToggleListener ptl )
    {
        this( optionsPanel );
    }
}
