/*
 * Wraps an SFTP file handle with a position kept on the client side. Each read or write sends one
 * or more SftpClient requests at the current position and moves it by the bytes actually moved,
 * while seek only changes the number and sends nothing. The public constructor opens the handle on
 * the server, and close must be called to release it.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * An open file on an SFTP server, read and written from a position that
 * moves with each read and write, as in <code>java.io.RandomAccessFile</code>.
 */
public class SftpRandomAccessFile {

    protected SftpFile file;
    protected final byte[] handle;
    protected final SftpClient client;
    private long position;

    /** Opens the file; a file that is made gets the server's default attributes. */
    public SftpRandomAccessFile(SftpFile file, FileAccess access, OpenOptions options) throws SftpException {
        // The open request is sent before this object exists, so a failed open leaves no handle to
        // close; an empty SftpFileAttributes has no flags set, so a new file gets the server's
        // defaults.
        this(file.getFileSystem().open(file.getPath(), access, options, new SftpFileAttributes()),
             file.getFileSystem());
        this.file = file;
    }

    /**
     * Leaves file null, so getFile returns null for an instance made this way.
     */
    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(client);
        this.handle = handle;
        this.client = client;
    }

    public SftpFile getFile() {
        return file;
    }

    public long getFilePointer() {
        return position;
    }

    /**
     * A position past the end is accepted, since the server is not asked until the next read or
     * write.
     */
    public void seek(long position) {
        Preconditions.checkArgument(position >= 0, "negative position");
        this.position = position;
    }

    public long length() throws SftpException {
        // Each call asks the server through fstat; the result is -1 when the server leaves the
        // size out.
        return client.fstat(handle).getSize();
    }

    /** Reads up to <code>length</code> bytes; -1 at the end of the file. */
    public int read(byte[] buffer, int offset, int length) throws SftpException {
        Preconditions.checkRange(buffer, offset, length);
        if (length == 0) {
            return 0;
        }
        // client.read caps the request at MAX_DATA_LENGTH, so asking for 100000 bytes returns at
        // most 32768, and callers must loop.
        byte[] data = client.read(handle, position, length);
        if (data == null) {
            return -1;
        }
        // Without this check, the copy below could run past the caller's buffer.
        if (data.length > length) {
            throw new SftpException("the server sent " + data.length + " bytes for " + length);
        }
        System.arraycopy(data, 0, buffer, offset, data.length);
        // The position advances only by the bytes received, which may be fewer than requested.
        position += data.length;
        return data.length;
    }

    public void write(byte[] buffer, int offset, int length) throws SftpException {
        Preconditions.checkRange(buffer, offset, length);
        // Splits the data into requests of at most MAX_DATA_LENGTH: 70000 bytes written from
        // position 0 go out as 32768, 32768 and 4464 bytes at offsets 0, 32768 and 65536. If one
        // request fails, the earlier ones stay written and the position stays after them.
        for (int end = offset + length; offset < end;) {
            int n = Math.min(end - offset, SftpClient.MAX_DATA_LENGTH);
            client.write(handle, position, Arrays.copyOfRange(buffer, offset, offset + n));
            position += n;
            offset += n;
        }
    }

    public void close() throws SftpException {
        client.close(handle);
    }
}
