/*
 * Ends the standalone program: execute shuts the session down, hides and disposes the frame, then
 * exits the JVM.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class QuitAction extends ActionBase implements ActionCommand
{
    public QuitAction( ActionListener listener, AppletSession context,String command ){
        super( listener, context, command );
    }

    public void execute(){

        Container container = session.getTopContainer();

        // In a container that is not a JFrame, such as an applet, nothing happens.
        if(!(container instanceof JFrame))
            return;

        session.shutdown();

        JFrame frame = ( JFrame ) container;
        frame.setVisible(false);
        frame.dispose();

        System.exit(1);
    }
}
