package com.elrorio.filetransfer;

/** How a folder operation treats the files: {@link #TRANSFER} moves every file. */
public enum TransferMode {
    /**
     * This is the only mode, so every folder operation moves every file it collects.
     */
    TRANSFER
}
