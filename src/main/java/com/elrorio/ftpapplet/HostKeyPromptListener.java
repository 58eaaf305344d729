package com.elrorio.ftpapplet;

/**
 * The three answers of the {@link HostKeyDialog} to a server's unknown host key.
 */
public interface HostKeyPromptListener {

    /**
     * Each answer gets the dialog, so the listener can close it.
     */
    void acceptAndSave(HostKeyDialog dialog);

    void acceptOnce(HostKeyDialog dialog);

    void reject(HostKeyDialog dialog);
}
