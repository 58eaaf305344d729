/*
 * Opens a remote file through a version-4 client and wraps the returned handle as a random-access
 * file. The static helper runs before the superclass constructor. It asks the server to open the
 * path with initial attributes that mark a regular file. The public constructor then records the
 * SftpFile.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Preconditions;

public class SftpRandomAccessFile2 extends SftpRandomAccessFile {
    /**
     * Static so that it can run inside the this(...) call, before any instance state exists. The
     * cast throws a ClassCastException if the file's file system is not an SftpClient4.
     */
    private static byte[] openHandle(SftpFile file, FileAccess access, OpenOptions options) throws SftpException {
        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(access);
        Preconditions.checkNotNull(options);
        SftpFileAttributes2 attrs2 = new SftpFileAttributes2();
        attrs2.setType(FileType.REGULAR);
        return ((SftpClient4) file.getFileSystem()).open(file.getPath(), access, options, attrs2);
    }

    public SftpRandomAccessFile2(SftpFile file, FileAccess access, OpenOptions options) throws SftpException {
        // Arguments are evaluated left to right, so the null check on file inside openHandle runs
        // before file.getFileSystem() is called.
        this(openHandle(file, access, options), file.getFileSystem());
        this.file = file;
    }

    /**
     * Wraps a handle that is already open; this constructor does not set the file field.
     */
    protected SftpRandomAccessFile2(byte[] handle, SftpClient client) {
        super(handle, client);
    }
}
