package com.elrorio.filetransfer;

import java.io.File;

import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;

/**
 * Passes the progress of a WebDAV upload request on to the listeners of the transfer, as the
 * upload of the transfer's current file.
 */
class ProgressForwarder implements WebdavListener {

    private final WebDavFileTransfer transfer;

    ProgressForwarder(WebDavFileTransfer transfer) {
        this.transfer = transfer;
    }

    public void progress(WebdavProgressEvent e) {
        File file = WebDavFileTransfer.accessCurrentFile(transfer);
        // The byte count fills both progress figures. The total is the current file's local
        // length, which is 0 for a file not on disk.
        transfer.fireEvent(new FileTransferProgressEvent(transfer, file.getName(), transfer.getDir(),
                file.getAbsolutePath(), 0, e.getBytes(), e.getBytes(), file.length()));
    }
}
