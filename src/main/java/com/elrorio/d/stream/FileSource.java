/*
 * Adapts a File into a StreamResource, opening a new FileInputStream or FileOutputStream on each
 * request and answering the permission checks from the file's canRead and canWrite. The output
 * stream replaces the file's contents rather than appending. The caller owns each stream and must
 * close it.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Marker;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Marker
public class FileSource implements StreamResource {

    // properties
    protected final File file;

    private static final String prefix;

    // decodes the toString prefix
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 34; break;
                case 1: key = 39; break;
                case 2: key = 1; break;
                case 3: key = 1; break;
                default: key = 44; break;
            }
            chars[i] ^= key;
        }
        prefix = new String(chars).intern();
    }

    public FileSource(File file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    public FileSource(String file) {
        this(new File(file));
    }

    public boolean writeAllowed() {
        // Reflects the file system at the moment of the call; a file that doesn't exist yet
        // reports false even though getOutputStream could create it.
        return file.canWrite();
    }

    public boolean readAllowed() {
        return file.canRead();
    }

    // StreamResource implementation

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    // other methods

    public File getFile() {
        return file;
    }

    // Object overrides

    @Override
    public String toString() {
        return prefix + file + "";
    }

}
