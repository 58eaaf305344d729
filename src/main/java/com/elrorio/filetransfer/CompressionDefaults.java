package com.elrorio.filetransfer;

/**
 * The defaults of a transfer's compression decision ({@code AftpFileTransfer.setCompressionDecision}),
 * which the site options offer when compression is ticked: {@link #MIN_SIZE} the size in bytes
 * from which a file is compressed, {@link #STORED_EXTENSIONS} the name extensions of files that
 * are sent as they are (already compressed). The values are ours, as the code gives none.
 */
public final class CompressionDefaults {

    /**
     * Sizes are in bytes, boxed as a Long.
     */
    public static final Long MIN_SIZE = Long.valueOf(4096L);

    /**
     * Extensions are without the dot. The array is shared, so a change reaches every user.
     */
    public static final String[] STORED_EXTENSIONS = {"zip", "gz", "bz2", "7z", "rar", "jpg", "png", "mp3", "mp4"};

    private CompressionDefaults() {
    }
}
