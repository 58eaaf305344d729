package com.elrorio.ftpapplet.console;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * One transfer list (the running, the completed or the failed transfers): its rows are
 * {@link TransferItem}s, updated from the transfers' threads; the table that shows it takes
 * its selection model ({@link #getSelectionModel()}), which the popup menu's actions read.
 * Column -1 of a row is the item itself.
 */
public class FileTableModel extends AbstractTableModel {

    /**
     * Array order is column order, and getValueAt's switch must follow the same order. Column -1
     * has no title.
     */
    private static final String[] COLUMNS = {"Direction", "Local file", "Remote file", "Bytes", "State"};

    private final List<TransferItem> rows = new ArrayList<TransferItem>();
    /**
     * Selection is kept by row index, not by item, so it follows positions when rows are added or
     * removed.
     */
    private final ListSelectionModel selection = new DefaultListSelectionModel();

    public ListSelectionModel getSelectionModel() {
        return selection;
    }

    /**
     * Synchronized because transfer threads change the rows while the table reads them.
     */
    public synchronized int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public synchronized Object getValueAt(int row, int column) {
        // The table may ask for a row that a transfer thread has just removed. Such a row shows
        // nothing instead of throwing.
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        TransferItem item = rows.get(row);
        switch (column) {
            case -1:
                return item;
            case 0:
                // Any direction other than 1 shows as an upload.
                return item.getDirection() == 1 ? "Download" : "Upload";
            case 1:
                return item.getLocalPath();
            case 2:
                return item.getRemotePath();
            case 3:
                // Only progress items show a count, such as "512 of 2048". Other items show
                // nothing.
                return item instanceof TransferProgress
                        ? ((TransferProgress) item).getBytes() + " of " + ((TransferProgress) item).getTotal() : "";
            default:
                // A completed item shows Done whatever its state. Otherwise state 2 means failed,
                // 1 stopped and 0 running.
                return item instanceof ItemUpdate ? "Done"
                        : item.getStatus() == 2 ? "Failed" : item.getStatus() == 1 ? "Stopped" : "Running";
        }
    }

    /** Puts the item in place of the equal one, or adds it. */
    public void updateItem(TransferItem item) {
        boolean added;
        synchronized (this) {
            // indexOf uses TransferItem.equals, so an item of another kind with the same paths and
            // direction replaces the old row, for example a progress item replacing its running
            // item.
            int index = rows.indexOf(item);
            added = index < 0;
            if (added) {
                rows.add(item);
            } else {
                rows.set(index, item);
            }
        }
        // The table is told after the lock is left. An added row changes the row count, while a
        // replaced row changes only its values.
        changed(added);
    }

    /** @return the item removed, or the one given where the list held none equal to it */
    public TransferItem removeItem(TransferItem item) {
        TransferItem removed = item;
        synchronized (this) {
            int index = rows.indexOf(item);
            if (index < 0) {
                // Nothing was removed, so the table is not told.
                return item;
            }
            // The list's own item is returned, and it may be of another kind than the one given.
            removed = rows.remove(index);
        }
        changed(true);
        return removed;
    }

    /** @return the selected running items, to be stopped */
    public synchronized List<TransferItem> getItemsToQueue() {
        List<TransferItem> items = new ArrayList<TransferItem>();
        for (TransferItem item : selected()) {
            if (isRunning(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /** @return the selected items that have not completed, to be transferred again */
    public synchronized List<TransferItem> getItemsToTransfer() {
        List<TransferItem> items = new ArrayList<TransferItem>();
        for (TransferItem item : selected()) {
            // Running items are included too. Only completed items are left out.
            if (!(item instanceof ItemUpdate)) {
                items.add(item);
            }
        }
        return items;
    }

    public synchronized SelectionCounts getSelectionCounts() {
        int queueable = 0;
        int removable = 0;
        int retryable = 0;
        List<TransferItem> items = selected();
        for (TransferItem item : items) {
            // Each item counts once as running or not. One that is not running counts as removable
            // and, unless completed, also as retryable.
            if (isRunning(item)) {
                queueable++;
            } else {
                removable++;
                if (!(item instanceof ItemUpdate)) {
                    retryable++;
                }
            }
        }
        return new SelectionCounts(queueable, removable, retryable, items.size());
    }

    /** Removes the selected items that are not running. */
    public void deleteSelectedItems() {
        synchronized (this) {
            for (TransferItem item : selected()) {
                if (!isRunning(item)) {
                    // Removed by item, not index, so shifting rows do no harm. remove drops the
                    // first equal row only.
                    rows.remove(item);
                }
            }
        }
        changed(true);
    }

    /** Removes the selected rows, folders' rows, whatever their state. */
    public void deleteSelectedEntries() {
        synchronized (this) {
            // removeAll drops every row equal to a selected one, whether it is running or not.
            rows.removeAll(selected());
        }
        changed(true);
    }

    private static boolean isRunning(TransferItem item) {
        // A completed item never counts as running, whatever its state field holds.
        return item.getStatus() == 0 && !(item instanceof ItemUpdate);
    }

    /**
     * Reads rows by index. Every caller holds the lock while it runs.
     */
    private List<TransferItem> selected() {
        List<TransferItem> items = new ArrayList<TransferItem>();
        for (int row = 0; row < rows.size(); row++) {
            if (selection.isSelectedIndex(row)) {
                items.add(rows.get(row));
            }
        }
        return items;
    }

    /** Tells the table, on the event thread, that rows were added or removed, or changed in place. */
    private void changed(final boolean rowsChanged) {
        // Runs later on the event thread, so the row count is read then and reflects the list at
        // that moment.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (rowsChanged) {
                    fireTableDataChanged();
                } else if (getRowCount() > 0) {
                    // An empty list sends no event, since the range 0 to -1 would hold no row.
                    fireTableRowsUpdated(0, getRowCount() - 1);
                }
            }
        });
    }
}
