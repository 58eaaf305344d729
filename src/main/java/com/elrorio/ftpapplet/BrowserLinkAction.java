/*
 * Opens a web page in the hosting browser when the action runs: execute takes the link URL from
 * the session, or assembles a fallback from the static string table, and passes it with a target
 * name to the applet context.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class BrowserLinkAction extends ThemedButton implements ActionCommand
{
	private static final String[] strings;
	static
	{
		strings = new String[] { decode( "" ), decode( "" ), decode( "" ) };
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, then interns the result.
	 */
	private static String decode( String s )
	{
		char[] chars = s.toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0: key = 51; break;
				case 1: key = 126; break;
				case 2: key = 100; break;
				case 3: key = 92; break;
				default: key = 111; break;
			}
			chars[i] = ( char ) ( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
	
    public BrowserLinkAction(ActionListener listener,AppletSession context,String command){
        super( listener, context, command );
    }

    public void execute(){
        try
        {
            String page_key = session.getLinkUrl();
            String secondWord = strings[1].split( " " )[1];
            // The fallback needs strings[1] to hold at least two space-separated words, the second
            // with at least three characters, or split or substring throws.
            if(page_key == null)
                page_key = strings[0] + secondWord.substring( 0, 3 );

            // The top container must be a JApplet; only MalformedURLException is caught here.
            JApplet applet = ( JApplet ) session.getTopContainer();
            URL url = new URL( page_key );

            applet.getAppletContext().showDocument( url,strings[2] );
        }
        catch ( MalformedURLException e ){
            e.printStackTrace();
        }
    }
}
