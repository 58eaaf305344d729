/*
 * Handles the confirm action of an FtpClientFrame: when the frame reports that a notice is
 * required, it first shows a plain message dialog with localized title and body, then finishes the
 * frame's action.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ConfirmDialogListener implements ActionListener
{
    final FtpClientFrame dialog;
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
                case 0: key = 68; break;
                case 1: key = 32; break;
                case 2: key = 45; break;
                case 3: key = 119; break;
                default: key = 47; break;
            }
            chars[i] = ( char ) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    ConfirmDialogListener( FtpClientFrame dialog )
    {
        this.dialog = dialog;
    }

    public void actionPerformed( ActionEvent ev )
    {
        // showMessageDialog is modal, so finishAction runs only after the user dismisses the
        // notice; without a notice it runs at once.
        if( FtpClientFrame.isNoticeRequired( dialog ) )
        {
            // strings[1] is the resource key for the message body and strings[0] the key for the
            // title, both resolved through the session's resources.
            JOptionPane.showMessageDialog( FtpClientFrame.getSession( dialog ).getParentComponent(), FtpClientFrame.getSession( dialog ).getResources().getText( strings[1] ),
                FtpClientFrame.getSession( dialog ).getResources().getText( strings[0] ), JOptionPane.PLAIN_MESSAGE );
        }
        FtpClientFrame.finishAction( dialog );
    }
}
