/*
 * Holds a remote file handle for version 3 sessions and adds link support to SftpFile2.
 * getLinkTarget asks the owning client to read the link at this path and wraps the returned string
 * through the same client's getFile. createNewLink makes this path a symlink to the given target.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;

public class SftpFile3 extends SftpFile2 {
    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    public SftpFile3(SftpFile3 parent, String child, SftpClient3 client) {
        super(parent, child, client);
    }

    protected SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attributes, SftpClient3 client) {
        super(parent, child, attributes, client);
    }


    @Override
    public RemoteFile getLinkTarget() throws SftpException {
        String target = ((SftpClient3)client).readLink(path);
        // The target string is used as returned, so the file is built from whatever path form the
        // server sent; with an SftpClient3 this yields an SftpFile3.
        return client.getFile(target);
    }

    public void createNewLink(String target) throws SftpException {
        Preconditions.checkNotNull(target);
        if (!SftpClient3.flag2) {
            // An existing path is left untouched, and the method returns before initAbsolutePath
            // runs.
            if (exists()) {
                return;
            }

            ((SftpClient3)client).symlink(path, target);
        }
        // This is reached only after the symlink call has returned without throwing, or when flag2
        // skips that branch.
        initAbsolutePath();
    }
}
