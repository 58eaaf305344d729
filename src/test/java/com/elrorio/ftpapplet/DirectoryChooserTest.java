/*
 * Checks the folder chooser in two ways. First, clicking "Choose folder..." in the window's Local
 * and Remote menus must end in a NullPointerException and leave no chooser showing. Second, a
 * DirectoryTree is built directly over a SortedTreeModel, with no frame, and expanding a
 * DirectoryNode must list that folder's subfolders. Only the first test needs a display; it
 * disposes its frame in finally.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.WebDavWindow.onEdt;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The directory chooser from the window's menus, and its tree. */
class DirectoryChooserTest {

    /**
     * JUnit makes a fresh folder for each test: the window's local folder in the first test, and
     * in the second the folder whose subfolders are listed.
     */
    @TempDir
    Path dir;

    /**
     * Both menus open the chooser, which asks the session for its header text, a masked
     * string of a session without texts, and fails there.
     */
    @Test
    void theChooserFailsAtItsMaskedHeaderText() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        FtpClientFrame frame = FtpClientFrame.open(new String[] {"localDir=" + dir});
        try {
            for (String pane : new String[] {"Local", "Remote"}) {
                JMenuItem item = onEdt(() -> {
                    // Menu index 1 is taken as the Local menu and 2 as the Remote one, so a change
                    // in the menu bar's order picks the wrong menu.
                    JMenu menu = frame.getApplet().getJMenuBar().getMenu(pane.equals("Local") ? 1 : 2);
                    for (int i = 0; i < menu.getItemCount(); i++) {
                        if ("Choose folder...".equals(menu.getItem(i).getText())) {
                            return menu.getItem(i);
                        }
                    }
                    // With no matching item, the method reference below throws its own
                    // NullPointerException, whose trace lacks getString, so the checks fail.
                    return null;
                });
                // invokeAndWait wraps an exception thrown on the event thread, so the loop below
                // walks down to the innermost cause.
                Throwable failed = assertThrows(Exception.class, () -> EventQueue.invokeAndWait(item::doClick));
                while (failed.getCause() != null) {
                    failed = failed.getCause();
                }
                assertInstanceOf(NullPointerException.class, failed);
                // Both method names must appear in the trace, which ties the failure to building
                // the chooser's components rather than to the click itself.
                assertTrue(Arrays.stream(failed.getStackTrace()).anyMatch(f -> f.getMethodName().equals("getString")));
                assertTrue(Arrays.stream(failed.getStackTrace()).anyMatch(f -> f.getMethodName().equals("initComponents")));
                assertFalse(onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DirectoryChooser && w.isShowing())));
            }
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Opening a folder adds its subfolders, not its files, in name order whatever the case,
     * once, as a node added later; a folder without subfolders turns out a leaf; the renderer, whose icon names are
     * masked, draws the nodes.
     */
    @Test
    void openingAFolderAddsItsSubfoldersInOrderOnce() throws Exception {
        // "c" is created before "c/inner", because createDirectory makes no parents; this gives c
        // a subfolder and leaves A with none.
        for (String name : new String[] {"b", "A", "c", "D", "c/inner"}) {
            Files.createDirectory(dir.resolve(name));
        }
        // A regular file, which must not appear among the children.
        Files.write(dir.resolve("a.txt"), new byte[1]);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DirectoryNode folder = new DirectoryNode(null, dir.toFile());
        root.add(folder);
        SortedTreeModel model = new SortedTreeModel(root, new TreeNodeNameComparator());
        DirectoryTree tree = new DirectoryTree(null, model);
        tree.setRootVisible(false);
        tree.setCellRenderer(new TreeIconRenderer(null));
        TreePath path = new TreePath(new Object[] {root, folder});
        assertFalse(folder.isLeaf());
        // The second expansion, after a collapse, must not add the subfolders again.
        tree.expandPath(path);
        tree.collapsePath(path);
        tree.expandPath(path);
        // "e" is inserted at index 0 but must end up last, so the model places nodes by the
        // comparator, not by the index given.
        model.insertNodeInto(new DirectoryNode(null, new File("e")), folder, 0);
        String[] names = new String[folder.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tree.convertValueToText(folder.getChildAt(i), false, false, false, i, false);
        }
        // The shown names use only the last path part, while the node's toString is the full path.
        assertEquals("[A, b, c, D, e]", Arrays.toString(names));
        DirectoryNode a = (DirectoryNode) folder.getChildAt(0);
        assertEquals(new File(dir.toFile(), "A").getPath(), a.toString());
        // Before its first expansion A counts as a folder with children; expanding it finds none
        // and turns it into a leaf.
        assertFalse(a.isLeaf());
        tree.expandPath(path.pathByAddingChild(a));
        assertTrue(a.isLeaf());
        // Non-null bounds mean the row could be laid out through the renderer.
        assertNotNull(tree.getPathBounds(path.pathByAddingChild(a)));
    }
}
