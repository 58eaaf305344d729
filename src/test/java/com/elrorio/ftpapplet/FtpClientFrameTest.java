/*
 * Drives the standalone FtpClientFrame through Swing as a user would. It lists the local folder,
 * enters and leaves folders, sorts by header clicks, filters by parameters, checks which menu
 * items are enabled, copies and pastes from the path field, and quits by keyboard in a child JVM.
 * Each test starts with a temp folder holding sub/inner.txt, a.txt, b.log and .hidden, and opens
 * the frame with localDir pointing at it plus any extra parameters. Table reads and synthetic
 * clicks go through the event thread with onEdt and invokeAndWait. Listings that may not be ready
 * yet are polled with await, and the frame is disposed after each test.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The standalone window as a user works it, under a display (xvfb-run in CI). */
class FtpClientFrameTest {

    /**
     * The same folder is passed to the frame as localDir.
     */
    @TempDir
    Path dir;

    private FtpClientFrame frame;

    @BeforeEach
    void folder() throws IOException {
        // assumeFalse skips the test, rather than failing it, when no display is present.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Files.createDirectory(dir.resolve("sub"));
        // The file sizes differ (3, 10 and 3000 bytes), so the rows have a fixed order under any
        // sort by size.
        Files.write(dir.resolve("sub/inner.txt"), new byte[3]);
        Files.write(dir.resolve("a.txt"), new byte[10]);
        Files.write(dir.resolve("b.log"), new byte[3000]);
        Files.write(dir.resolve(".hidden"), new byte[1]);
        // a.txt is older than b.log, so a sort by modification time also has a fixed order.
        new File(dir.toFile(), "a.txt").setLastModified(1000000000000L);
        new File(dir.toFile(), "b.log").setLastModified(1500000000000L);
    }

    @AfterEach
    void close() throws Exception {
        if (frame != null) {
            // The null check covers tests that were skipped before a frame opened.
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    private FileTable open(String... parameters) throws Exception {
        // localDir always comes first, followed by the caller's parameters in order, so open("x",
        // "y") passes [localDir=..., x, y].
        String[] args = new String[parameters.length + 1];
        args[0] = "localDir=" + dir;
        System.arraycopy(parameters, 0, args, 1, parameters.length);
        frame = FtpClientFrame.open(args);
        return frame.getApplet().getLocalTable();
    }

    /**
     * Runs call on the event thread, waits for it and returns its result. A checked exception is
     * wrapped in a RuntimeException, which invokeAndWait reports as an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** @return the names of the rows, the parent row first as it heads an unsorted listing */
    private static List<String> names(JTable table) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                names.add(table.getValueAt(r, 1).toString());
            }
            return names;
        });
    }

    /**
     * Polls every 50 ms, comparing the list's toString to expected, and gives up after 10 seconds.
     * It returns the last names it read so the caller's assertEquals shows the actual rows.
     */
    private static List<String> await(JTable table, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        List<String> names = names(table);
        while (!names.toString().equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            names = names(table);
        }
        return names;
    }

    /**
     * Dispatches press, release and click straight to the component on the event thread, not
     * through the OS pointer. All three events share one timestamp, and a count of 2 makes
     * listeners that check getClickCount see a double click.
     */
    private static void click(JComponent c, Point p, int count) throws Exception {
        EventQueue.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, now, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, count, false,
                        MouseEvent.BUTTON1));
            }
        });
    }

    private static void doubleClickRow(JTable table, String name) throws Exception {
        // The click lands 2 pixels inside the row's name cell.
        int row = names(table).indexOf(name);
        Rectangle cell = onEdt(() -> table.getCellRect(row, 1, true));
        click(table, new Point(cell.x + 2, cell.y + 2), 2);
    }

    private static void clickHeader(JTable table, int column) throws Exception {
        // Clicks the centre of the column's header.
        Rectangle r = onEdt(() -> table.getTableHeader().getHeaderRect(column));
        click(table.getTableHeader(), new Point(r.x + r.width / 2, r.y + r.height / 2), 1);
    }

    @Test
    void listsEntersGoesUpAndSortsTheLocalFolder() throws Exception {
        FileTable table = open();
        // The parent row comes first, then the folder, then the files, and .hidden is absent by
        // default.
        assertEquals("[, sub, a.txt, b.log]", await(table, "[, sub, a.txt, b.log]").toString());
        assertEquals(dir.toString(), onEdt(() -> frame.getApplet().getLocalPathField().getText()));

        doubleClickRow(table, "sub");
        assertEquals("[, inner.txt]", await(table, "[, inner.txt]").toString());
        assertEquals(dir.resolve("sub").toString(), onEdt(() -> frame.getApplet().getLocalPathField().getText()));
        // Double-clicking the "" parent row goes back up.
        doubleClickRow(table, "");
        assertEquals("[, sub, a.txt, b.log]", await(table, "[, sub, a.txt, b.log]").toString());

        // ascending puts files, then folders (the parent row among them); each second click reverses
        clickHeader(table, 1);
        assertEquals("[a.txt, b.log, , sub]", names(table).toString());
        clickHeader(table, 1);
        assertEquals("[sub, , b.log, a.txt]", names(table).toString());
        clickHeader(table, 2);
        assertEquals("[a.txt, b.log, sub, ]", names(table).toString());
        clickHeader(table, 3);
        assertEquals("[a.txt, b.log, , sub]", names(table).toString());
        clickHeader(table, 3);
        assertEquals("[sub, , b.log, a.txt]", names(table).toString());
        clickHeader(table, 0);
        assertEquals("[a.txt, b.log, , sub]", names(table).toString());
    }

    @Test
    void showsHiddenFilesAndFiltersNamesAsItsParametersSay() throws Exception {
        FileTable table = open("showHiddenFiles=true");
        // With showHiddenFiles, .hidden is listed and sorts ahead of a.txt.
        assertEquals("[, sub, .hidden, a.txt, b.log]", await(table, "[, sub, .hidden, a.txt, b.log]").toString());
        // close() disposes the frame so open() can build a new one.
        close();
        // fileFilter is a regular expression over file names. Folders and the parent row stay
        // listed, as sub does although it does not match.
        table = open("fileFilter=.*\\.txt");
        assertEquals("[, sub, a.txt]", await(table, "[, sub, a.txt]").toString());
        close();
        // filterMode=exclude inverts the filter: the .txt file goes, and b.log and .hidden stay.
        table = open("fileFilter=.*\\.txt", "filterMode=exclude", "showHiddenFiles=true");
        assertEquals("[, sub, .hidden, b.log]", await(table, "[, sub, .hidden, b.log]").toString());
    }

    @Test
    void aTransferMenuSettingTurnsOffItsOwnSidesItem() throws Exception {
        open("uploadEnabled=false");
        // Menu 1 holds Upload and menu 2 holds Download. uploadEnabled turns off Upload only, and
        // remoteUploadEnabled turns off Download only.
        assertEquals(List.of(false, true), onEdt(() -> List.of(enabled(1, "Upload"), enabled(2, "Download"))));
        close();
        open("remoteUploadEnabled=false");
        assertEquals(List.of(true, false), onEdt(() -> List.of(enabled(1, "Upload"), enabled(2, "Download"))));
    }

    /**
     * Callers run this on the event thread. If no item has the given text, it throws an
     * AssertionError naming that text.
     */
    private boolean enabled(int menu, String text) {
        for (Component item : frame.getApplet().getJMenuBar().getMenu(menu).getMenuComponents()) {
            if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) return item.isEnabled();
        }
        throw new AssertionError(text);
    }

    @Test
    void copiesThePathFromThePathFieldsMenu() throws Exception {
        open();
        EditorPanel field = frame.getApplet().getLocalPathField();
        // selectAll runs first so the copy acts on the whole path.
        EventQueue.invokeAndWait(() -> {
            field.selectAll();
            // the first of the menu's items; the masked command names make each one copy
            ((JMenuItem) field.getComponentPopupMenu().getComponent(0)).doClick();
        });
        // Reads the desktop's system clipboard, which the test shares with anything else running
        // on that display.
        assertEquals(dir.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        EditorPanel target = new EditorPanel();
        // Pastes into a new EditorPanel on the event thread, and getClipboardText reads the same
        // clipboard.
        EventQueue.invokeAndWait(target::paste);
        assertEquals(dir.toString(), target.getText());
        assertEquals(dir.toString(), target.getClipboardText());
    }

    @Test
    void quittingFromTheMenuEndsTheProgram() throws Exception {
        // Starts a separate JVM with the same class path, so quitting ends that process and not
        // the test's own JVM.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                FtpClientFrame.class.getName(), "localDir=" + dir).inheritIO().start();
        try {
            Robot robot = new Robot();
            robot.setAutoDelay(50);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // Makes up to 40 rounds while the child is alive, and each round repeats the whole
            // click and keystroke sequence in case the window was not yet showing.
            for (int tries = 0; tries < 40 && process.isAlive(); tries++) {
                Thread.sleep(500);
                // the new window opens centred and on top; with no window manager the keys go
                // to the window under the pointer, so point at it and click it first
                robot.mouseMove(screen.width / 2, screen.height / 2);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                // Alt+F opens the File menu on its first item, Quit; Enter chooses it
                robot.keyPress(KeyEvent.VK_ALT);
                robot.keyPress(KeyEvent.VK_F);
                robot.keyRelease(KeyEvent.VK_F);
                robot.keyRelease(KeyEvent.VK_ALT);
                robot.delay(300);
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
                // Waits up to one second for the child to exit before the next round.
                process.waitFor(1, TimeUnit.SECONDS);
            }
            assertTrue(process.waitFor(5, TimeUnit.SECONDS), "the program still runs");
            // Quitting from the menu ends the program with exit code 1.
            assertEquals(1, process.exitValue());
        } finally {
            // Kills the child if it is still running, whatever the assertions found.
            process.destroyForcibly();
        }
    }
}
