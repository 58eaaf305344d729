/*
 * Drives the file tables' context menu and keeps three FileTableModel instances in step with
 * transfer events. A right-click goes through showPopup, which records the clicked table model and
 * item and enables only the menu entries that fit them. The menu actions then act on that recorded
 * state and start background workers for transfers. Transfer callbacks build items from event
 * paths and move them between the local, remote and queue models. pendingItems decides whether an
 * upload or download event puts an item back into the local model with status 1 or moves it to the
 * remote model.
 */
package com.elrorio.ftpapplet.console;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FileErrorEvent;
import com.elrorio.filetransfer.SslHandshakeEvent;
import com.elrorio.ftpapplet.AppContext2;
import com.elrorio.transfer.event.ConnectionCheckedEvent;
import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JTable;

public class TransferController implements com.elrorio.b.a.WorkerListener, com.elrorio.filetransfer.FileTransferErrorListener {

    private AppContext2 session;
    private FileTableModel localModel;
    private FileTableModel remoteModel;
    private FileTableModel queueModel;
    /**
     * setPopupMenu must be called before showPopup uses this field.
     */
    private PopupMenu popup = null;
    /**
     * selectRowAt sets this on each popup, and the action methods read it, so they need a prior
     * showPopup. It is null when the click missed every row.
     */
    private TransferItem selectedItem = null;
    private FileTableModel tableModel = null;
    /**
     * Copy-on-write lets listeners be added or removed while an event loop iterates, and adding
     * the same listener twice keeps one entry.
     */
    private Set<TransferListener> listeners = new CopyOnWriteArraySet<TransferListener>();
    /**
     * Holds items started from the popup. Upload and download events remove a matching entry by
     * equals to tell a restarted item from a finished one. The wrapper makes single calls
     * synchronized.
     */
    private List<TransferItem> pendingItems = Collections.synchronizedList(new ArrayList());

    public TransferController(
        AppContext2 session, 
        FileTableModel localModel,
        FileTableModel remoteModel, 
        FileTableModel queueModel
    ) {
        this.session = session;
        this.localModel = localModel;
        this.remoteModel = remoteModel;
        this.queueModel = queueModel;
    }

    public void queueSelection() {
        // Does nothing when the model offers no items. Otherwise every listener gets a stop event
        // that carries the current selected item.
        List list = tableModel.getItemsToQueue();

        if(list.isEmpty())
            return;
        
        pendingItems.addAll(list);
        
        TransferEvent event = new TransferEvent(this, selectedItem);

        for(TransferListener listener : listeners) {
            listener.stop(event);
        }
    }

    public void addListener(TransferListener listener) {
        listeners.add(listener);
    }

    public void startItem() {
        // Only an item with status 0 is recorded as pending and announced to listeners, but the
        // item is set to status 1 either way.
        if(selectedItem.getStatus() == 0) {
            pendingItems.add(selectedItem);
            
            TransferEvent event = new TransferEvent(this, selectedItem);
            
            for(TransferListener listener : listeners) {
                listener.cancelIfCurrent(event);
            }
        }
        
        selectedItem.setStatus(1);
    }

    public void deleteSelected() {
        // The type of the object behind row 0 (column -1) decides which delete call the model
        // gets, so the first row's type stands for the whole table.
        Object obj = tableModel.getValueAt(0, -1);
        
        if(obj instanceof DirectoryEntry)
            tableModel.deleteSelectedEntries();
        else
            tableModel.deleteSelectedItems();
    }

    public void removeItem() {
        tableModel.removeItem(selectedItem);
    }

    public void showPopup(MouseEvent event) {
        selectRowAt(event);

        // All six entries are disabled first, so nothing stays enabled from the previous popup.
        popup.setStartItemEnabled(false);
        popup.setTransferItemEnabled(false);
        popup.setRemoveItemEnabled(false);
        popup.setDeleteSelectionEnabled(false);
        popup.setTransferSelectionEnabled(false);
        popup.setQueueSelectionEnabled(false);

        if(selectedItem != null) {
            // Status 1 or 2 allows transfer and remove. Otherwise an ItemUpdate allows only
            // remove, and any other item allows start.
            if(selectedItem.getStatus() == 1 || selectedItem.getStatus() == 2) {
                popup.setTransferItemEnabled(true);
                popup.setRemoveItemEnabled(true);
            } else if(selectedItem instanceof ItemUpdate)
                popup.setRemoveItemEnabled(true);
            else
                popup.setStartItemEnabled(true);
        }

        SelectionCounts count = tableModel.getSelectionCounts();

        if(count.getQueueableCount() > 0)
            popup.setQueueSelectionEnabled(true);

        if(count.getRemovableCount() > 0)
            popup.setDeleteSelectionEnabled(true);

        // Transfer selection is offered when anything is queueable or retryable. For example, 0
        // queueable and 2 retryable still enable it.
        if(count.getQueueableCount() > 0 || count.getRetryableCount() > 0)
            popup.setTransferSelectionEnabled(true);
        
        popup.setSummary(count.getSummary());

        popup.show(event.getComponent(), event.getX(), event.getY());
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    public void transferSingle(boolean isQueue) {
        // Status is reset to 0 before the worker starts. The worker is given this controller, not
        // the item.
        selectedItem.setStatus(0);
        
        SingleTransferWorker worker = new SingleTransferWorker(this, isQueue);
        worker.execute();
    }

    public void transferSelection(boolean isQueue) {
        List items = tableModel.getItemsToTransfer();
        
        // The isQueue flag becomes the worker's third argument, recursive.
        ListTransferWorker worker = new ListTransferWorker(this, items, isQueue);
        worker.execute();
    }

    public void setPopupMenu(PopupMenu popup) {
        this.popup = popup;
    }

    private String joinPath(String path, String filename) {
        // Avoids adding the name twice: ("/pub", "a.txt") and ("/pub/", "a.txt") both give
        // "/pub/a.txt", and ("/pub/a.txt", "a.txt") is returned unchanged.
        if(path.endsWith(filename))
            return path;
        else
            return path.endsWith("/") ? path + filename : path + "/" + filename;
    }

    private void selectRowAt(MouseEvent event) {
        // The event must come from a JTable whose model is a FileTableModel, or the casts throw
        // ClassCastException.
        JTable table = (JTable)event.getSource();
        tableModel = (FileTableModel)table.getModel();

        int row = table.rowAtPoint(event.getPoint());

        // rowAtPoint returns -1 outside the rows. tableModel has already been updated, so
        // selection counts still come from the clicked table.
        if(row < 0) {
            selectedItem = null;
            return;
        }

        // column -1 yields the item behind the row
        selectedItem = (TransferItem)tableModel.getValueAt(row, -1);
        // Clearing first leaves the clicked row as the only selected row.
        table.clearSelection();

        table.setRowSelectionInterval(row, row);
    }

    /**
     * Connection checks change no table.
     */
    public void connectionChecked(ConnectionCheckedEvent transferEvent) { }

    public void fileProgress(ProgressEvent transferEvent) {
        CommandRecord record = null;

        // Mode 0 keeps source then destination with direction 0. Any other mode swaps them and
        // uses direction 1, so mode 1 puts the destination first.
        if(transferEvent.getMode() == 0)
            record = new CommandRecord(transferEvent.getSource(), transferEvent.getDestination(), 0, transferEvent.getTotalBytes(), transferEvent.getBytes());
        else
            record = new CommandRecord(transferEvent.getDestination(), transferEvent.getSource(), 1, transferEvent.getTotalBytes(), transferEvent.getBytes());

        localModel.updateItem(record);
    }

    public void fileCompleted(TransferCompletedEvent transferEvent) {
        TransferItem item = null;

        if(transferEvent.getDirection() == 0)
            item = new TransferItem(transferEvent.getSource(), transferEvent.getDestination(), 0);
        else
            item = new TransferItem(transferEvent.getDestination(), transferEvent.getSource(), 1);

        // The item is taken out of the local model, and the value removeItem returns is wrapped as
        // an ItemUpdate for the remote model.
        remoteModel.updateItem(new ItemUpdate(localModel.removeItem(item)));
    }

    /**
     * Events of these types are accepted but ignored.
     */
    public void a(com.elrorio.b.a.c transferEvent) { }

    public void a(com.elrorio.b.a.d transferEvent) { }

    public void a(com.elrorio.b.a.f transferEvent) { }

    public void progress(FileTransferProgressEvent ev) {
        // Names ending in "/" are skipped, so only entries without a trailing slash get progress
        // updates.
        if(!ev.getFilename().endsWith("/")) {
            // Any mode other than 0 maps to 1.
            TransferProgress progress = new TransferProgress(ev.getLocalFilePath(), joinPath(ev.getAbsolutePath(), ev.getFilename()), ev.getMode() == 0 ? 0 : 1, ev.getTotalBytes(), ev.getBytes());

            // The entry leaves the queue model, and its progress goes to the local model.
            queueModel.removeItem(progress);
            localModel.updateItem(progress);
        }
    }

    public void connected(FileTransferConnectedEvent ev) { }

    public void disconnected(FileTransferDisconnectedEvent ev) { }

    public void upload(FileTransferUploadEvent ev) {
         if(!ev.getFilename().endsWith("/")) {
            TransferItem item = new TransferItem(ev.getLocalPath(), joinPath(ev.getPath(), ev.getFilename()), 0);
            
            // A true result means the item was started from the popup, so it returns to the local
            // model with status 1. Otherwise it is dropped from the queue and moved from local to
            // remote.
            if(pendingItems.remove(item)) {
                item.setStatus(1);
                localModel.updateItem(item);
            } else {
                queueModel.removeItem(item);
                remoteModel.updateItem(new ItemUpdate(localModel.removeItem(item)));
            }
        }
    }

    public void download(FileTransferDownloadEvent ev) {
        if(!ev.getFilename().endsWith("/")) {
            // Same handling as upload, but with direction 1.
            TransferItem item = new TransferItem(ev.getLocalPath(), joinPath(ev.getPath(), ev.getFilename()), 1);
            
            if(pendingItems.remove(item)) {
                item.setStatus(1);
                localModel.updateItem(item);
            } else {
                queueModel.removeItem(item);
                remoteModel.updateItem(new ItemUpdate(localModel.removeItem(item)));
            }
        }
    }

    /**
     * Command, response, directory, rename and TLS events change no table.
     */
    public void commandSent(FileTransferCommandEvent ev) { }

    public void responseReceived(FileTransferResponseEvent ev) { }

    public void deleteDir(FileTransferDeleteDirEvent ev) { }

    public void deleteFile(FileTransferDeleteFileEvent ev) { }

    public void renameFile(FileTransferRenameFileEvent ev) { }

    public void createDir(FileTransferCreateDirEvent ev) { }

    public void changeDir(FileTransferChangeDirEvent ev) { }

    public void sslHandshakeCompleted(SslHandshakeEvent ev) { }

    public void onFileError(FileErrorEvent ev) {
        // A zero size gives 0 as the third argument and any other size gives 1. The entry then
        // moves from the local model into the queue model.
        TransferStatus status = new TransferStatus(ev.getPath(), joinPath(ev.getDirectory(), ev.getName()), ev.getSize() == 0L ? 0 : 1);
        
        localModel.removeItem(status);
        queueModel.updateItem(status);
    }

    /**
     * Package-level static accessors expose the session and the selected item. ListTransferWorker
     * uses getSession to build its task.
     */
    static AppContext2 getSession(TransferController controller) {
        return controller.session;
    }

    static TransferItem getSelectedItem(TransferController controller) {
        return controller.selectedItem;
    }
}
