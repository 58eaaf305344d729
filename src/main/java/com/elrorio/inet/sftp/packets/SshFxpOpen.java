/*
 * Builds and parses the open request: a path, a 32-bit flag word and the attributes for a new
 * file. Callers give an access mode and open options, which toFlags folds into the flag word.
 * readFrom instead keeps the flag word exactly as read, through the protected constructor. accept
 * passes the request to a dispatcher, whose result is the reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_OPEN: opens a file for reading and/or writing; the server answers
 * with SSH_FXP_HANDLE. The attributes are those a new file gets.
 */
public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;

    /**
     * These are bits of the flag word; they are ORed together, so one request can carry several of
     * them.
     */
    public static final int READ = 0x01;
    public static final int WRITE = 0x02;
    public static final int APPEND = 0x04;
    public static final int CREAT = 0x08;
    public static final int TRUNC = 0x10;
    public static final int EXCL = 0x20;

    private final String path;
    private final int flags;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpen(SshString.readValue(in, charset), SshUint32.readIntFrom(in),
                                           SftpFileAttributes.readFrom(in, charset));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen(String path, FileAccess access, OpenOptions options, SftpFileAttributes attrs) {
        this(path, toFlags(access, options), attrs);
    }

    /**
     * Takes a flag word that is already built; readFrom and subclasses that parse flags off the
     * wire use it.
     */
    protected SshFxpOpen(String path, int flags, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);
        this.path = path;
        this.flags = flags;
        this.attrs = attrs;
    }

    private static int toFlags(FileAccess access, OpenOptions options) {
        Preconditions.checkNotNull(access);
        Preconditions.checkNotNull(options);
        // The access mode picks the base bits: READ gives 0x01, WRITE gives 0x02, and any other
        // mode gives both, 0x03. Each set option then adds its own bit; for example, WRITE with
        // create and truncate gives 0x02 | 0x08 | 0x10 = 0x1A.
        int flags = access == FileAccess.READ ? READ : access == FileAccess.WRITE ? WRITE : READ | WRITE;
        if (options.isAppend()) {
            flags |= APPEND;
        }
        if (options.isCreate()) {
            flags |= CREAT;
        }
        if (options.isTruncate()) {
            flags |= TRUNC;
        }
        if (options.isExclusive()) {
            flags |= EXCL;
        }
        return flags;
    }

    public String getPath() {
        return path;
    }

    public int getFlags() {
        return flags;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The field order must match readFrom: path, then flags, then attributes.
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        SshUint32.writeIntTo(flags, out);
        attrs.writeTo(out, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpOpen(this);
    }
}
