/*
 * Turns compression off for every transfer, whatever the file's name or size.
 */
package com.elrorio.filetransfer;

/** No file travels compressed. */
public class NoCompressionDecision implements CompressionDecisionService {

    public boolean shouldCompress(String name, long size) {
        return false;
    }
}
