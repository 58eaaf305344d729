package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The CRC-32 of a stream's bytes, that RemoteFile compares between a local file and its upload.
 */
class Checksum {

    /**
     * @param is     the stream to read
     * @param length the number of bytes to read, or fewer where the stream ends first
     * @return the CRC-32 of the bytes read
     */
    long compute(InputStream is, int length) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        // Each read asks for at most the buffer size and never more than what remains, so bytes
        // past length stay unread in the stream.
        int remaining = length;
        while (remaining > 0) {
            int count = is.read(buffer, 0, Math.min(buffer.length, remaining));
            // A stream shorter than length ends the loop early, and the CRC covers only the bytes
            // read.
            if (count == -1) break;
            crc.update(buffer, 0, count);
            remaining -= count;
        }
        return crc.getValue();
    }
}
