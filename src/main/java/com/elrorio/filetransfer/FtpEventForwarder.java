/*
 * Turns FTP client callbacks into file-transfer events. Each forwarding callback reads fields from
 * the incoming event, builds the matching event object with the owning transfer as its first
 * argument, and hands it to that transfer's fireEvent. The only state is the transfer reference
 * set in the constructor, which every forwarding callback shares. Idle and pause callbacks fire
 * nothing.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.AuthChallenge;
import com.elrorio.inet.ftp.FileEntry;
import com.elrorio.inet.ftp.EntryEnumeration;
import com.elrorio.inet.ftp.ProgressListener;
import com.elrorio.inet.ftp.StatusEntry;
import com.elrorio.inet.ftp.TextEntry;
import com.elrorio.inet.ftp.DirectoryDeleteEvent;
import com.elrorio.inet.ftp.FileDeleteEvent;
import com.elrorio.inet.ftp.ProgressEvent;
import com.elrorio.inet.ftp.ResponseEvent;
import com.elrorio.inet.ftp.UploadEvent;
import com.elrorio.inet.ftp.DirectoryChangeEvent;
import com.elrorio.inet.ftp.CommandEvent;
import com.elrorio.inet.ftp.ConnectEvent;
import com.elrorio.inet.ftp.IdleEvent;
import com.elrorio.inet.ftp.DirectoryCreateEvent;

public class FtpEventForwarder implements ProgressListener {

    /**
     * Passed as the first argument of every event built here and is also the object whose
     * fireEvent receives it; assigned once and never changed.
     */
    final FtpTransfer transfer;

    /**
     * Protected, so outside this package only subclasses can create one; a null transfer is not
     * rejected here and would only fail with a NullPointerException when a forwarding callback
     * runs.
     */
    protected FtpEventForwarder(FtpTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public void onChangeDirectory(DirectoryChangeEvent event) {
        transfer.fireEvent(new FileTransferChangeDirEvent(transfer, event.getDirectory()));
    }

    @Override
    public void onDeleteFile(FileDeleteEvent event) {
        transfer.fireEvent(new FileTransferDeleteFileEvent(transfer, event.getFileName(), event.getPath()));
    }

    @Override
    public void onDeleteDirectory(DirectoryDeleteEvent event) {
        transfer.fireEvent(new FileTransferDeleteDirEvent(transfer, event.getDirectoryName(), event.getPath()));
    }

    @Override
    public void onRenameFile(AuthChallenge event){
        // The event's first, second and third parts are passed in that order as the rename event's
        // three arguments, with no conversion.
        transfer.fireEvent(new FileTransferRenameFileEvent(transfer, event.getFirstPart(), event.getSecondPart(), event.getThirdPart()));
    }

    @Override
    public void onCreateDirectory(DirectoryCreateEvent event) {
        transfer.fireEvent(new FileTransferCreateDirEvent(transfer, event.getDirectoryName(), event.getPath()));
    }

    @Override
    public void onCommand(CommandEvent event) {
        transfer.fireEvent(new FileTransferCommandEvent(transfer, event.getCommand()));
    }

    @Override
    public void onConnected(ConnectEvent event) {
        transfer.fireEvent(new FileTransferConnectedEvent(transfer, event.getHost()));
    }

    @Override
    public void onIdle(IdleEvent event) {

    }

    @Override
    public void onDisconnected(TextEntry event) {
        transfer.fireEvent(new FileTransferDisconnectedEvent(transfer, event.getText()));
    }

    @Override
    public void onDownload(FileEntry event) {
        // Name, directory, group, size and timestamp are copied one by one from the entry; the
        // last argument is always false on this path.
        transfer.fireEvent(new FileTransferDownloadEvent(transfer, event.getName(), event.getDirectory(), event.getGroup(), event.getSize(), event.getTimestamp(), false));
    }

    @Override
    public void onPause(EntryEnumeration event) {
    }

    @Override
    public void onProgress(ProgressEvent event) {
        // Byte count, elapsed time and total bytes go through unchanged, so no percentage or rate
        // is worked out here.
        transfer.fireEvent(new FileTransferProgressEvent(transfer, event.getFileName(), event.getPath(), event.getMode(), event.getDirection(), event.getBytes(), event.getTime(), event.getTotalBytes()));
    }

    @Override
    public void onResponse(ResponseEvent event) {
        transfer.fireEvent(new FileTransferResponseEvent(transfer, event.getResponse()));
    }

    @Override
    public void onUpload(UploadEvent event) {
        transfer.fireEvent(new FileTransferUploadEvent(transfer, event.getName(), event.getDirectory(), event.getGroup(), event.getSize(), event.getTimestamp()));
    }

    @Override
    public void onTransferEnd(StatusEntry event) {
        // The long status code is reduced to an int flag: 0L gives 0, and any other value, such as
        // 7 or -1, gives 1. Source, target and detail pass through untouched, and a FileErrorEvent
        // is fired even when the code is 0.
        transfer.fireEvent(new FileErrorEvent(transfer, event.getSource(), event.getTarget(), event.getDetail(), event.getCode() == 0L ? 0 : 1));
    }
}
