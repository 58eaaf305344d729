package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.RemoteFile;

/**
 * The FTPS transfer: an {@link FtpTransfer} whose RemoteFile events go through
 * {@link FtpsEventForwarder}. Building the RemoteFile runs its licence check.
 */
public class FtpsTransfer extends FtpTransfer {

    public FtpsTransfer(String hostname, int port, String username, String password) {
        super(new RemoteFile(hostname, username, password, port));
        remoteFile.setListener(new FtpsEventForwarder(this));
    }

    public FileTransfer copy() {
        // A new RemoteFile is built here, so the copy runs the licence check again. It gets its
        // own listener list holding the same listeners.
        FtpsTransfer copy = new FtpsTransfer(getHostname(), getPort(), getUsername(), getPassword());
        copy.listeners.addAll(listeners);
        copy.setLocalDir(getLocalDir());
        return copy;
    }
}
