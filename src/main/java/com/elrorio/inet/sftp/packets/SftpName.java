package com.elrorio.inet.sftp.packets;

import com.elrorio.util.Preconditions;

import java.nio.charset.Charset;

/**
 * One entry of an SSH_FXP_NAME response: the file name as the server sent
 * its bytes, the long (<code>ls -l</code>) form, and the attributes.
 */
public class SftpName {

    /**
     * The name is kept as the raw bytes the server sent. Decoding is left to the caller, who picks
     * the charset on each call.
     */
    private final byte[] fileName;
    private final String longName;
    private final SftpFileAttributes attributes;

    /**
     * @param longName the <code>ls -l</code> line, or null where the protocol
     * version has none.
     */
    public SftpName(byte[] fileName, String longName, SftpFileAttributes attributes) {
        Preconditions.checkNotNull(fileName);
        Preconditions.checkNotNull(attributes);
        this.fileName = fileName;
        this.longName = longName;
        this.attributes = attributes;
    }

    public String getFileName(String charset) {
        // Charset.forName throws for an unknown or malformed charset name.
        return new String(fileName, Charset.forName(charset));
    }

    public byte[] getFileNameBytes() {
        // Returns a copy, so a caller cannot change the stored name.
        return fileName.clone();
    }

    public String getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttributes() {
        return attributes;
    }
}
