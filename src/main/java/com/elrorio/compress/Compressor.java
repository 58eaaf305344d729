package com.elrorio.compress;

import java.io.File;

/**
 * Base interface for all classes performing compression/decompression.
 */
public interface Compressor {

    /**
     * Compresses the file specified
     *
     * @param file
     * @throws com.elrorio.compress.ArchiveException
     */
    void compress(File file) throws ArchiveException;

    /**
     * Compresses the file, given the file to compress and the desired output
     * location.
     *
     * @param file
     * @param output
     * @throws com.elrorio.compress.ArchiveException
     */
    void compress(File file, File output) throws ArchiveException;

    /**
     * Decompresses the file, using the directory containing the file as the
     * output location.
     *
     * @param file
     * @throws com.elrorio.compress.ArchiveException
     */
    void decompress(File file) throws ArchiveException;

    /**
     * Decompresses the file specified, using the location specified.
     *
     * @param file
     * @param output
     * @throws com.elrorio.compress.ArchiveException
     */
    void decompress(File file, File output) throws ArchiveException;

    /**
     * Add a listener to receive notification that files were compressed/decompressed.
     * @param listener
     */
    void addListener(CompressionListener listener);

    /**
     * Remove a listener from receiving notifications that files were compressed/decompressed.
     * @param listener
     */
    void removeListener(CompressionListener listener);

}
