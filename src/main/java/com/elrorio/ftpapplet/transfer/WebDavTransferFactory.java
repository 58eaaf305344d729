/*
 * Builds a WebDAV FileTransfer for a host and its credentials, then sets its block transfer size
 * from the applet. When the settings ask for a keystore, it loads one from a file and installs it
 * on the transfer first. Any failure during construction or configuration is wrapped in a
 * FileTransferException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.input.ConnectionSettings;

import java.io.FileInputStream;
import java.security.KeyStore;

public class WebDavTransferFactory implements TransferFactory2 {

    private static final int[] MASK = {81, 98, 93, 36, 74};

    /**
     * The type name passed to KeyStore.getInstance, decoded once when the class loads. A type that
     * no provider supports makes getInstance throw inside configureCertificates.
     */
    private static final String keyStoreType = decode("");

    public WebDavTransferFactory() {
    }

    // Strings are kept XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ MASK[i % 5]);
        }
        return new String(chars).intern();
    }

    public FileTransfer createTransfer(ConnectionSettings settings) throws FileTransferException {
        WebDavFileTransfer transfer;
        try {
            // No port from the settings is passed, so only the host string locates the server.
            transfer = new WebDavFileTransfer(settings.getHost(), settings.getUsername(), settings.getPassword());
            configureCertificates(transfer, settings);
            configureBlockSize(transfer);
        } catch (Exception e) {
            // A FileTransferException from configureCertificates is caught here too and wrapped a
            // second time.
            throw new FileTransferException(e);
        }
        return transfer;
    }

    private void configureBlockSize(WebDavFileTransfer transfer) throws Exception {
        transfer.setBlockTransferSize(TransferFactory.applet.getBlockTransferSize());
    }

    private void configureCertificates(WebDavFileTransfer transfer, ConnectionSettings settings) throws FileTransferException {
        try {
            // When this is set, the keystore password must be non-null, or toCharArray throws and
            // the error is wrapped.
            if (settings.isUseKeyStore()) {
                KeyStore store = KeyStore.getInstance(keyStoreType);
                FileInputStream stream = new FileInputStream(settings.getKeyStoreFile());
                store.load(stream, settings.getKeyStorePassword().toCharArray());
                stream.close();
                // The same password both unlocks the store and is passed on to the transfer.
                transfer.setKeyStore(store, settings.getKeyStorePassword());
            }
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }
}
