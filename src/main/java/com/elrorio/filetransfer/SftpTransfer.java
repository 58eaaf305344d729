/*
 * Adapts the FileTransfer calls onto one Sftp session. Each name a caller gives is made absolute
 * against a remembered current remote folder, which connect sets to the home folder and setDir
 * changes, and the call then goes to the Sftp or its SftpClient. Bytes move only through fetch and
 * put, which wrap the streams in a Progress counter: it sends progress events to the listener set
 * and checks the shared aborted flag, so interrupt() from another thread stops a copy at its next
 * block. A completed operation fires an event to every listener, and a failed, uninterrupted
 * transfer also fires an error event. Checked failures leave as FileTransferException with the
 * cause kept, and any relative remote name needs a connection first.
 */
package com.elrorio.filetransfer;

import com.elrorio.file.filter.WildcardNameFilter;
import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.LocalDirectoryEnumeration;
import com.elrorio.util.ProviderCheck;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.filter.NameFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SFTP transfer: every call goes to an {@link Sftp}, which works on
 * absolute paths, so this class keeps the current remote folder and resolves
 * names in it. SFTP moves the bytes of a file as they are, over the one SSH
 * connection whose settings the {@link SshParameters} fix; it has no transfer
 * modes, passive mode, proxy, key store or checksums.
 */
public class SftpTransfer implements FileTransfer {

    /**
     * Host, port, user, password and reading timeout all come from these parameters. copy() hands
     * the same params and configuration objects to the new transfer, so setTimeout or
     * setWireEncoding on one also writes into the objects the other holds.
     */
    private final SshParameters params;
    private final SftpConfiguration configuration;
    private final Sftp sftp;
    /**
     * A copy-on-write set, so events can be fired while another thread adds or removes listeners.
     * Because it is a set, a listener added twice still hears each event once.
     */
    final Set<FileTransferListener> listeners = new CopyOnWriteArraySet<FileTransferListener>();
    /** The current remote folder, absolute; null until known. */
    private String dir;
    /**
     * Relative local names are resolved against this folder by local(). It starts as the JVM's
     * working directory.
     */
    private File localDir = new File(System.getProperty("user.dir"));
    /**
     * Written by interrupt() on any thread and read by Progress.moved on the transferring thread.
     * It stays true until reset(), so after one interrupt every later copy and every multi-file
     * loop stops at once.
     */
    private volatile boolean aborted;
    /**
     * Kept only so getTimeout and copy() can return it; the timeout takes effect through params.
     */
    private long timeout;
    private int blockTransferSize = 16384;
    private boolean debug;
    private PrintStream debugStream;
    /**
     * When set, the modification time is carried across after a transfer that ended without
     * interrupt: local to remote in send, remote to local in receive.
     */
    private boolean preserveUploadTimestamp;
    private boolean preserveDownloadTimestamp;
    // SftpTransferFactory hands these AppletSession's getSftpTransferOption() and
    // getSftpTransferSetting(), and nothing says what the values mean, so they are only kept.
    private int transferOption;
    private int transferSetting;

    /**
     * The Sftp is built here but left unconnected; connect() opens it.
     */
    public SftpTransfer(SshParameters params, SftpConfiguration configuration) {
        this.params = params;
        this.configuration = configuration;
        this.sftp = new Sftp(params, configuration);
    }

    public void setTransferOption(int option) { transferOption = option; }

    public void setTransferSetting(int setting) { transferSetting = setting; }

    /**
     * Each event's accept picks the listener method that fits its own type, and every listener in
     * the set is called.
     */
    void fireEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Listeners that do not implement the error interface are skipped and never hear of failures.
     */
    private void fireErrorEvent(FileErrorEvent event) {
        for (FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).onFileError(event);
            }
        }
    }

    /**
     * The cause is kept with its message; if the cause has no message, the new exception's message
     * is null too.
     */
    static FileTransferException failure(Exception e) {
        return new FileTransferException(e.getMessage(), e);
    }

    // connection settings: those of the SshParameters, fixed when this transfer was made

    public String getHostname() { return params.getHost(); }

    /**
     * The host is fixed by the SshParameters, so this setter changes nothing; the port, user and
     * password setters below are the same.
     */
    public void setHostname(String hostname) { }

    public int getPort() { return params.getPort(); }

    public void setPort(int port) { }

    public long getTimeout() { return timeout; }

    /**
     * The value goes into params as the reading timeout in whatever unit the caller passes;
     * nothing converts it.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
        params.setReadingTimeout(timeout);
    }

    public String getUsername() { return params.getUsername(); }

    public void setUsername(String username) { }

    public String getPassword() { return params.getPassword(); }

    public void setPassword(String password) { }

    /** @return 2, binary: SFTP moves files as they are */
    public int getMode() { return 2; }

    /**
     * SFTP has no ASCII or auto mode, so the three mode setters change nothing and getMode stays
     * binary.
     */
    public void setAscii() { }

    public void setAuto(boolean auto) { }

    public void setBinary() { }

    /**
     * Passive mode has no meaning over SSH, so this is always false and setPassive does nothing.
     */
    public boolean getPassive() { return false; }

    public void setPassive(boolean passive) { }

    public int getBlockTransferSize() { return blockTransferSize; }

    public void setBlockTransferSize(int size) { blockTransferSize = size; }

    /** @return the charset of remote file names */
    public String getWireEncoding() { return configuration.getCharset(); }

    /** Sets the charset of remote file names; null keeps the one set. */
    public void setWireEncoding(String charset) {
        // Without this check a null would reach the configuration.
        if (charset != null) {
            configuration.setCharset(charset);
        }
    }

    /**
     * Always throws, so callers that set a key store must catch this for SFTP.
     */
    public void setKeyStore(KeyStore keyStore) throws FileTransferException {
        throw new FileTransferException("SFTP has no key store");
    }

    public boolean getDebug() { return debug; }

    public void setDebug(boolean debug) { this.debug = debug; }

    public PrintStream getDebugStream() { return debugStream; }

    public void setDebugStream(PrintStream debugStream) { this.debugStream = debugStream; }

    /**
     * The proxy calls below are accepted and change nothing; the SSH connection goes where params
     * say.
     */
    public void setProxyType(String proxyType) { }

    public void setProxyHost(String host, int port) { }

    public void setProxyAuthentication(String username, String password) { }

    public void clearProxySettings() { }

    public void setPreserveFileUploadTimestamp(boolean preserve) { preserveUploadTimestamp = preserve; }

    public void setPreserveFileDownloadTimestamp(boolean preserve) { preserveDownloadTimestamp = preserve; }

    /** SFTP gives times as seconds since 1970 in UTC, so no time zone applies. */
    public void setTimeZone(TimeZone timeZone) { }

    /** @return the {@link Sftp} that this transfer runs over */
    public Object getImplementation() { return sftp; }

    /**
     * Adding a listener that is already present changes nothing.
     */
    public void addFileTransferListener(FileTransferListener listener) { listeners.add(listener); }

    public void removeFileTransferListener(FileTransferListener listener) { listeners.remove(listener); }

    // connection

    /**
     * Connects over SSH and goes to the user's home folder. What fails on the
     * way, the SSH key exchange among it, comes out with the message of
     * {@link Sftp#connect()}'s error, and this transfer stays unconnected.
     */
    public void connect() throws FileTransferException {
        // The home folder becomes the current folder, so relative names resolve from it right
        // after connecting.
        try {
            sftp.connect();
            dir = sftp.getHomeDirectory();
        } catch (IOException e) {
            // Clearing dir and dropping a half-open session means a failed connect leaves nothing
            // a later call could take for a live connection.
            dir = null;
            try {
                // A failure while disconnecting is ignored, so the caller gets the error that made
                // connect fail.
                sftp.disconnect();
            } catch (IOException ignored) {
            }
            throw failure(e);
        }
        // Reached only on success, so listeners never hear of a connection that failed.
        fireEvent(new FileTransferConnectedEvent(this, getHostname()));
    }

    public void disconnect() throws FileTransferException {
        // The state is read before disconnecting, so a second disconnect fires no second event.
        boolean connected = sftp.isConnected();
        // Cleared before the disconnect, so even a failed disconnect leaves no stale current
        // folder.
        dir = null;
        try {
            sftp.disconnect();
        } catch (IOException e) {
            throw failure(e);
        }
        if (connected) {
            fireEvent(new FileTransferDisconnectedEvent(this, getHostname()));
        }
    }

    public boolean isConnected() { return sftp.isConnected(); }

    /**
     * The copy gets its own unconnected Sftp over the same params and configuration. The current
     * remote folder is not copied, so once connected the copy starts in the home folder through
     * getDir. aborted is not copied either, so the copy starts uninterrupted. The listeners are
     * copied as they are now; later adds and removes on one transfer do not reach the other.
     */
    public FileTransfer copy() {
        SftpTransfer copy = new SftpTransfer(params, configuration);
        copy.listeners.addAll(listeners);
        copy.setLocalDir(getLocalDir());
        copy.setTimeout(timeout);
        copy.setBlockTransferSize(blockTransferSize);
        copy.setDebug(debug);
        copy.setDebugStream(debugStream);
        copy.preserveUploadTimestamp = preserveUploadTimestamp;
        copy.preserveDownloadTimestamp = preserveDownloadTimestamp;
        copy.setTransferOption(transferOption);
        copy.setTransferSetting(transferSetting);
        return copy;
    }

    // local side

    public File getLocalDir() { return localDir; }

    public void setLocalDir(File localDir) { this.localDir = localDir; }

    public Enumeration getLocalDirListing() {
        return new LocalDirectoryEnumeration(getLocalDir().toString(), "", false, true, false);
    }

    /**
     * The File is returned whether or not mkdirs made anything, such as when the folder was
     * already there.
     */
    public File makeLocalDir(String dir) {
        File local = new File(getLocalDir(), dir);
        local.mkdirs();
        return local;
    }

    /**
     * Absolute names are used as given. Relative ones go under localDir, so "a.txt" with localDir
     * /home/u becomes /home/u/a.txt. When localDir is null they are left relative to the JVM's
     * working directory.
     */
    private File local(String name) {
        File file = new File(name);
        return file.isAbsolute() || getLocalDir() == null ? file : new File(getLocalDir(), name);
    }

    // remote paths

    /** @return the current remote folder; a connection made elsewhere starts in the home folder */
    public String getDir() {
        // The home folder is looked up lazily. This covers a session opened straight on the Sftp
        // from getImplementation, and a copy connected later.
        if (dir == null && sftp.isConnected()) {
            try {
                dir = sftp.getHomeDirectory();
            } catch (SftpException e) {
                // Failing to read the home folder gives null rather than an exception, so here()
                // then reports "not connected".
                return null;
            }
        }
        return dir;
    }

    /**
     * Every relative remote name depends on this: with no current folder it throws instead of
     * building a path from null.
     */
    private String here() throws FileTransferException {
        String here = getDir();
        if (here == null) {
            throw new FileTransferException("not connected");
        }
        return here;
    }

    /**
     * Avoids a doubled slash: "/" and "a" give "/a", and "/home/u" and "a" give "/home/u/a".
     */
    private static String join(String parent, String child) {
        return parent.endsWith("/") ? parent + child : parent + "/" + child;
    }

    /** @return the absolute path of a name: as it is if it starts with "/", else in the current folder */
    String resolve(String name) throws FileTransferException {
        // An absolute name is returned as it is, without normalising, so "/a/../b" reaches the
        // server unchanged and works without a connection.
        if (name.startsWith("/")) {
            return name;
        }
        // An empty name stands for the current folder itself. Any other name, "." and ".." among
        // them, is joined on and left to the server.
        return name.length() == 0 ? here() : join(here(), name);
    }

    /**
     * Keeps what follows the last slash: "/a/b.txt" gives "b.txt", a name with no slash comes back
     * whole, and a trailing slash gives "".
     */
    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A null client means no session, and it is turned into an SftpException so callers' catch
     * blocks wrap it like any other SFTP failure.
     */
    private SftpClient client() throws SftpException {
        SftpClient client = sftp.getClient();
        if (client == null) {
            throw new SftpException("not connected");
        }
        return client;
    }

    private static NameFilter filter(String wildcards) {
        // When isNotEmpty rejects the pattern, "*" is used instead, so every name passes.
        return new WildcardNameFilter(ProviderCheck.isNotEmpty(wildcards) ? wildcards : "*");
    }

    // remote directories and listings

    public void setDir(String dir) throws FileTransferException {
        try {
            // realpath lets the server resolve "..", "." and links, so the stored folder is
            // canonical and absolute.
            String path = sftp.realpath(resolve(dir));
            if (!sftp.stat(path).isDirectory()) {
                throw new FileTransferException(path + " is not a folder");
            }
            // dir changes only after realpath and stat both succeed, so a failed setDir leaves the
            // old folder current.
            this.dir = path;
        } catch (IOException e) {
            throw failure(e);
        }
        fireEvent(new FileTransferChangeDirEvent(this, this.dir));
    }

    /** @return true if the path names a folder (a link to one included), false if nothing has that name */
    public boolean directoryExists(String dir) throws FileTransferException {
        // A link to a folder counts as a folder because stat reports its target's type.
        try {
            return sftp.stat(resolve(dir)).isDirectory();
        } catch (RequestException e) {
            // Only "no such file" becomes false. Other statuses, such as a denied permission,
            // still throw, so false really means the name is absent.
            if (e.getStatusCode() == SftpClient.STATUS_NO_SUCH_FILE) {
                return false;
            }
            throw failure(e);
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    /** @return the {@link FileEntry}s of the current folder whose names match the wildcards */
    public Enumeration getDirListing(String filter) throws FileTransferException {
        // The whole folder is listed and then filtered on this side.
        NameFilter names = filter(filter);
        String here = here();
        Vector entries = new Vector();
        try {
            for (RemoteFile file : sftp.list(here)) {
                SftpFile entry = (SftpFile) file;
                String name = entry.getName();
                if (names.matches(name)) {
                    SftpFileAttributes attrs = entry.getAttributes();
                    // The server's time is in seconds and Date wants milliseconds, so 60 becomes
                    // new Date(60000). A negative time is taken as unknown and gives a null date.
                    long mtime = attrs.getModifyTime();
                    // Names starting with "." are flagged hidden.
                    entries.add(new FileEntry(name, here, attrs.isDirectory(), attrs.isLink(), attrs.getSize(),
                            mtime < 0 ? null : new Date(mtime * 1000), true, name.startsWith(".")));
                }
            }
        } catch (SftpException e) {
            throw failure(e);
        }
        return entries.elements();
    }

    /** @return the server's own lines ("ls -l" on OpenSSH) for the names of the current folder that match */
    public String getDirListingAsString(String filter) throws FileTransferException {
        NameFilter names = filter(filter);
        StringBuilder text = new StringBuilder();
        try {
            SftpClient client = client();
            // Reads the folder through a raw handle so the server's long names, which the Sftp
            // listing does not give, are kept.
            byte[] handle = client.opendir(here());
            try {
                // readdir hands back names in batches until it returns null at the end of the
                // folder.
                for (SftpName[] batch; (batch = client.readdir(handle)) != null; ) {
                    for (SftpName name : batch) {
                        // Names are decoded with the client's charset, the one setWireEncoding
                        // sets, before matching.
                        String fileName = name.getFileName(client.getCharset());
                        // Raw readdir returns "." and ".." too, so they are dropped here.
                        if (!fileName.equals(".") && !fileName.equals("..") && names.matches(fileName)) {
                            text.append(name.getLongName()).append('\n');
                        }
                    }
                }
            } finally {
                // The handle is closed even when a read fails, so a failed listing leaves no
                // handle open on the server.
                client.close(handle);
            }
        } catch (SftpException e) {
            throw failure(e);
        }
        // Each matched line ends with "\n"; the result is empty if nothing matches.
        return text.toString();
    }

    /**
     * Built on getDirListing, so the same default of "*" applies.
     */
    public Enumeration getNameListing(String filter) throws FileTransferException {
        Vector names = new Vector();
        for (Enumeration en = getDirListing(filter); en.hasMoreElements(); ) {
            names.add(((FileEntry) en.nextElement()).getName());
        }
        return names.elements();
    }

    /** @return the absolute paths of the files in the folder and the folders below it */
    public Vector getRemoteFileList(String dir) throws FileTransferException {
        Vector files = new Vector();
        // The size array is required by walk but its total is not used here.
        walk(resolve(dir), files, new long[1]);
        return files;
    }

    /**
     * A one-cell array serves as a running total that every level of walk's recursion adds to; the
     * file list is built and discarded.
     */
    public long getRecursiveDirectorySize(String dir) throws FileTransferException {
        long[] size = new long[1];
        walk(resolve(dir), new Vector(), size);
        return size[0];
    }

    /**
     * Counts files only, not folders, and builds the full path list to do so.
     */
    public int getRecursiveDirectoryFileCount(String dir) throws FileTransferException {
        return getRemoteFileList(dir).size();
    }

    /** Adds the paths of the files below a folder, and their sizes, not following links to folders. */
    private void walk(String path, Vector files, long[] size) throws FileTransferException {
        // Recurses depth first with no check of interrupt, so a large tree is walked to the end.
        try {
            for (RemoteFile file : sftp.list(path)) {
                SftpFileAttributes attrs = ((SftpFile) file).getAttributes();
                if (attrs.isDirectory()) {
                    walk(file.getPath(), files, size);
                } else {
                    files.add(file.getPath());
                    // A negative size, taken as unknown, counts as 0: sizes 10, -1 and 5 add up to
                    // 15.
                    size[0] += Math.max(attrs.getSize(), 0);
                }
            }
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    // remote files

    public long getFilesize(String fileName) throws FileTransferException {
        try {
            return sftp.stat(resolve(fileName)).getSize();
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    public Date getFileTimestamp(String fileName) throws FileTransferException {
        try {
            // Seconds become milliseconds. Unlike getDirListing there is no check for a negative
            // time here.
            return new Date(sftp.stat(resolve(fileName)).getModifyTime() * 1000);
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    public void setFileTimestamp(String fileName, Date timestamp) throws FileTransferException {
        setFileModificationTime(fileName, timestamp);
    }

    /** Sets the modification time, and with it the access time: SFTP 3 sets both at once. */
    public void setFileModificationTime(String fileName, Date timestamp) throws FileTransferException {
        try {
            // Sub-second precision is dropped: 1500 ms becomes 1 second.
            client().setStat(resolve(fileName), new Times(timestamp.getTime() / 1000));
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    /** The attributes of a SETSTAT that sets the access and modification times only. */
    private static final class Times extends SftpFileAttributes {
        /**
         * Only ACMODTIME is flagged, so the server changes no other attribute; the access and
         * modification times get the same seconds.
         */
        Times(long seconds) {
            flags = ACMODTIME;
            atime = seconds;
            mtime = seconds;
        }
    }

    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        throw new FileTransferException("SFTP has no checksums");
    }

    public boolean exists(String fileName) throws FileTransferException {
        try {
            return sftp.exists(resolve(fileName));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void renameFile(String oldName, String newName) throws FileTransferException {
        try {
            sftp.rename(resolve(oldName), resolve(newName));
        } catch (IOException e) {
            throw failure(e);
        }
        // The event carries the names as the caller gave them, not the resolved paths, together
        // with the current folder.
        fireEvent(new FileTransferRenameFileEvent(this, oldName, newName, getDir()));
    }

    public void makeDir(String dir) throws FileTransferException {
        try {
            sftp.mkdir(resolve(dir));
        } catch (SftpException e) {
            throw failure(e);
        }
        fireEvent(new FileTransferCreateDirEvent(this, dir, getDir()));
    }

    /** Makes the folder and those above it that are missing. */
    public void makeDirRecursive(String dir) throws FileTransferException {
        // Builds the path from the root one part at a time. From /home/u, "a/b" checks /home,
        // /home/u, /home/u/a and /home/u/a/b, making each one that is missing and firing a create
        // event for each. Empty parts from "//" are skipped.
        String path = "";
        for (String part : resolve(dir).split("/")) {
            if (part.length() > 0) {
                path = path + "/" + part;
                if (!directoryExists(path)) {
                    makeDir(path);
                }
            }
        }
    }

    public void deleteFile(String fileName) throws FileTransferException {
        try {
            sftp.remove(resolve(fileName));
        } catch (SftpException e) {
            throw failure(e);
        }
        fireEvent(new FileTransferDeleteFileEvent(this, fileName, getDir()));
    }

    public void deleteDir(String dir) throws FileTransferException { deleteDir(dir, false); }

    /** Removes a folder; with <code>recursive</code> its contents first (links, not what they point at). */
    public void deleteDir(String dir, boolean recursive) throws FileTransferException {
        // Children are removed first because the server's rmdir needs an empty folder. Each child
        // fires its own delete event, and there is no interrupt check on the way.
        String path = resolve(dir);
        try {
            if (recursive) {
                for (RemoteFile file : sftp.list(path)) {
                    if (((SftpFile) file).getAttributes().isDirectory()) {
                        deleteDir(file.getPath(), true);
                    } else {
                        deleteFile(file.getPath());
                    }
                }
            }
            sftp.rmdir(path);
        } catch (SftpException e) {
            throw failure(e);
        }
        // The event names the folder as the caller gave it.
        fireEvent(new FileTransferDeleteDirEvent(this, dir, getDir()));
    }

    /**
     * Folders are removed without recursion, so a non-empty one throws and ends the loop. The
     * interrupt flag is checked before each entry.
     */
    public void mdelete(String wildcards) throws FileTransferException {
        for (Enumeration en = getDirListing(wildcards); en.hasMoreElements(); ) {
            if (interrupted()) return;
            FileEntry entry = (FileEntry) en.nextElement();
            if (entry.isDirectory()) {
                deleteDir(entry.getName());
            } else {
                deleteFile(entry.getName());
            }
        }
    }

    // moving bytes

    /** Counts the bytes of one file as they move, reports them, and stops the move once interrupted. */
    private final class Progress {
        /**
         * Mode 0 is an upload and 1 a download, as put and fetch pass them. total stays -1 until
         * known.
         */
        private final String name;
        private final String localPath;
        private final int mode;
        private long total = -1;
        long bytes;

        /**
         * bytes starts at the resume position, so the counts reported include what was already on
         * the far side.
         */
        Progress(String name, String localPath, int mode, long bytes) {
            this.name = name;
            this.localPath = localPath;
            this.mode = mode;
            this.bytes = bytes;
        }

        /**
         * The flag is checked before counting. Throwing unwinds the copy, and fetch or put then
         * sees aborted and ends quietly.
         */
        void moved(int n) throws IOException {
            if (aborted) {
                throw new InterruptedIOException("transfer interrupted");
            }
            // Each event carries the running count and the block size: resuming at 100 and moving
            // 50 reports 150 and 50.
            bytes += n;
            fireEvent(new FileTransferProgressEvent(SftpTransfer.this, name, getDir(), localPath, mode, bytes, n,
                    total));
        }

        InputStream wrap(InputStream in) {
            return new FilterInputStream(in) {
                public int read(byte[] b, int off, int len) throws IOException {
                    // A count of -1 at the end, or of 0, moves nothing and fires no event.
                    int n = in.read(b, off, len);
                    if (n > 0) moved(n);
                    return n;
                }
            };
        }

        OutputStream wrap(OutputStream out) {
            return new FilterOutputStream(out) {
                public void write(byte[] b, int off, int len) throws IOException {
                    // The block is counted only after the write returns, so a failed write is not
                    // reported as moved.
                    out.write(b, off, len);
                    moved(len);
                }
            };
        }
    }

    /** Opens a remote file at a position; for writing it is made if missing. */
    private SftpRandomAccessFile open(String path, FileAccess access, boolean truncate, long position)
            throws SftpException {
        // The remote file is created when opened for anything but reading; whether it is emptied
        // depends on truncate.
        SftpRandomAccessFile file = new SftpRandomAccessFile((SftpFile) client().getFile(path), access,
                new OpenOptions(access != FileAccess.READ, truncate, false, false));
        // The seek sets where the reads or writes begin: the resume offset, or 0.
        file.seek(position);
        return file;
    }

    private static InputStream inputOf(final SftpRandomAccessFile file) {
        return new InputStream() {
            public int read() throws IOException {
                byte[] b = new byte[1];
                // Masking keeps byte 0xFF as 255, so it is not mistaken for -1, the end of the
                // stream.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return file.read(b, off, len);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    private static OutputStream outputOf(final SftpRandomAccessFile file) {
        return new OutputStream() {
            public void write(int b) throws IOException {
                // Only the low 8 bits of the int are kept, as OutputStream requires.
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                file.write(b, off, len);
            }

            public void close() throws IOException {
                file.close();
            }
        };
    }

    /**
     * Copies a remote file to a stream, from a position or (-1) whole, and
     * reports it. An interrupted download ends quietly, as one cut short.
     */
    private void fetch(String remoteFile, OutputStream out, String localPath, long position)
            throws FileTransferException {
        long start = System.currentTimeMillis();
        // Counting starts at the resume position, or at 0 for a whole file.
        Progress progress = new Progress(remoteFile, localPath, 1, Math.max(position, 0));
        try {
            String path = resolve(remoteFile);
            // The size is read first so every progress event can report the total.
            progress.total = sftp.stat(path).getSize();
            if (position < 0) {
                // A whole file, position -1, goes through the Sftp's own download. A resume reads
                // through a file handle from the position on.
                sftp.download(path, progress.wrap(out));
            } else {
                InputStream in = inputOf(open(path, FileAccess.READ, false, position));
                try {
                    in.transferTo(progress.wrap(out));
                } finally {
                    // The remote handle is closed even when the copy fails or is interrupted.
                    in.close();
                }
            }
        } catch (IOException e) {
            // An interrupt surfaces as an IOException from Progress and is swallowed here. A
            // failure in resolve is a FileTransferException, is not caught, and fires no error
            // event.
            if (!aborted) {
                fireErrorEvent(new FileErrorEvent(this, remoteFile, getDir(), localPath, 1));
                throw failure(e);
            }
        }
        // Also reached after an interrupt: the event then reports the bytes moved so far and a
        // true aborted flag.
        fireEvent(new FileTransferDownloadEvent(this, remoteFile, getDir(), localPath, progress.bytes,
                System.currentTimeMillis() - start, aborted));
    }

    /**
     * Copies a stream to a remote file, which is emptied first or (from a
     * position) written on from there, the bytes before it skipped, and reports
     * it. An interrupted upload ends quietly, reported with size -1.
     */
    private void put(InputStream in, String remoteFile, String localPath, long total, long position)
            throws FileTransferException {
        long start = System.currentTimeMillis();
        Progress progress = new Progress(remoteFile, localPath, 0, Math.max(position, 0));
        // The total is what the caller gives; uploadUnique passes -1 because a stream's length is
        // unknown.
        progress.total = total;
        try {
            String path = resolve(remoteFile);
            if (position < 0) {
                sftp.upload(progress.wrap(in), path);
            } else {
                // The stream skips the bytes the remote file already has, so both sides line up. A
                // 1000-byte file resumed at 400 writes 600 bytes from offset 400, and the count
                // ends at 1000. A stream shorter than the position fails with an error event.
                in.skipNBytes(position);
                // Opened without truncation, so the bytes before the position stay as they are.
                OutputStream out = outputOf(open(path, FileAccess.WRITE, false, position));
                try {
                    progress.wrap(in).transferTo(out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            if (!aborted) {
                fireErrorEvent(new FileErrorEvent(this, remoteFile, getDir(), localPath, 0));
                throw failure(e);
            }
        }
        // An interrupted upload reports size -1 rather than a partial count.
        fireEvent(new FileTransferUploadEvent(this, remoteFile, getDir(), localPath, aborted ? -1 : progress.bytes,
                System.currentTimeMillis() - start));
    }

    // downloads

    public File download(String remoteFile) throws FileTransferException {
        // The local name is the last part of the remote path, placed in localDir.
        return download(nameOf(remoteFile), remoteFile);
    }

    public File download(String localFile, String remoteFile) throws FileTransferException {
        return receive(local(localFile), remoteFile, -1);
    }

    /** Downloads into a local file; from a position, the local file is cut there and the rest appended. */
    private File receive(File local, String remoteFile, long position) throws FileTransferException {
        OutputStream out = null;
        try {
            // getAbsoluteFile gives the path a parent even for a bare relative name, so missing
            // local folders can be made.
            local.getAbsoluteFile().getParentFile().mkdirs();
            if (position >= 0) {
                RandomAccessFile file = new RandomAccessFile(local, "rw");
                try {
                    // Cutting the local file to the position makes the appended remote bytes land
                    // in the right place: a 500-byte local file resumed at 300 keeps its first 300
                    // bytes.
                    file.setLength(position);
                } finally {
                    file.close();
                }
            }
            // Appends when resuming, and otherwise replaces the local file.
            out = new FileOutputStream(local, position >= 0);
            fetch(remoteFile, out, local.getAbsolutePath(), position);
        } catch (IOException e) {
            throw failure(e);
        } finally {
            StreamUtil.closeQuietly(out);
        }
        // After an interrupt the partial file keeps its own time.
        if (preserveDownloadTimestamp && !aborted) {
            local.setLastModified(getFileTimestamp(remoteFile).getTime());
        }
        return local;
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        // The caller's stream is left open, and the events carry an empty local path.
        fetch(remoteFile, out, "", -1);
    }

    public void resumeDownload(String remoteFile, long position) throws FileTransferException {
        resumeDownload(nameOf(remoteFile), remoteFile, position);
    }

    public void resumeDownload(String localFile, String remoteFile, long position) throws FileTransferException {
        receive(local(localFile), remoteFile, position);
    }

    /** Downloads a folder and those below it into a local folder of its name. */
    public void downloadDir(String dir) throws FileTransferException {
        String path = resolve(dir);
        File saved = getLocalDir();
        // localDir is switched to a new subfolder named after the remote folder, so download()
        // saves each file there. Other calls on this transfer meanwhile see the changed folder.
        setLocalDir(makeLocalDir(nameOf(path)));
        try {
            for (RemoteFile file : sftp.list(path)) {
                // Returning here still passes through the finally block, which puts localDir back.
                if (interrupted()) return;
                if (((SftpFile) file).getAttributes().isDirectory()) {
                    // Each level nests inside the last: /r/a holding x and b/y gives L/a/x and
                    // L/a/b/y under local folder L.
                    downloadDir(file.getPath());
                } else {
                    download(file.getPath());
                }
            }
        } catch (SftpException e) {
            throw failure(e);
        } finally {
            // Restored on success, interrupt and failure alike.
            setLocalDir(saved);
        }
    }

    public void downloadDir(String dir, int recoveryAttempts, boolean resume) throws FileTransferException {
        // The retry, resume and thread arguments are ignored: one pass runs on the caller's
        // thread.
        downloadDir(dir);
    }

    public void downloadDir(String dir, int recoveryAttempts, boolean resume, int threadCount) throws FileTransferException {
        downloadDir(dir);
    }

    public void mdownload(Enumeration remoteFiles) throws FileTransferException {
        while (remoteFiles.hasMoreElements()) {
            if (interrupted()) return;
            // Each element's toString is taken as a remote name, and the file is saved under its
            // last part in localDir.
            download(remoteFiles.nextElement().toString());
        }
    }

    public void mdownload(String wildcards) throws FileTransferException {
        for (Enumeration en = getDirListing(wildcards); en.hasMoreElements(); ) {
            if (interrupted()) return;
            FileEntry entry = (FileEntry) en.nextElement();
            // Only files at this level are fetched; folders are skipped.
            if (!entry.isDirectory()) {
                download(entry.getName());
            }
        }
    }

    /** @return the remote file's bytes from a position on; closing the stream closes the file */
    public InputStream getInputStream(String remoteFile, long position) throws FileTransferException {
        try {
            // The position is applied by seek, and the caller must close the stream to release the
            // remote handle.
            return inputOf(open(resolve(remoteFile), FileAccess.READ, false, position));
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    // uploads

    /** Uploads a file; to resume, from the size the remote file has. */
    public void upload(File localFile, String remoteFile, boolean resume) throws FileTransferException {
        // Not resuming passes -1, a full replacing upload. Resuming starts from the remote file's
        // size, or from 0 when it is absent, which writes the whole file without truncation.
        send(localFile, remoteFile, !resume ? -1 : exists(remoteFile) ? getFilesize(remoteFile) : 0);
    }

    private void send(File localFile, String remoteFile, long position) throws FileTransferException {
        InputStream in;
        // If the local file cannot be opened the method throws before any transfer event fires.
        try {
            in = new FileInputStream(localFile);
        } catch (IOException e) {
            throw failure(e);
        }
        try {
            put(in, remoteFile, localFile.getAbsolutePath(), localFile.length(), position);
        } finally {
            // The local stream is closed even when put throws.
            StreamUtil.closeQuietly(in);
        }
        if (preserveUploadTimestamp && !aborted) {
            // Set after the bytes are written, so the upload itself does not overwrite the copied
            // time.
            setFileModificationTime(remoteFile, new Date(localFile.lastModified()));
        }
    }

    public void upload(String temporarySuffix, File localFile) throws FileTransferException {
        // An empty suffix means a plain upload under the local name.
        if (!ProviderCheck.isNotEmpty(temporarySuffix)) {
            upload(localFile, false);
            return;
        }
        String name = localFile.getName();
        // With ".part", report.txt goes up as report.txt.part; an existing report.txt is then
        // deleted and the upload renamed. Between the delete and the rename no file has the name.
        upload(localFile, name + temporarySuffix);
        // After an interrupt the temporary file stays and any existing file of that name is left
        // untouched.
        if (!interrupted()) {
            if (exists(name)) {
                deleteFile(name);
            }
            renameFile(name + temporarySuffix, name);
        }
    }

    public void upload(String localFile) throws FileTransferException { upload(local(localFile)); }

    public void upload(String localFile, boolean resume) throws FileTransferException { upload(local(localFile), resume); }

    public void upload(String localFile, String remoteFile) throws FileTransferException { upload(local(localFile), remoteFile); }

    public void upload(String localFile, String remoteFile, boolean resume) throws FileTransferException {
        upload(local(localFile), remoteFile, resume);
    }

    public void upload(byte[] contents, String remoteFile, boolean resume) throws FileTransferException {
        // Resuming skips the first bytes of the array, as many as the remote file already holds.
        put(new ByteArrayInputStream(contents), remoteFile, "", contents.length,
                !resume ? -1 : exists(remoteFile) ? getFilesize(remoteFile) : 0);
    }

    public String uploadUnique(String localFile) throws FileTransferException { return uploadUnique(local(localFile)); }

    public String uploadUnique(File localFile) throws FileTransferException {
        InputStream in;
        try {
            in = new FileInputStream(localFile);
        } catch (IOException e) {
            throw failure(e);
        }
        // The local stream is closed even when the upload fails.
        try {
            return uploadUnique(in, localFile.getName());
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /** Uploads under the name, or the name with ".1", ".2"... where it is taken. */
    public String uploadUnique(InputStream in, String remoteFile) throws FileTransferException {
        String name = remoteFile;
        // The number goes after the whole name: with a.txt and a.txt.1 both taken, the upload goes
        // to a.txt.2. The name is checked and then written, so another client could take it in
        // between.
        for (int n = 1; exists(name); n++) {
            name = remoteFile + "." + n;
        }
        put(in, name, "", -1, -1);
        // Returns the chosen name as it was resolved, relative if the caller's name was relative.
        return name;
    }

    public void resumeUpload(String localFile, long position) throws FileTransferException { resumeUpload(local(localFile), position); }

    public void resumeUpload(File localFile, long position) throws FileTransferException {
        resumeUpload(localFile, localFile.getName(), position);
    }

    public void resumeUpload(File localFile, String remoteFile, long position) throws FileTransferException {
        send(localFile, remoteFile, position);
    }

    /**
     * An empty remote folder resolves to the current folder.
     */
    public void uploadDir(File localDir) throws FileTransferException { uploadDir(localDir, ""); }

    /** Uploads a local folder and those below it into a folder of its name in the remote folder. */
    public void uploadDir(File localDir, String remoteDir) throws FileTransferException {
        // The local folder's name is added under the remote folder. An existing folder of that
        // name is reused, and files in it with the same names are replaced.
        String path = join(resolve(remoteDir), localDir.getName());
        if (!directoryExists(path)) {
            makeDir(path);
        }
        File[] files = localDir.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read.
        if (files == null) {
            throw new FileTransferException("cannot list " + localDir);
        }
        for (File file : files) {
            // Checked before each entry, so an interrupt leaves the entries handled so far
            // uploaded.
            if (interrupted()) return;
            if (file.isDirectory()) {
                uploadDir(file, path);
            } else {
                upload(file, join(path, file.getName()));
            }
        }
    }

    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir) throws FileTransferException {
        // The retry, resume and thread arguments are ignored: one pass runs on the caller's
        // thread.
        uploadDir(localDir, remoteDir);
    }

    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir, int threadCount)
            throws FileTransferException {
        uploadDir(localDir, remoteDir);
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        while (localFiles.hasMoreElements()) {
            if (interrupted()) return;
            // Each element's toString is a local name, resolved against localDir.
            upload(localFiles.nextElement().toString());
        }
    }

    public void mupload(String wildcards) throws FileTransferException {
        NameFilter names = filter(wildcards);
        // Only regular files directly in localDir are considered; subfolders are not entered.
        File[] files = getLocalDir().listFiles();
        // An unreadable or missing local folder uploads nothing and raises no error.
        if (files == null) return;
        for (File file : files) {
            if (interrupted()) return;
            if (file.isFile() && names.matches(file.getName())) {
                upload(file);
            }
        }
    }

    /**
     * @return a stream that writes the remote file, made if missing: to resume
     *         from a position in it, else emptied and written from its start;
     *         closing the stream closes the file
     */
    public OutputStream getOutputStream(String remoteFile, long position, boolean resume) throws FileTransferException {
        try {
            // Not resuming empties the file and starts at 0, ignoring the position. Resuming keeps
            // the contents and writes from the position. Bytes written through this stream fire no
            // progress events.
            return outputOf(open(resolve(remoteFile), FileAccess.WRITE, !resume, resume ? position : 0));
        } catch (SftpException e) {
            throw failure(e);
        }
    }

    // stopping: a transfer runs on the caller's thread; this class starts none

    public void interrupt() { aborted = true; }

    /**
     * True from interrupt() until reset().
     */
    public boolean interrupted() { return aborted; }

    /**
     * Must be called after an interrupt, or every later transfer stops at its first block.
     */
    public void reset() { aborted = false; }

    /**
     * No threads are started here, so there is nothing to abort; interrupt() is what stops a
     * running transfer.
     */
    public void abortUploadThreads() { }

    public void abortDownloadThreads() { }

    public void abortUploadThread(String localFile) { }

    public void abortDownloadThread(String remoteFile) { }
}
