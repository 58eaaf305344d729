package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.input.ConnectionSettings;

import java.net.URI;

/**
 * Makes the AFTP ("aftp://HOST[:PORT]") transfer of a site, port {@link AftpFileTransfer#DEFAULT_PORT}
 * by default, with the control connection unsecured.
 */
public class AftpTransferFactory implements TransferFactory2 {

    public FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        try {
            // The host setting holds the whole URL, so the host and port are read from it.
            URI uri = new URI(settings.getHost());
            // URI reports -1 when the URL gives no port.
            int port = uri.getPort() < 0 ? AftpFileTransfer.DEFAULT_PORT : uri.getPort();
            return new AftpFileTransfer(uri.getHost(), port, settings.getUsername(), settings.getPassword());
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }
}
