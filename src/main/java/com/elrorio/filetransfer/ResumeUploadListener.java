package com.elrorio.filetransfer;

import java.io.File;

import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;

/**
 * Hears a resumed upload in the transfer's place and passes its progress on to the transfer's
 * listeners as the upload of the local file.
 */
class ResumeUploadListener implements WebdavListener {

    private final WebDavFileTransfer transfer;
    private final File localFile;

    ResumeUploadListener(WebDavFileTransfer transfer, File localFile) {
        this.transfer = transfer;
        this.localFile = localFile;
    }

    public void progress(WebdavProgressEvent e) {
        // The total is the event's own, not the local file's length as in ProgressForwarder. The
        // byte count fills both progress figures.
        transfer.fireEvent(new FileTransferProgressEvent(transfer, localFile.getName(), transfer.getDir(),
                localFile.getAbsolutePath(), 0, e.getBytes(), e.getBytes(), e.getTotalBytes()));
    }
}
