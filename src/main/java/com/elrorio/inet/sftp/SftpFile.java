package com.elrorio.inet.sftp;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder on an SFTP server, named by its path there. A file from
 * a listing keeps the attributes the listing gave. Renaming and links come
 * with the protocol versions that have them (<code>SftpFile2</code>,
 * <code>SftpFile3</code>).
 */
public class SftpFile implements RemoteFile {

    /**
     * The path is not final, because initAbsolutePath may make it absolute.
     */
    protected String path;
    protected final SftpClient client;
    protected SftpFileAttributes attributes;

    public SftpFile(String path, SftpClient client) {
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(client);
        this.path = path;
        this.client = client;
    }

    public SftpFile(SftpFile parent, String child, SftpClient client) {
        this(join(parent.getPath(), child), client);
    }

    /**
     * A file made from a listing entry keeps that entry's attributes, so getAttributes asks the
     * server nothing.
     */
    protected SftpFile(SftpFile parent, String child, SftpFileAttributes attributes, SftpClient client) {
        this(parent, child, client);
        Preconditions.checkNotNull(attributes);
        this.attributes = attributes;
    }

    /**
     * Joining adds exactly one slash: "/" and "x" give "/x", and "/a" and "x" give "/a/x".
     */
    private static String join(String parent, String child) {
        Preconditions.checkNotNull(child);
        return parent.endsWith("/") ? parent + child : parent + "/" + child;
    }

    public String getPath() {
        return path;
    }

    /** The last part of the path. */
    public String getName() {
        // One trailing slash is ignored: "/a/b/" gives "b", "a" gives "a", and "/" gives the empty
        // string.
        int end = path.length() > 1 && path.endsWith("/") ? path.length() - 1 : path.length();
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    /** The client whose server holds this file. */
    public SftpClient getFileSystem() {
        return client;
    }

    /** The attributes from the listing this file came from, else those of the path itself (not of a link's target). */
    public SftpFileAttributes getAttributes() throws SftpException {
        if (attributes == null) {
            // The attributes are fetched once and then kept; a later change on the server is not
            // seen.
            attributes = client.lstat(path);
        }
        return attributes;
    }

    public boolean exists() throws SftpException {
        try {
            // lstat is used, so a symbolic link whose target is gone still exists.
            client.lstat(path);
            return true;
        } catch (RequestException e) {
            // Only "no such file" means false; any other failure is thrown.
            if (e.getStatusCode() == SftpClient.STATUS_NO_SUCH_FILE) {
                return false;
            }
            throw e;
        }
    }

    /** The entries of this folder, without "." and "..", each with its attributes. */
    public List<RemoteFile> listFiles() throws SftpException {
        List<RemoteFile> files = new ArrayList<RemoteFile>();
        byte[] handle = client.opendir(path);
        try {
            // A server may send a folder's names in several batches, so this reads until EOF.
            for (SftpName[] names; (names = client.readdir(handle)) != null;) {
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].getFileName(client.getCharset());
                    if (!name.equals(".") && !name.equals("..")) {
                        files.add(client.getFile(this, name, names[i].getAttributes()));
                    }
                }
            }
        } finally {
            // The handle is closed even when a read or getFile throws.
            client.close(handle);
        }
        return files;
    }

    public void renameTo(RemoteFile newName) throws SftpException {
        throw new SftpException("renaming needs SFTP version 2");
    }

    public RemoteFile getLinkTarget() throws SftpException {
        throw new SftpException("symbolic links need SFTP version 3");
    }

    /** Makes a relative path absolute, from the user's home folder. */
    protected void initAbsolutePath() throws SftpException {
        if (!path.startsWith("/")) {
            // A relative path is resolved against realpath("."). This costs one request to the
            // server.
            path = join(client.realpath("."), path);
        }
    }

    @Override
    public String toString() {
        return path;
    }
}
