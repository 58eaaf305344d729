package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.AppletSession;
import com.elrorio.ftpapplet.input.ConnectionSettings;

/**
 * Picks the transfer by the protocol of the settings and keeps the session whose settings
 * the protocols' factories read. WebDAV ("http://", "https://"), S3 ("s3://") and FTP/FTPS
 * ("ftp://", "ftps://") are joined so far; the other protocols' factories join this choice with their issues.
 */
public class TransferFactory {

    // Opaque flag: an obfuscator's, never assigned.
    public static boolean debugMode;

    /** The applet's session, set when it starts. */
    public static AppletSession applet;

    public static FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        String protocol = settings.getProtocol();
        TransferFactory2 factory;
        if (protocol.equals("http") || protocol.equals("https")) {
            factory = new WebDavTransferFactory();
        } else if (protocol.equals("s3")) {
            factory = new S3TransferFactory();
        } else if (protocol.equals("ftp") || protocol.equals("ftps")) {
            factory = new FtpTransferFactory();
        } else {
            throw new FileTransferException("No transfer for the protocol of " + settings.getHost());
        }
        return factory.createTransfer(settings);
    }
}
