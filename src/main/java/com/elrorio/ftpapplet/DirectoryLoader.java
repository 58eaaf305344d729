/*
 * Builds the rows of a FileTable from the current local directory on a background thread. run
 * lists the directory and splits entries into directories and files. It drops hidden entries
 * unless the applet shows them and passes files through the applet's regex filter. Each group is
 * sorted with applet.sortFiles and turned into FileEntry2 rows, with a leading fixed entry first,
 * then directories, then files. The applet stays busy under a wait cursor for the whole pass, the
 * finally block restores both even when listing fails, and the finished list replaces the table
 * rows in one setRows call.
 */
package com.elrorio.ftpapplet;

import java.awt.Cursor;
import java.io.File;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DirectoryLoader extends Thread {

    public DirectoryLoader(FtpApplet applet, FileTable table) {
        this.applet = applet;
        this.table = table;
    }

    public void run() {
        try {
            applet.getMainComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            applet.startBusy();
            int rowsAdded = 0;
            File currentFile = table.getCurrentDirectory();
            // File.list returns null when the path is not a readable directory; the guard below
            // then skips the scan and only the leading row is shown.
            String filenames[] = currentFile.list();
            Vector dirVector = new Vector(10);
            Vector filenameVector = new Vector(10);
            // The filter applies only when the applet returns one; with none, a plain file is kept
            // or dropped by the hidden check alone.
            boolean filterDefined = !FtpApplet.bypassChecks && applet.getFileFilter() != null;
            boolean showHidden = applet.showHiddenFiles();
            if (!FtpApplet.bypassChecks && filenames != null) {
                for (int i = 0; i < filenames.length; i++) {
                    String filename = filenames[i];
                    File file = new File(currentFile, filename);

                    // Directories are never tested against the filter, only against the hidden
                    // flag.
                    if (FtpApplet.bypassChecks || file.isDirectory()) {
                        if (FtpApplet.bypassChecks || showHidden) {
                            dirVector.addElement(file);
                            continue;
                        }
                        if (FtpApplet.bypassChecks || !file.isHidden()) {
                            dirVector.addElement(file);
                        }
                        continue;
                    }
                    if (FtpApplet.bypassChecks || filterDefined) {
                        if (FtpApplet.bypassChecks || matchesFilter(filename, applet.getFileFilter())) {
                            if (FtpApplet.bypassChecks || showHidden) {
                                filenameVector.addElement(file);
                                continue;
                            }
                            if (FtpApplet.bypassChecks || !file.isHidden()) {
                                filenameVector.addElement(file);
                            }
                        }
                        continue;
                    }
                    if (FtpApplet.bypassChecks || showHidden) {
                        filenameVector.addElement(file);
                        continue;
                    }
                    if (FtpApplet.bypassChecks || !file.isHidden()) {
                        filenameVector.addElement(file);
                    }
                }

            }
            Vector tableRows = new Vector();
            // The fixed first row takes index 0, so real entries start at 1: with two directories
            // and one file, they get indices 1 and 2, and the file gets 3.
            FileEntry2 tableRow = new FileEntry2(messages[0], FileEntry2.DIRECTORY, 0, 1);
            tableRow.setIcon(new ImageIcon(DirectoryLoader.class.getResource(dirIconPath)));
            tableRows.add(tableRow);
            rowsAdded++;
            if (!FtpApplet.bypassChecks && dirVector != null && dirVector.size() > 0) {
                // Each group is sorted on its own, passing the first and last index, so
                // directories stay ahead of files whatever the sort order.
                applet.sortFiles(dirVector, 0, dirVector.size() - 1);
                for (int i = 0; i < dirVector.size(); i++) {
                    File file = (File) dirVector.elementAt(i);
                    FileEntry2 tableRow2 = new FileEntry2(file.getName(), FileEntry2.DIRECTORY, rowsAdded, 1);
                    tableRow2.setIcon(new ImageIcon(DirectoryLoader.class.getResource(dirIconPath)));
                    tableRow2.setDate(new Date(file.lastModified()));
                    tableRows.add(tableRow2);
                    rowsAdded++;
                    if (FtpApplet.bypassChecks) {
                        return;
                    }
                }

            }
            if (!FtpApplet.bypassChecks && filenameVector != null) {
                if (filenameVector.size() > 0) {
                    applet.sortFiles(filenameVector, 0, filenameVector.size() - 1);
                    for (int i = 0; i < filenameVector.size(); i++) {
                        File file = (File) filenameVector.elementAt(i);
                        FileEntry2 tableRow3 = new FileEntry2(file.getName(), FileEntry2.FILE, rowsAdded, 1);
                        // Only file rows carry a size, taken from File.length in bytes.
                        tableRow3.setSize(new Long(file.length()));
                        tableRow3.setDate(new Date(file.lastModified()));
                        tableRow3.setIcon(new ImageIcon(DirectoryLoader.class.getResource(fileIconPath)));
                        tableRows.add(tableRow3);
                        rowsAdded++;
                        if (FtpApplet.bypassChecks) {
                            return;
                        }
                        if (FtpApplet.bypassChecks) {
                            break;
                        }
                    }

                }
            }
            // Rows are handed over only after both groups are built; an exception before this
            // leaves the table unchanged, since the catch only prints the trace.
            table.setRows(tableRows);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            applet.getMainComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            applet.endBusy();
        }
    }

    /**
     * Compiles the filter on each call; an include filter keeps names that match the whole
     * pattern, and an exclude filter keeps the rest, so with include and ".*\.txt", "a.txt" is
     * kept and "a.txt.bak" dropped.
     */
    private boolean matchesFilter(String filename, String filter) {
        try {
            Pattern p = Pattern.compile(filter);
            Matcher m = p.matcher(filename);
            boolean include = applet.isIncludeFilter();
            // With bypassChecks set, the match result is ignored and the include flag decides
            // alone.
            return FtpApplet.bypassChecks ? include : include ? m.matches() : !m.matches();
        } catch (PatternSyntaxException pse) {
            // The dialog has no parent, and since compiling fails for every file, it appears once
            // per filtered file.
            JOptionPane.showMessageDialog(null, messages[1], messages[2], 0);
        }
        // an invalid pattern lets the file through
        return !FtpApplet.bypassChecks;
    }
    private FtpApplet applet;
    private FileTable table;
    private static final String fileIconPath = "".intern();
    private static final String dirIconPath = "".intern();
    private static final String messages[] = {
        "".intern(), "".intern(), "".intern()
    };

}
