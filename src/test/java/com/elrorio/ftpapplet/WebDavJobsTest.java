package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Each job of the window once, from the quick-connect bar and the menu bar, against the WebDAV server. */
class WebDavJobsTest extends WebDavWindow {

    @Test
    void connectsWithUserAndPasswordAndListsTheFolder() throws Exception {
        open();
        connect();
        assertTrue(session.getTransfer().isConnected());
    }

    @Test
    void refreshShowsWhatChangedOnTheServer() throws Exception {
        open();
        connect();
        dav("PUT", folder + "/c.txt", "charlie");
        menu("Remote", "Refresh");
        awaitRemote("[, sub, a.txt, b.txt, c.txt]");
    }

    @Test
    void disconnects() throws Exception {
        open();
        connect();
        menu("Remote", "Disconnect");
        long end = System.currentTimeMillis() + 10000;
        while (session.getTransfer().isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(session.getTransfer().isConnected());
    }

    @Test
    void showsAnErrorForAnEmptyHostOrAWrongPassword() throws Exception {
        open();
        connect("", USER, PASSWORD, "");
        assertTrue(awaitError().startsWith("No transfer for the protocol"));
        connect(URL, USER, PASSWORD + "x", "");
        assertTrue(awaitError().contains("401"));
        assertNull(session.getTransfer());
        // a step after the login that fails (opening the remote folder, at the masked separator) ends the connect with an error
        connect(folderUrl(), USER, PASSWORD, "sub");
        assertTrue(awaitError().startsWith("Not connected"));
    }

    /**
     * WebDavFileTransfer.currentPath() strips its masked separator (messages[2], empty) off the
     * path until none is left and then fails, and every other job calls it: entering a folder,
     * going up, downloading, uploading, renaming, making a folder and deleting all reach the
     * transfer from the window and stop there, with the server and the local folder as they were.
     */
    @Test
    void theMaskedSeparatorStopsTheOtherJobsAtTheTransfer() throws Exception {
        Files.write(local.resolve("up.txt"), "upload".getBytes());
        open();
        connect();
        enter("sub");
        JTable localTable = frame.getApplet().getLocalTable();
        long end = System.currentTimeMillis() + 10000;
        while (onEdt(localTable::getRowCount) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        select(localTable, "up.txt");
        menu("Local", "Upload");
        select(remoteTable(), "b.txt");
        menu("Remote", "Download");
        menu("Remote", "Rename");
        answerName("c.txt");
        menu("Remote", "New folder");
        answerName("made");
        awaitError();
        select(remoteTable(), "a.txt");
        menu("Remote", "Delete");
        pressOk(awaitDialog(SimpleDialog.class));
        Thread.sleep(1500);
        awaitRemote("[, sub, a.txt, b.txt]");
        for (String path : new String[] {"/a.txt", "/b.txt", "/sub/inner.txt"}) {
            awaitServer(folder + path, true);
        }
        for (String path : new String[] {"/up.txt", "/c.txt", "/made/"}) {
            awaitServer(folder + path, false);
        }
        assertFalse(Files.exists(local.resolve("b.txt")));
        assertTrue(session.getTransfer().isConnected());
    }
}
