/*
 * Reads and writes the version 4 attribute block in a fixed order. First come a 32-bit flag word
 * and a type byte, which is present whatever the flags say. Then come the fields whose bits are
 * set, and last the extensions. readFrom and writeTo walk that order step for step and test each
 * bit through has. The flag word, size, permissions and access and modify times are inherited
 * fields.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file attributes of SFTP version 4 (draft-ietf-secsh-filexfer-04,
 * section 5): the file type is always there; owner and group are names;
 * times are 64-bit, with nanoseconds when SUBSECOND_TIMES is set. The type
 * codes 1 to 5 are those of <code>FileType</code> in its order.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    /**
     * Defaults to UNKNOWN, so a block built in code has a type to write before setType is called.
     */
    private FileType fileType = FileType.UNKNOWN;
    private String owner;
    private String group;
    private long createTime;
    /**
     * The nanosecond parts stay zero unless read with SUBSECOND_TIMES set.
     */
    private int atimeNanos;
    private int createTimeNanos;
    private int mtimeNanos;
    private byte[] acl;

    public static SftpFileAttributes2 readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        // The flag word must be stored first, because every has test below reads it.
        attrs.flags = SshUint32.readIntFrom(in);
        int type = SshByte.readIntFrom(in);
        // Type codes start at 1 and map to FileType by position, so code 1 is the first constant.
        // A code of 0, or any code past the last constant, becomes UNKNOWN instead of causing an
        // index error.
        attrs.fileType = type >= 1 && type <= FileType.values().length ? FileType.values()[type - 1] : FileType.UNKNOWN;
        if (attrs.has(AttributePresenceFlags2.SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if (attrs.has(AttributePresenceFlags2.OWNERGROUP)) {
            attrs.owner = SshString.readValue(in, charset);
            attrs.group = SshString.readValue(in, charset);
        }
        if (attrs.has(AttributePresenceFlags2.PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        // When SUBSECOND_TIMES is set, each time present is 8 bytes of seconds followed by 4 bytes
        // of nanoseconds. For example, flags 0x108 (ACCESSTIME plus SUBSECOND_TIMES) give 12 bytes
        // of time, while 0x008 alone gives 8.
        boolean nanos = attrs.has(AttributePresenceFlags2.SUBSECOND_TIMES);
        if (attrs.has(AttributePresenceFlags2.ACCESSTIME)) {
            attrs.atime = SshUint64.readLongFrom(in);
            attrs.atimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.has(AttributePresenceFlags2.CREATETIME)) {
            attrs.createTime = SshUint64.readLongFrom(in);
            attrs.createTimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.has(AttributePresenceFlags2.MODIFYTIME)) {
            attrs.mtime = SshUint64.readLongFrom(in);
            attrs.mtimeNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if (attrs.has(AttributePresenceFlags2.ACL)) {
            attrs.acl = SshString.readValue(in);
        }
        // Extensions are read last, after every fixed field.
        attrs.readExtensionsFrom(in, charset);
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        // This is the inverse of the mapping in readFrom: ordinal 0 is written as code 1.
        SshByte.writeIntTo(fileType.ordinal() + 1, out);
        if (has(AttributePresenceFlags2.SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(AttributePresenceFlags2.OWNERGROUP)) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if (has(AttributePresenceFlags2.PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        // The calls run access, create, modify, the same order readFrom uses.
        boolean nanos = has(AttributePresenceFlags2.SUBSECOND_TIMES);
        writeTime(AttributePresenceFlags2.ACCESSTIME, atime, atimeNanos, nanos, out);
        writeTime(AttributePresenceFlags2.CREATETIME, createTime, createTimeNanos, nanos, out);
        writeTime(AttributePresenceFlags2.MODIFYTIME, mtime, mtimeNanos, nanos, out);
        if (has(AttributePresenceFlags2.ACL)) {
            SshString.writeValue(acl, out);
        }
        writeExtensionsTo(out, charset);
    }

    /**
     * Writes nothing when the flag is clear. The nanoseconds go out only when SUBSECOND_TIMES is
     * set, whatever value the field holds.
     */
    private void writeTime(int flag, long seconds, int nanoseconds, boolean nanos, OutputStream out)
    throws IOException {
        if (has(flag)) {
            SshUint64.writeLongTo(seconds, out);
            if (nanos) {
                SshUint32.writeIntTo(nanoseconds, out);
            }
        }
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Only the type changes, and no flag bit is needed, because writeTo writes the type byte in
     * every block.
     */
    public void setType(FileType fileType) {
        Preconditions.checkNotNull(fileType);
        this.fileType = fileType;
    }

    @Override
    public FileType getFileType() {
        return fileType;
    }

    @Override
    public long getModifyTime() {
        // Returns -1 when MODIFYTIME is clear, so an absent time can be told apart from a time of
        // zero.
        return has(AttributePresenceFlags2.MODIFYTIME) ? mtime : -1;
    }
}
