package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * The local pane's table: it shows the folder that a {@link DirectoryLoader} lists into
 * it, enters a folder on a double click and goes up on the parent row that heads each
 * listing; a click on a column title sorts by that column.
 */
public class FileTable extends JTable {

    private final FtpApplet applet;
    private final FileTableModel2 model;
    private final JTextComponent pathField;
    private File currentDirectory;

    public FileTable(FtpApplet applet, AppletSession session, JTextComponent pathField) {
        // The model has to be created inside the super call, so the field is set afterwards from
        // getModel().
        super(new FileTableModel2());
        this.applet = applet;
        this.model = (FileTableModel2) getModel();
        this.pathField = pathField;
        // Lets several separate ranges be selected for getSelectedFiles.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setShowGrid(false);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setDefaultRenderer(new SortHeaderRenderer(session));
        getTableHeader().addMouseListener(model.getEventHandler());
        setDefaultRenderer(String.class, new TextCellRenderer(session));
        setDefaultRenderer(Long.class, new SizeCellRenderer(applet));
        setDefaultRenderer(Date.class, new DateCellRenderer(session));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    int row = rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        open(model.getRow(row));
                    }
                }
            }
        });
    }

    public FileTableModel2 getFileModel() {
        return model;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /** Shows the given folder and lists it in the background. */
    public void setCurrentDirectory(File directory) {
        // The field and the path text change at once; the rows arrive later, through setRows.
        currentDirectory = directory;
        pathField.setText(directory.getAbsolutePath());
        // Each call starts a loader thread of its own.
        new DirectoryLoader(applet, this).start();
    }

    /** Lists the current folder again. */
    public void reload() {
        setCurrentDirectory(currentDirectory);
    }

    /** Enters a folder, or goes up for the parent row; files are left alone. */
    public void open(FileEntry2 entry) {
        if (entry.isParentEntry()) {
            // Taken from the absolute path so that a relative folder has a parent too; at a root
            // there is none and nothing happens.
            File parent = currentDirectory.getAbsoluteFile().getParentFile();
            if (parent != null) {
                setCurrentDirectory(parent);
            }
        } else if (entry.getType() == FileEntry2.DIRECTORY) {
            // Only folders are entered; files and links are left alone.
            setCurrentDirectory(new File(currentDirectory, entry.getName()));
        }
    }

    /** @return the files of the selected rows, the parent row left out */
    public Vector getSelectedFiles() {
        Vector files = new Vector();
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            FileEntry2 entry = model.getRow(convertRowIndexToModel(rows[i]));
            if (!entry.isParentEntry()) {
                // Built from the current folder, so the files are only right while the rows belong
                // to that folder.
                files.add(new File(currentDirectory, entry.getName()));
            }
        }
        return files;
    }

    /** Takes the rows of a new listing; called from the loading thread. */
    public void setRows(final Vector rows) {
        // The loader calls this off the event thread, so the model is changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.setRows(rows);
            }
        });
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        // Also runs from JTable's constructor, before this class's fields are set, which is why
        // the helper uses only the table.
        narrowIconColumn(this);
    }

    /** Keeps the icon column of a file table narrow. */
    static void narrowIconColumn(JTable table) {
        // A model with no columns yet has no icon column to narrow.
        if (table.getColumnModel().getColumnCount() > 0) {
            TableColumn icons = table.getColumnModel().getColumn(0);
            // The maximum keeps the user from dragging the icon column wider.
            icons.setMaxWidth(24);
            icons.setPreferredWidth(24);
        }
    }
}
