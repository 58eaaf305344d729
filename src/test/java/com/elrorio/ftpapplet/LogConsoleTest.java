/*
 * Connects through WebDavWindow and reads the first JTextArea in the content pane as the log; it
 * must hold the folder's PROPFIND request with the 207 Multi-Status reply on the same line.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** The log console below the panes, against the WebDAV server. */
class LogConsoleTest extends WebDavWindow {

    @Test
    void showsTheRequestsAndReplies() throws Exception {
        open();
        connect();
        String log = onEdt(() -> find(frame.getContentPane(), JTextArea.class).getText());
        assertTrue(log.contains("PROPFIND " + URI.create(folderUrl()).getPath() + " HTTP/1.1 207 Multi-Status"), log);
    }
}
