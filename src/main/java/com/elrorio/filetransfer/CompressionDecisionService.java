package com.elrorio.filetransfer;

/** Decides which files travel compressed. */
public interface CompressionDecisionService {

    /**
     * @param name the file's name
     * @param size the bytes to move
     */
    boolean shouldCompress(String name, long size);
}
