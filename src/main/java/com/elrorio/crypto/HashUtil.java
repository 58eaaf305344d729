package com.elrorio.crypto;

import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

/** Hashes of streams. */
public final class HashUtil {

    private HashUtil() {
    }

    /** @return the MD5 hash of the rest of the stream, which is closed */
    public static byte[] digest(InputStream in) throws IOException {
        Digest digest = new Md5Digest();
        // The stream is read in 8192-byte pieces, and only the bytes actually read are fed.
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.finish();
        } finally {
            // The stream is closed whether the hash is returned or a read throws.
            StreamUtil.closeQuietly(in);
        }
    }
}
