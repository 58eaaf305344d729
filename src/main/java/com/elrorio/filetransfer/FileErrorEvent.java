/*
 * Event describing a file that failed to transfer, carrying its name, directory, path and size;
 * UploadThread, for example, builds it with size 0. The fields are fixed at construction and read
 * through getters. toString joins them with labels from the strings table and appends the base
 * event's text. The static block fills that table once, passing each entry through decode.
 */
package com.elrorio.filetransfer;

public class FileErrorEvent extends FileTransferEvent {
    private final String name;
    private final String directory;
    private final String path;
    private final int size;
    private static final String[] strings;

    public FileErrorEvent(Object source, String name, String directory, String path, int size) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public String getDirectory() {
        return this.directory;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Size is stored as an int and widened here, so only values within the int range can be
     * carried.
     */
    public long getSize() {
        return (long)this.size;
    }

    @Override
    public void accept(FileTransferListener fileTransferListener) {
    }

    @Override
    public String toString() {
        return strings[1] + this.name + '\'' + strings[4] + this.directory + '\'' + strings[3] + this.path + '\'' + strings[0] + this.size + strings[2] + super.toString();
    }

    static {
        String[] values = new String[5];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        strings = values;
    }

    /**
     * Each character is XORed with a key that cycles through five values by index modulo 5, and
     * the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
