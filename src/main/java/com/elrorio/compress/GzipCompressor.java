/*
 * Copies one file through a GZIP stream in either direction, using 16 KB buffered copy loops. The
 * single-argument methods take the file's parent directory as the output and delegate to the
 * two-argument forms. After each copy closes its streams, every registered listener is notified.
 * Any failure, including one thrown by a listener, surfaces as ArchiveException.
 */
package com.elrorio.compress;

import com.elrorio.util.StartupCheck;
import com.elrorio.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Implementation of the Compressor interface which compresses/decompresses
 * a single file at a time, wrapping it with GZIP.
 */
public class GzipCompressor implements Compressor {

    public static final int BUFFER_SIZE = 16 * 1024;
    /**
     * Copy-on-write, so listeners may be added or removed, even from inside a callback, while a
     * notify loop iterates over a snapshot; duplicates are kept.
     */
    private final transient List<CompressionListener> listeners = new CopyOnWriteArrayList<CompressionListener>();
    private static final String compressedSuffix = "".intern();

    public GzipCompressor() {
        StartupCheck startupCheck = new StartupCheck();
        if (!startupCheck.isValid()) {
            throw new RuntimeException(startupCheck.getMessage());
        }
    }

    public void compress(File file) throws ArchiveException {
        try {
            // For a bare name such as "data.txt", getParent returns null and new File(null) throws
            // NullPointerException, which is wrapped below; an ArchiveException from the delegate
            // gets wrapped a second time.
            File inPath = new File(file.getParent());
            compress(file, inPath);
            new File(inPath.getPath() + File.separator + file.getName() + compressedSuffix);
        } catch (Exception e) {
            throw new ArchiveException(e);
        }
    }

    public void compress(File sourceFile, File output) throws ArchiveException {
        GZIPOutputStream zip = null;
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            File outputFile;

            // A directory receives the source name plus the suffix; a non-directory path gets the
            // suffix appended unless its name already contains it.
            if (output.isDirectory()) {
                outputFile = new File(output, sourceFile.getName() + compressedSuffix);
            }
            else if (!output.getName().contains(compressedSuffix)) {
                outputFile = new File(output.getAbsolutePath() + compressedSuffix);
            }
            else {
                outputFile = output;
            }

            // The output is created or truncated before the source is opened, so a missing source
            // still leaves that output file behind.
            fileOutputStream = new FileOutputStream(outputFile);
            zip = new GZIPOutputStream(new BufferedOutputStream(fileOutputStream));
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytes_read;

            fileInputStream = new FileInputStream(sourceFile);
            BufferedInputStream bis = new BufferedInputStream(fileInputStream, BUFFER_SIZE);

            while ((bytes_read = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                zip.write(buffer, 0, bytes_read);
            }
            // Closing the GZIP stream finishes compression and writes the trailer to the file,
            // which must happen before listeners hear that the file is done.
            StreamUtil.closeQuietly(bis);
            StreamUtil.closeQuietly(zip);

            notifyCompressed(new FileCompressedEvent(this, sourceFile));
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            StreamUtil.closeQuietly(fileInputStream);
            StreamUtil.closeQuietly(fileOutputStream);
        }
    }

    public void decompress(File file) throws ArchiveException {
        // The absolute form yields a parent even for a bare relative name.
        decompress(file, file.getAbsoluteFile().getParentFile());
    }

    public void decompress(File file, File output) throws ArchiveException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The GZIP header is read and checked here, so a non-GZIP input fails before any
            // output file exists.
            GZIPInputStream zip = new GZIPInputStream(new BufferedInputStream(fileInputStream));
            String fileName = file.getName();
            // drop the three-character extension of the archive name
            String sourceFileName = fileName.substring(0, (fileName.length()) - 3);
            // For "notes.gz" this gives "notes" in the output directory; a name under three
            // characters makes substring throw, which is wrapped below.
            File sourceFile = new File(output, sourceFileName);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytes_read;

            fileOutputStream = new FileOutputStream(sourceFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

            while ((bytes_read = zip.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bos.write(buffer, 0, bytes_read);
            }

            bos.flush();
            StreamUtil.closeQuietly(zip);
            StreamUtil.closeQuietly(bos);

            notifyDecompressed(new FileDecompressedEvent(this, sourceFile));
        } catch (Exception e) {
            throw new ArchiveException(e);
        } finally {
            StreamUtil.closeQuietly(fileInputStream);
            StreamUtil.closeQuietly(fileOutputStream);
        }
    }

    public void addListener(CompressionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CompressionListener listener) {
        listeners.remove(listener);
    }

    /**
     * An exception from one listener skips the rest, and the caller wraps it as ArchiveException
     * although the file is already written.
     */
    protected void notifyCompressed(FileCompressedEvent event) {
        for (CompressionListener listener : listeners) {
            listener.onFileCompressed(event);
        }
    }

    protected void notifyDecompressed(FileDecompressedEvent event) {
        for (CompressionListener listener : listeners) {
            listener.onFileDecompressed(event);
        }
    }

}
