/*
 * Opens the URI held in a static field in the default desktop browser whenever an action fires;
 * the frame given to the constructor is stored but not read by the handler.
 */
package com.elrorio.ftpapplet;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

/**
 * Opens a fixed link in the desktop browser.
 */
class BrowseActionListener implements ActionListener {

    final FtpClientFrame frame;

    /**
     * Assigned once in the static initializer and parsed into a new URI on every action.
     */
    static private final String uri;



    BrowseActionListener(FtpClientFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(new URI(uri));
        }
        catch(Exception ex) {
            // A failure to parse or browse is printed and otherwise ignored.
            ex.printStackTrace();
        }
    }

    static {
        uri = new String("").intern();
    }
}
