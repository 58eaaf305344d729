/*
 * Reads and writes an attribute block: a flags word, then only the fields whose bits are set, in
 * the fixed order size, owner ids, permissions, times, extensions. readFrom and writeTo follow the
 * same order and the same flag tests, so a parsed instance writes back the same fields. A new
 * instance has flags 0 and writes just the four bytes of the flags word. The getters return -1 or
 * 0 for absent fields, and the file type is taken from the type bits of the permissions.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.FileType;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The file attributes of SFTP version 3 (draft-ietf-secsh-filexfer-02,
 * section 5): a flags word saying which of size, owner ids, permissions,
 * times and extensions follow. A new instance has none of them, which asks a
 * server for its defaults.
 */
public class SftpFileAttributes {

    /** The obfuscator's switches; nothing assigns them. */
    public static int cs;
    public static int flowFlag;

    /**
     * The flags word is an OR of these bits: SIZE | PERMISSIONS = 0x5 means a size and then
     * permissions follow.
     */
    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;
    /**
     * This is the int's sign bit, so it is tested with a nonzero mask test, never with a
     * comparison such as flags > 0.
     */
    public static final int EXTENDED = 0x80000000;

    /**
     * Octal masks for the file type part of a Unix mode.
     */
    private static final int S_IFMT = 0170000;
    private static final int S_IFDIR = 0040000;
    private static final int S_IFLNK = 0120000;
    private static final int S_IFREG = 0100000;

    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long atime;
    protected long mtime;
    protected final Map<String, byte[]> extensions = new LinkedHashMap<String, byte[]>();

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // All 32 bits are kept as received and written back by writeTo, including any bit that
        // none of the tests below reads.
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((attrs.flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & ACMODTIME) != 0) {
            // Each time is a uint32 read into a long, so it stays non-negative up to 4294967295.
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        // Extensions come last and are read only when EXTENDED is set.
        attrs.readExtensionsFrom(in, charset);
        return attrs;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        writeExtensionsTo(out, charset);
    }

    protected void readExtensionsFrom(InputStream in, String charset) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count is read as an unsigned value, so a count above Integer.MAX_VALUE does not
            // turn negative. Each round reads a name and then its data; a repeated name replaces
            // the earlier data but keeps the first one's place in the map.
            for (long count = SshUint32.readLongFrom(in); count > 0; count--) {
                extensions.put(SshString.readValue(in, charset), SshString.readValue(in));
            }
        }
    }

    protected void writeExtensionsTo(OutputStream out, String charset) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count written is the map's size, so repeated names that were read write back as
            // a single entry.
            SshUint32.writeIntTo(extensions.size(), out);
            for (Iterator<Map.Entry<String, byte[]>> it = extensions.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, byte[]> entry = it.next();
                SshString.writeValue(entry.getKey(), charset, out);
                SshString.writeValue(entry.getValue(), out);
            }
        }
    }

    /** The size in bytes, or -1 if the server did not send it. */
    public long getSize() {
        return (flags & SIZE) != 0 ? size : -1;
    }

    /** The Unix mode bits, file type included; 0 if the server did not send them. */
    public int getPermissions() {
        // The type bits are included, so a regular file with mode 644 reads 0100644.
        return (flags & PERMISSIONS) != 0 ? permissions : 0;
    }

    /** The time of the last change, in seconds since 1970, or -1 if the server did not send it. */
    public long getModifyTime() {
        return (flags & ACMODTIME) != 0 ? mtime : -1;
    }

    public FileType getFileType() {
        // Without permissions the type is UNKNOWN, even when the size is known.
        if ((flags & PERMISSIONS) == 0) {
            return FileType.UNKNOWN;
        }
        // Only the type bits count: 040755 & 0170000 = 040000 gives DIRECTORY, 0120777 gives
        // SYMLINK, and 020666 gives SPECIAL.
        switch (permissions & S_IFMT) {
            case S_IFDIR:
                return FileType.DIRECTORY;
            case S_IFLNK:
                return FileType.SYMLINK;
            case S_IFREG:
                return FileType.REGULAR;
            default:
                return FileType.SPECIAL;
        }
    }

    /**
     * False when the server sent no permissions, since the type is then UNKNOWN.
     */
    public boolean isDirectory() {
        return getFileType() == FileType.DIRECTORY;
    }

    public boolean isLink() {
        return getFileType() == FileType.SYMLINK;
    }

    @Override
    public String toString() {
        // Absent permissions print as 0, and an absent size or time prints as -1.
        return "type " + getFileType() + ", size " + getSize() + ", permissions "
               + Integer.toOctalString(getPermissions()) + ", modified " + getModifyTime();
    }
}
