/*
 * Builds a plain or TLS FTP client from a site's settings. The URL in the host setting gives the
 * scheme, host and port, and the settings give the user and password. The session's block size is
 * applied afterwards.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.ftpapplet.input.ConnectionSettings;

import java.net.URI;

/**
 * Makes the FTP ("ftp://HOST[:PORT]") or FTPS ("ftps://HOST[:PORT]") transfer of a site,
 * port 21 by default. Both run over RemoteFile, whose licence check may refuse.
 */
public class FtpTransferFactory implements TransferFactory2 {

    public FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        FtpTransfer transfer;
        try {
            URI uri = new URI(settings.getHost());
            int port = uri.getPort() < 0 ? 21 : uri.getPort();
            if (settings.getProtocol().equals("ftps")) {
                transfer = new FtpsTransfer(uri.getHost(), port, settings.getUsername(), settings.getPassword());
            } else {
                transfer = new FtpTransfer(uri.getHost(), port, settings.getUsername(), settings.getPassword());
            }
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        // This runs after the try block, so TransferFactory.applet must be set before this method
        // is called.
        transfer.setBlockTransferSize(TransferFactory.applet.getBlockTransferSize());
        return transfer;
    }
}
