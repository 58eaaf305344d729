package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.ftpapplet.input.ConnectionSettings;

/**
 * Makes the S3 transfer of a site: the user is the access key, the password the secret key,
 * and the host "s3://HOST:PORT" names the service's endpoint, http://HOST:PORT.
 */
public class S3TransferFactory implements TransferFactory2 {

    public FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        S3FileTransfer transfer = new S3FileTransfer(settings.getUsername(), settings.getPassword());
        String endpoint = settings.getHost().substring(settings.getHost().indexOf("://") + 3).replaceAll("/+$", "");
        if (endpoint.length() == 0) {
            throw new FileTransferException("No S3 endpoint in " + settings.getHost());
        }
        // The endpoint is always reached over plain http.
        transfer.setHostname("http://" + endpoint);
        transfer.setBlockTransferSize(TransferFactory.applet.getBlockTransferSize());
        return transfer;
    }
}
