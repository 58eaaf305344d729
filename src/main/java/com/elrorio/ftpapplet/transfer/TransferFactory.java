package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.ftpapplet.AppletSession;
import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.inet.sftp.SftpConfiguration;

import java.security.KeyStore;

/**
 * Picks the transfer by the protocol of the settings and keeps the session whose settings
 * the protocols' factories read. WebDAV ("http://", "https://"), S3 ("s3://") and FTP/FTPS
 * ("ftp://", "ftps://"), SFTP ("sftp://") and AFTP ("aftp://") are joined.
 * A client key store loaded by {@link com.elrorio.ftpapplet.KeyStoreLoader} goes to the WebDAV transfers made.
 */
public class TransferFactory {

    // Opaque flag: an obfuscator's, never assigned.
    public static boolean debugMode;

    /** The applet's session, set when it starts. */
    public static AppletSession applet;

    /**
     * Both stay null until setKeyStore is called.
     */
    private static KeyStore keyStore;
    private static char[] keyStorePassword;

    /** Takes the client key store that the WebDAV transfers made from now on present. */
    public static void setKeyStore(KeyStore store, char[] password) {
        keyStore = store;
        // The array is kept as passed, so later changes the caller makes to it show here.
        keyStorePassword = password;
    }

    /** The settings that the SFTP configurations share: the transport logs to the status log. */
    public static void configureCommon(SftpConfiguration configuration) {
        // This needs applet set; the SSH transport logs to the session's status log.
        configuration.getSshConfiguration().getTransportConfiguration().setLoggerStream(applet.getStatusLog());
    }

    public static FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        // equals compares exactly, so a protocol written in another case finds no factory here.
        String protocol = settings.getProtocol();
        TransferFactory2 factory;
        if (protocol.equals("http") || protocol.equals("https")) {
            factory = new WebDavTransferFactory();
        } else if (protocol.equals("s3")) {
            factory = new S3TransferFactory();
        } else if (protocol.equals("ftp") || protocol.equals("ftps")) {
            factory = new FtpTransferFactory();
        } else if (protocol.equals("sftp")) {
            factory = new SftpTransferFactory();
        } else if (protocol.equals("aftp")) {
            factory = new AftpTransferFactory();
        } else {
            // An unknown protocol fails before any transfer is made.
            throw new FileTransferException("No transfer for the protocol of " + settings.getHost());
        }
        FileTransfer transfer = factory.createTransfer(settings);
        // Only WebDAV transfers get the store, and only those made after setKeyStore.
        if (keyStore != null && transfer instanceof WebDavFileTransfer) {
            ((WebDavFileTransfer) transfer).setKeyStore(keyStore, new String(keyStorePassword));
        }
        return transfer;
    }
}
