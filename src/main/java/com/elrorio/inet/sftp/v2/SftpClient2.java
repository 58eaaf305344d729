/*
 * Provides the version 2 SFTP client, which hands out SftpFile2 handles and sends rename requests.
 * The public constructor passes VERSION to the base class and then calls setupReader and
 * initProtocol, in that order. The protected constructor skips both calls so that a subclass can
 * finish setup itself, as SftpClient3 does. The getFile overloads that take a parent require it to
 * be an SftpFile2, because it is cast and passed to the SftpFile2 constructors.
 */
package com.elrorio.inet.sftp.v2;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.transport.session.ConnectionMethod;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;

import java.io.IOException;

public class SftpClient2 extends SftpClient {

    /**
     * The public constructor passes this to the base class, and SftpClient3 hides it with its own
     * VERSION.
     */
    public static final int VERSION = 2;
    public static boolean flag;
    private static final String errorMessage;

    // Decodes the obfuscated message string
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with one of five keys, chosen by its index modulo 5. For
        // example, index 7 gives 7 % 5 = 2 and uses the case 2 key. The interned result becomes
        // the message for the parent type checks below.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }

    public SftpClient2(ConnectionMethod connectionMethod, SftpConfiguration configuration) throws IOException {
        super(VERSION, connectionMethod, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * Subclasses use this constructor and call setupReader and initProtocol themselves, so neither
     * runs twice.
     */
    protected SftpClient2(int version, ConnectionMethod connectionMethod, SftpConfiguration configuration) throws IOException {
        super(version, connectionMethod, configuration);
    }


    @Override
    public RemoteFile getFile(String path) {
        Preconditions.checkNotNull(path);

        return new SftpFile2(path, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile parent, String child) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        // A parent that is not an SftpFile2 fails this precondition before the cast below, instead
        // of failing as a ClassCastException.
        Preconditions.checkArgument(parent instanceof SftpFile2, errorMessage);

        return new SftpFile2((SftpFile2)parent, child, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile parent, String child, SftpFileAttributes attributes) {
        boolean flag = SftpClient2.flag;
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        Preconditions.checkArgument(parent instanceof SftpFile2, errorMessage);

        SftpFile2 result = new SftpFile2((SftpFile2)parent, child, attributes, this);
        if (ConfigFlags.count != 0) {
            SftpClient2.flag = !flag;
        }
        return result;
    }

    public void rename(String oldName, String newName) throws SftpException {
        // Both paths are sent exactly as given; nothing here resolves or normalizes them.
        sendStatusRequest(new SshFxpRename(oldName, newName));
    }
}
