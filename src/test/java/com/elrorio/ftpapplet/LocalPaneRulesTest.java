/*
 * Checks four rules of the local file pane without opening a window: how the size and name cells
 * render values, how a folder-size calculation adds up the files below a folder and reports the
 * total to a listener, that building LocalizedText from FtpApplet.BUNDLE throws
 * MissingResourceException, and how EntryComparator orders a file and a folder by each column. The
 * folder test waits on a CompletableFuture that the listener completes.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.MissingResourceException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalPaneRulesTest {

    @Test
    void sizesShowBytesBelowOneKilobyteAndRoundedKilobytesAbove() {
        SizeCellRenderer renderer = new SizeCellRenderer();
        JTable table = new JTable();
        // Worked values: 300 bytes shows "300"; 1000 bytes already shows "1"; and 1536 bytes shows
        // "2", so the kilobyte figure is rounded rather than cut off.
        renderer.getTableCellRendererComponent(table, 300L, false, false, 0, 2);
        assertEquals("300", renderer.getText());
        renderer.getTableCellRendererComponent(table, 1000L, false, false, 0, 2);
        assertEquals("1", renderer.getText());
        renderer.getTableCellRendererComponent(table, 1536L, false, false, 0, 2);
        assertEquals("2", renderer.getText());
        // A null size, as for a row with no size, renders as empty text instead of failing.
        renderer.getTableCellRendererComponent(table, null, false, false, 0, 2);
        assertEquals("", renderer.getText());
        // The name renderer is built with a null argument here and also shows a null value as
        // empty text.
        TextCellRenderer names = new TextCellRenderer(null);
        names.getTableCellRendererComponent(table, null, false, false, 0, 1);
        assertEquals("", names.getText());
    }

    @Test
    void folderSizeAddsUpTheFilesBelowIt(@TempDir Path dir) throws Exception {
        // The files hold 100, 20 and 3 bytes at three depths, so the expected 123 holds only if
        // the calculation recurses through a and a/b.
        Files.createDirectories(dir.resolve("a/b"));
        Files.write(dir.resolve("a/b/one"), new byte[100]);
        Files.write(dir.resolve("a/two"), new byte[20]);
        Files.write(dir.resolve("three"), new byte[3]);
        CompletableFuture<SizeEvent> result = new CompletableFuture<>();
        FolderSizeCalculator calculator = new FolderSizeCalculator(dir.toFile(), null);
        // The first reported event completes the future, so the test can wait for it whichever
        // thread the listener runs on.
        calculator.addSizeListener(result::complete);
        calculator.start();
        // The 10-second limit turns a calculation that never reports into a failing test instead
        // of a hang.
        SizeEvent event = result.get(10, TimeUnit.SECONDS);
        assertEquals(123, event.getSize());
        assertEquals(dir.toFile(), event.getRoot());
    }

    @Test
    void theTextsCannotBeLoadedWhileTheBundleFormatIsMasked() {
        MissingResourceException e = assertThrows(MissingResourceException.class,
                () -> new LocalizedText(FtpApplet.BUNDLE, null));
        assertTrue(e.getClassName().startsWith(FtpApplet.BUNDLE));
    }

    @Test
    void entriesCompareByTheChosenColumn() {
        FileEntry2 dir = new FileEntry2("Zed", FileEntry2.DIRECTORY, 1, 1);
        FileEntry2 file = new FileEntry2("alpha", FileEntry2.FILE, 2, 1);
        file.setSize(5L);
        file.setModified(new java.util.Date(5));
        // Column 1 puts "alpha" before "Zed", and passing false as the first argument flips the
        // sign of the result.
        assertTrue(new EntryComparator(true, 1).compare(file, dir) < 0);
        assertTrue(new EntryComparator(false, 1).compare(file, dir) > 0);
        assertTrue(new EntryComparator(true, 0).compare(file, dir) < 0);
        // The folder has no size or date set, and on columns 2 and 3 it sorts before the file with
        // size 5 and time 5.
        assertTrue(new EntryComparator(true, 2).compare(dir, file) < 0);
        assertTrue(new EntryComparator(true, 3).compare(dir, file) < 0);
        assertEquals(0, new EntryComparator(true, 3).compare(file, file));
    }
}
