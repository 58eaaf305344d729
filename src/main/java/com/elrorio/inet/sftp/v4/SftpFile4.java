package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * A file on a server that speaks SFTP version 4; its listed attributes are
 * those of version 4.
 */
public class SftpFile4 extends SftpFile3 {

    /**
     * The client passed must speak version 4.
     */
    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
        super(parent, child, client);
    }

    /**
     * Builds a child whose version 4 attributes are already known.
     */
    protected SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attributes, SftpClient4 client) {
        super(parent, child, attributes, client);
    }
}
