package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;

/** The outcome of {@link AppletSession#login(String, String)}: the connected transfer, or a failure. */
public class LoginResult {

    private final boolean success;
    private final FileTransfer result;

    /**
     * refreshSession reads the result only when success is true.
     */
    public LoginResult(boolean success, FileTransfer result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public FileTransfer getResult() {
        return result;
    }
}
