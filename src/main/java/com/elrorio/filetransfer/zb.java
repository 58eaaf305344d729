package com.elrorio.filetransfer;

/**
 * The defaults of a transfer's compression decision ({@code AftpFileTransfer.setCompressionDecision}),
 * which the site options offer when compression is ticked: {@link #a} the size in bytes from
 * which a file is compressed, {@link #b} the name extensions of files that are sent as they are
 * (already compressed). The name is the obfuscator's, kept since the site options call it so;
 * the values are ours, as the code gives none.
 */
public final class zb {

    public static final Long a = Long.valueOf(4096L);

    public static final String[] b = {"zip", "gz", "bz2", "7z", "rar", "jpg", "png", "mp3", "mp4"};

    private zb() {
    }
}
