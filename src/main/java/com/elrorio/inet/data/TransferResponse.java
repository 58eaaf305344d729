package com.elrorio.inet.data;

/**
 * The bytes a server sent back, with the size and file name its header gave.
 */
public class TransferResponse {
    private final byte[] data;
    /**
     * -1 means no size has been set.
     */
    private int size = -1;
    private String fileName;

    /**
     * The array is kept as passed, not copied.
     */
    public TransferResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
