package com.elrorio.compress;

import java.util.EventListener;

/**
 * Listener API for receiving notifications about file compression/decompression.
 */
public interface CompressionListener extends EventListener {

    /**
     * Invoked when a file has been compressed.
     * @param e - event containing info about compression operation.
     */
    void onFileCompressed(FileCompressedEvent e);

    /**
     * Invoked when a file has been decompressed.
     * @param e - event containing info about decompression operation.
     */
    void onFileDecompressed(FileDecompressedEvent e);

    /**
     * Invoked to notify listeners of progress on compression.
     * @param e
     */
    void onCompressionProgress(CompressionProgressEvent e);

    /**
     * Invoked to notify listeners of progress on decompression.
     * @param e
     */
    void onDecompressionProgress(DecompressionProgressEvent e);

}
