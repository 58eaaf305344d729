/*
 * Provides the version 3 SFTP client, which adds symlink creation and link reading to the version
 * 2 client and hands out SftpFile3 handles. Its public constructor calls the protected SftpClient2
 * constructor and then runs setupReader and initProtocol itself. setupReader adds a decoder for
 * SshFxpStatus2 replies. readLink relies on assertNoError, which rejects any SshFxpStatus2 reply.
 * assertStatusOK requires an SshFxpStatus2 whose code is zero.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.transport.session.ConnectionMethod;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;

import java.io.IOException;

public class SftpClient3 extends SftpClient2 {
    public static boolean flag2;

    public static final int VERSION = 3;

    private static final String[] labels;

    // Decodes the obfuscated message strings
    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 13;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
    }

    public SftpClient3(ConnectionMethod connectionMethod, SftpConfiguration configuration) throws IOException {
        super(VERSION, connectionMethod, configuration);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, ConnectionMethod connectionMethod, SftpConfiguration configuration) throws IOException {
        super(version, connectionMethod, configuration);
    }


    @Override
    protected void setupReader() {
        // The parent's packet registrations run first, and then SshFxpStatus2 is added. The two
        // assert methods depend on replies decoding to that class.
        super.setupReader();
        registerPacket(101, SshFxpStatus2.class);
    }

    @Override
    public RemoteFile getFile(String path) {
        Preconditions.checkNotNull(path);

        return new SftpFile3(path, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile parent, String child) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        // A plain SftpFile2 parent fails here, even though SftpClient2 would accept it.
        Preconditions.checkArgument(parent instanceof SftpFile3, labels[0]);

        return new SftpFile3((SftpFile3)parent, child, this);
    }

    @Override
    public RemoteFile getFile(RemoteFile parent, String child, SftpFileAttributes attributes) {
        boolean flag = SftpClient3.flag2;
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        Preconditions.checkArgument(parent instanceof SftpFile3, labels[0]);

        SftpFile3 result = new SftpFile3((SftpFile3)parent, child, attributes, this);
        if (ConfigFlags.count != 0) {
            flag2 = !flag;
        }
        return result;
    }

    /**
     * readLink sends an SshFxpReadlink and lets assertNoError turn a status reply into a
     * RequestException. It then expects an SshFxpName with at least one entry.
     */
    public String readLink(String path) throws SftpException {
        boolean flag = SftpClient3.flag2;
        SshFxpReadlink request = new SshFxpReadlink(path);
        SftpPacket responsePacket = sendRequest(request);

        assertNoError(request, responsePacket);
        SftpPacket p = responsePacket;
        // While flag2 is false, a reply of the wrong type fails with a RequestException that
        // carries the request and the reply, instead of a ClassCastException at the cast.
        if (!flag) {
            if (!(p instanceof SshFxpName)) {
                throw new RequestException(labels[1], request, responsePacket);
            }
            p = responsePacket;
        }
        SshFxpName response = (SshFxpName) p;

        SftpName[] p1 = response.getNames();
        SftpName[] names = p1;
        if (!flag) {
            // An empty name list likewise fails with a RequestException here, instead of an index
            // error on names[0].
            if (names.length == 0) {
                throw new RequestException(labels[2], request, responsePacket);
            }
            names = p1;
        }
        // Only the first entry is used, and any further names are ignored.
        SftpName name = names[0];

        // The name is decoded with the client's charset.
        String s = name.getFileName(getCharset());
        if (flag) {
            ConfigFlags.count++;
        }
        return s;
    }

    public void symlink(String linkPath, String targetPath) throws SftpException {
        // linkPath goes first and targetPath second, in the order the SshFxpSymlink constructor
        // takes them.
        SshFxpSymlink request = new SshFxpSymlink(linkPath, targetPath);
        sendStatusRequest(request);
    }

    @Override
    protected void assertNoError(SftpPacket request, SftpPacket responsePacket) throws RequestException {
        SftpPacket p = responsePacket;
        // While flag2 is false, any reply that is not an SshFxpStatus2 passes unchanged.
        if (!flag2) {
            if (!(p instanceof SshFxpStatus2)) {
                return;
            }
            p = responsePacket;
        }
        SshFxpStatus2 response = (SshFxpStatus2) p;

        // Any SshFxpStatus2 reaching this point throws, whatever its code, with the server's
        // message as the exception text.
        throw new RequestException(response.getMessage(), request, responsePacket);
    }

    @Override
    protected void assertStatusOK(SftpPacket request, SftpPacket responsePacket) throws RequestException {
        SftpPacket p = responsePacket;
        // While flag2 is false, a reply of any other type fails with labels[1] instead of a
        // ClassCastException at the cast.
        if (!flag2) {
            if (!(p instanceof SshFxpStatus2)) {
                throw new RequestException(labels[1], request, responsePacket);
            }
            p = responsePacket;
        }
        SshFxpStatus2 response = (SshFxpStatus2) p;

        // Only code 0 passes; for example, code 2 throws with the message from the reply.
        if (response.getCode() != 0) {
            throw new RequestException(response.getMessage(), request, responsePacket);
        }
    }
}
