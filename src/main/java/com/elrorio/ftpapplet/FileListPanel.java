/*
 * Builds the remote pane: a read-only path field above a table backed by FileTableModel2. Clicks
 * on the table header go to the model's event handler, and cells are drawn by renderers picked by
 * column class. A left double click and Enter (through FileListKeyAdapter) both end in
 * openSelected, which passes the selected model row to the session. setDirectory and setEntries
 * may be called from any thread, since both post their change to the event thread.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The remote pane: the remote folder's path over a table of its entries, which a
 * {@link TransferQueue} lists into it. It shows nothing until a protocol is joined.
 * Enter or a double click opens a folder (or goes up on the parent row).
 */
public class FileListPanel extends JPanel {

    private final AppletSession session;
    private final FileTableModel2 model;
    private final JTable table;
    private final EditorPanel pathField;

    public FileListPanel(AppletSession session) {
        super(new BorderLayout());
        this.session = session;
        model = new FileTableModel2();
        table = new JTable(model) {
            @Override
            public void createDefaultColumnsFromModel() {
                super.createDefaultColumnsFromModel();
                FileTable.narrowIconColumn(this);
            }
        };
        table.setShowGrid(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setDefaultRenderer(new SortHeaderRenderer(session));
        table.getTableHeader().addMouseListener(model.getEventHandler());
        table.setDefaultRenderer(String.class, new TextCellRenderer(session));
        table.setDefaultRenderer(Long.class, new SizeCellRenderer());
        table.setDefaultRenderer(Date.class, new DateCellRenderer(session));
        table.addKeyListener(new FileListKeyAdapter(this));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects. Right or middle double clicks do nothing.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    openSelected();
                }
            }
        });
        pathField = new EditorPanel();
        pathField.setEditable(false);
        add(pathField, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    static AppletSession contextOf(FileListPanel panel) {
        return panel.session;
    }

    static void handleEnterKey(FileListPanel panel, KeyEvent e) {
        // Consuming the key stops the table's own Enter handling, which would move the selection
        // down a row.
        e.consume();
        panel.openSelected();
    }

    void openSelected() {
        // Returns the first selected view row, or -1 when nothing is selected. In that case
        // nothing opens.
        int row = table.getSelectedRow();
        if (row >= 0) {
            // A view row can differ from a model row once a sorter is set, so it is converted
            // before the lookup.
            session.openRemote(model.getRow(table.convertRowIndexToModel(row)));
        }
    }

    public JTable getTable() {
        return table;
    }

    public EditorPanel getPathField() {
        return pathField;
    }

    /** @return the selected rows, the parent row left out */
    public Vector getSelectedEntries() {
        Vector entries = new Vector();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            FileEntry2 entry = model.getRow(table.convertRowIndexToModel(rows[i]));
            // The parent-folder row has index 0 and is skipped. Selecting only that row therefore
            // gives an empty Vector.
            if (!entry.isParentEntry()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public void setDirectory(final String directory) {
        // Posted to the event thread because listings may arrive from a worker thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pathField.setText(directory);
            }
        });
    }

    public void setEntries(final Vector entries) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The Vector is handed to the model later on the event thread, so the caller
                // should leave it unchanged.
                model.setRows(entries);
            }
        });
    }
}
