package com.elrorio.ftpapplet;

/**
 * Carries out the answers of the client key-store dialog ({@link KeyStoreCallback}).
 */
public interface KeyStoreHandler {

    /**
     * Called on OK; the dialog stays open until the handler closes it.
     */
    void loadKeyStore(KeyStoreCallback dialog);

    void cancelLoad(KeyStoreCallback dialog);
}
