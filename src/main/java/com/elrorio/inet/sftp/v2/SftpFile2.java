/*
 * Holds a remote file handle for version 2 sessions, created through SftpClient2's getFile
 * methods. The constructors pass straight through to SftpFile. renameTo sends the rename through
 * the owning client and then replaces the stored path, so later calls on the same object address
 * the new location.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

public class SftpFile2 extends SftpFile {

    private static final String errorMessage;

    // Decodes the obfuscated message string
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public SftpFile2(String path, SftpClient2 client) {
        super(path, client);
    }

    public SftpFile2(SftpFile2 parent, String child, SftpClient2 client) {
        super(parent, child, client);
    }

    /**
     * This constructor is protected but still reachable from SftpClient2, because both classes
     * share a package.
     */
    protected SftpFile2(SftpFile2 parent, String child, SftpFileAttributes attributes, SftpClient2 client) {
        super(parent, child, attributes, client);
    }

    /**
     * Renames this file to the path of the given file.
     *
     * @param newName new name
     * @throws SftpException if an SFTP error occurs
     */
    @Override
    public void renameTo(RemoteFile newName) throws SftpException {
        boolean flag = SftpClient2.flag;
        Preconditions.checkNotNull(newName);
        // Any SftpFile is accepted, not only an SftpFile2, since only the path of newName is read.
        Preconditions.checkArgument(newName instanceof SftpFile, errorMessage);

        String newPath = newName.getPath();
        ((SftpClient2)client).rename(path, newPath);
        // The path changes only after rename returns; if rename throws, this object keeps its old
        // path.
        path = newPath;
        if (flag) {
            ConfigFlags.count++;
        }
    }
}
