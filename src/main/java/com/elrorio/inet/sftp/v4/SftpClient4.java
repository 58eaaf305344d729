/*
 * Adapts the version-3 client to version 4 by registering version-4 reply classes for attributes,
 * names and status, and by sending version-4 request packets that carry SftpFileAttributes2. The
 * public constructor fixes the version, registers the reply types and then starts the protocol;
 * the protected one does neither. Operations that take attributes accept only SftpFileAttributes2
 * and throw IllegalArgumentException for any other attribute class. stat, lstat and fstat all
 * request the attribute set built by getStatFlags, and the getFile variants return SftpFile4
 * objects bound to this client.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.transport.core.Connection;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {
    public static final int VERSION = 4;

    /**
     * setupReader runs before initProtocol, so the extra reply types are registered before the
     * protocol start-up exchange begins.
     */
    public SftpClient4(Connection conn, SftpConfiguration configuration) throws IOException {
        this(4, conn, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * Skips setupReader and initProtocol so that a subclass can pass its own version, make its own
     * registrations and then call both steps itself.
     */
    protected SftpClient4(int version, Connection conn, SftpConfiguration configuration) throws IOException {
        super(version, conn, configuration);
    }

    @Override
    protected void setupReader() {
        // The base registrations are made first. The three codes registered next are then mapped
        // to the version-4 classes for attributes, name and status replies.
        super.setupReader();
        registerPacket(105, SshFxpAttrs2.class);
        registerPacket(104, SshFxpName2.class);
        registerPacket(101, SshFxpStatus2.class);
    }

    @Override
    public RemoteFile getFile(String fileSep) {
        // The fileSep argument is used as the path of the new SftpFile4.
        Preconditions.checkNotNull(fileSep);
        return new SftpFile4(fileSep, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile file, String name) {
        int count = fileCount;
        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(name);
        // Only an SftpFile4 parent is allowed. Any other RemoteFile fails the argument check with
        // messages[0].
        Preconditions.checkArgument(file instanceof SftpFile4, messages[0]);
        SftpFile4 sftpFile = new SftpFile4((SftpFile4) file, name, this);
        if (ConfigFlags.counter != 0) {
            count++;
            fileCount = count;
        }
        return sftpFile;
    }

    @Override
    public RemoteFile getFile(RemoteFile file, String fileSep, SftpFileAttributes attrs) {
        int count = fileCount;
        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(fileSep);
        Preconditions.checkArgument(file instanceof SftpFile4, messages[0]);
        // attrs must be an SftpFileAttributes2. A null attrs also fails this check, because
        // instanceof is false for null.
        Preconditions.checkArgument(attrs instanceof SftpFileAttributes2, messages[1]);
        SftpFile4 sftpFile = new SftpFile4((SftpFile4) file, fileSep, (SftpFileAttributes2) attrs, this);
        if (count != 0) {
            ConfigFlags.counter++;
        }
        return sftpFile;
    }

    @Override
    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        // A null attrs skips this branch and reaches the throw, where attrs.getClass() raises a
        // NullPointerException rather than an IllegalArgumentException. setStat, setFstat and open
        // behave the same way.
        if (attrs instanceof SftpFileAttributes2) {
            sendStatusRequest(
                    new SshFxpMkdir2(path, (SftpFileAttributes2) attrs)
            );
            return;
        }
        throw new IllegalArgumentException(messages[2] + attrs.getClass());
    }

    @Override
    public SftpFileAttributes stat(String absolutePath) throws SftpException {
        return getStat(
                new SshFxpStat2(absolutePath, getStatFlags())
        );
    }

    /**
     * Builds a fresh flag set on each call that asks the server for create time, owner and group,
     * permissions and size. A subclass can override this method to change what stat, lstat and
     * fstat request.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags2 = new AttributePresenceFlags2();
        flags2.setCreateTimePresent();
        flags2.setOwnerGroupPresent();
        flags2.setPermissionsPresent();
        flags2.setSizePresent();
        return flags2;
    }

    @Override
    public SftpFileAttributes lstat(String absolutePath) throws SftpException {
        return getStat(
                new SshFxpLstat2(absolutePath, getStatFlags())
        );
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        // The handle bytes are passed on as given and identify a file that is already open on the
        // server.
        return getStat(
                new SshFxpFstat2(handle, getStatFlags())
        );
    }

    @Override
    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        if (attrs instanceof SftpFileAttributes2) {
            sendStatusRequest(
                    new SshFxpSetstat2(path, (SftpFileAttributes2) attrs)
            );
            return;
        }
        throw new IllegalArgumentException(messages[2] + attrs.getClass());
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        if (attrs instanceof SftpFileAttributes2) {
            sendStatusRequest(
                    new SshFxpFsetstat2(handle, (SftpFileAttributes2) attrs)
            );
            return;
        }
        throw new IllegalArgumentException(messages[2] + attrs.getClass());
    }

    @Override
    public byte[] open(String path, FileAccess access, OpenOptions
            options, SftpFileAttributes init) throws SftpException {
        if (init instanceof SftpFileAttributes2) {
            // Delegates to the inherited open(packet) overload, which returns the handle bytes for
            // the opened file.
            return open(
                    new SshFxpOpen2(path, access, options, (SftpFileAttributes2) init)
            );
        }
        throw new IllegalArgumentException(messages[2] + init.getClass());
    }

    /**
     * Holds three argument-error texts: [0] for a wrong parent file type, [1] for wrong attributes
     * in getFile, and [2] as the prefix placed before the offending attributes class.
     */
    private static final String[] messages;
    static {
        messages = new String[] {
                "",
                "",
                ""
        };
    }

    // decode the XOR-encoded message texts
    static {
        // As in the blocks for entries 1 and 2, each character is combined with the key at index i
        // % 5 of a five-key cycle, and the interned result replaces the entry.
        char[] cArr = messages[0].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 76;
                    break;

                case 1:
                    cArr[i] ^= 91;
                    break;

                case 2:
                    cArr[i] ^= 86;
                    break;

                case 3:
                    cArr[i] ^= 26;
                    break;

                default:
                    cArr[i] ^= 79;
            }
        }
        messages[0] = new String(cArr).intern();
    }
    static {
        char[] cArr = messages[1].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 76;
                    break;

                case 1:
                    cArr[i] ^= 91;
                    break;

                case 2:
                    cArr[i] ^= 86;
                    break;

                case 3:
                    cArr[i] ^= 26;
                    break;

                default:
                    cArr[i] ^= 79;
            }
        }
        messages[1] = new String(cArr).intern();
    }
    static {
        char[] cArr = messages[2].toCharArray();
        for (int i = 0, len = cArr.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    cArr[i] ^= 76;
                    break;

                case 1:
                    cArr[i] ^= 91;
                    break;

                case 2:
                    cArr[i] ^= 86;
                    break;

                case 3:
                    cArr[i] ^= 26;
                    break;

                default:
                    cArr[i] ^= 79;
            }
        }
        messages[2] = new String(cArr).intern();
    }

    public static int fileCount = 0;
}
