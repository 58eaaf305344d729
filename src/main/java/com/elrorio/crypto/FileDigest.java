/*
 * Hashes a file's whole contents with a caller-supplied Digest by streaming it through a fixed
 * buffer, and can render the resulting bytes as a hex string.
 */
package com.elrorio.crypto;

import com.elrorio.util.HexCodec;
import com.elrorio.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDigest {
    
    public static byte[] digestFile(File file, Digest digest) throws IOException {
        // Clearing first keeps bytes fed to this digest before the call out of the file's hash.
        digest.reset();
        byte[] buffer = new byte[8092];
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            int read;
            // Only the first read bytes of each chunk are passed on, because the last read usually
            // fills the buffer only partly.
            while((read = stream.read(buffer))!=-1) {
                digest.update(buffer, 0, read);
            }
            return digest.finish();
        } finally {
            // Runs on success and on exceptions alike; stream is still null here if opening the
            // file failed.
            StreamUtil.closeQuietly(stream);
        }
    }
    public static String digestFileToString(File file,
        Digest digest) throws IOException {
        return HexCodec.toHexString(digestFile(file,digest), "");
    }
    private FileDigest() {}
}
