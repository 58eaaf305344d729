/*
 * Implements the FileTransfer contract over WebDAV by driving one WebdavResource, whose path acts
 * as the remote current directory. connect builds that resource from the hostname and credentials
 * and records its starting path as basePath; currentPath then joins basePath with getDir to form
 * the remote paths that requests use. Many operations change directory, do their work and restore
 * the previous remote and local directories afterwards. Single-file transfers run on the caller's
 * thread, while the threaded directory methods deal a file list round-robin to
 * WebDavDownloadThread or UploadThread workers and poll them until they stop. Results and progress
 * go to registered listeners, and the aborted flag set by interrupt is checked between files and
 * makes several transfer methods return quietly on failure.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;

import com.elrorio.util.ArgumentCheck;
import com.elrorio.util.LocalDirectoryEnumeration;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.Timeout;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameFilter;

/**
 * Also acts as the WebdavListener that connect registers on the resource, so the library's
 * progress callbacks arrive in progress().
 */
public class WebDavFileTransfer implements FileTransfer, WebdavListener {

    private static final String emptyText = "";

    /**
     * Decoded once in the static block. It is compared with entry and directory names to decide
     * which entries tree walks skip, and whether a download creates a local subdirectory for its
     * target.
     */
    private static final String reservedName;

    private static final String emptySuffix = "";

    private static final int maxRetries = 3;
    /**
     * Shared by every instance; createFilter builds name filters from it only for non-empty
     * patterns.
     */
    private static final FilterFactory listingFilterFactory;
    /**
     * Timeout that the shorter constructors pass on, since they take none of their own.
     */
    private static final Timeout defaultTimeout;

    private String hostname;
    private Timeout timeout;
    /**
     * connect calls acquire with the hostname, and disconnect or a failed connect calls release;
     * copy() gives each clone its own manager through ConnectionManager.copy.
     */
    private final ConnectionManager connectionManager;
    private String username;
    private String password;
    private boolean debug;
    private PrintStream debugStream;
    private File localDir;
    private String basePath;
    /**
     * A copy-on-write set, so the loop in fireEvent works on a snapshot and a listener added or
     * removed during an event does not disturb it. setListeners can replace it with any Set.
     */
    private Set<FileTransferListener> listeners;
    /**
     * Null until connect. Its path is the remote current directory, so setDir, getDir and
     * currentPath all read or move it, and most remote operations require connect to have run
     * first.
     */
    private WebdavResource resource;
    private boolean connected;
    /**
     * Local file of the transfer in progress. progress() reads its absolute path, so a library
     * progress callback needs a transfer to have set it. Volatile because the static accessor
     * below may read it from other threads.
     */
    private volatile File currentFile;
    /**
     * Set by upload(File, String, boolean) so that interrupt can abort the running PUT from
     * another thread.
     */
    private volatile PutMethod currentPutMethod;
    /**
     * Workers created by the most recent downloadInThreads run; abortDownloadThreads cancels each
     * one listed here.
     */
    private Vector downloadThreads;
    private Vector uploadThreads;
    /**
     * Maps each remote path handed to a download worker to that worker, so abortDownloadThread can
     * stop the worker that owns one file.
     */
    private HashMap<String, WebDavDownloadThread> downloadThreadMap;
    /**
     * Maps each absolute local path handed to an upload worker to that worker, for
     * abortUploadThread; uploadInThreads clears it before each run.
     */
    private HashMap<String, UploadThread> uploadThreadMap;
    /**
     * Directory that resolvePath moved away from. restoreDir returns there when it is set, and
     * every resolvePath call resets it first.
     */
    private String savedDir;
    /**
     * Set by interrupt and cleared only by reset. Loops over files check it between items, and
     * several transfer methods use it to turn a failure into a quiet return.
     */
    private volatile boolean aborted;
    /**
     * Message texts looked up by index. Call sites use them for exception messages, PUT request
     * headers, listing separators and the URL scheme checks in createHttpUrl.
     */
    private static final String[] messages;

    static {
        // The block runs once at class load, before any instance can use reservedName, messages,
        // the filter factory or the default timeout.
        reservedName = decode("");
        messages = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("")
        };
        listingFilterFactory = new DefaultFilterFactory();
        defaultTimeout = Timeout.ofSeconds(30L);
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index: character i is XORed with the key at position i mod
            // 5, so index 7 uses the key of case 2. Applying the same XOR twice restores the
            // original character.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded texts share one instance; comparisons elsewhere in the class
        // still use equals.
        return new String(chars).intern();
    }

    /**
     * Stores the arguments as given, except that the listener set is copied into a new
     * copy-on-write set, so later changes to the caller's set do not reach this instance. localDir
     * is not checked here as setLocalDir checks it, and basePath is replaced when connect runs.
     */
    public WebDavFileTransfer(String hostname, Timeout timeout, ConnectionManager connectionManager, String username, String password, boolean debug,
                              PrintStream debugStream, File localDir, String basePath, Set<FileTransferListener> listeners) {

        this.hostname = hostname;
        this.timeout = timeout;
        this.connectionManager = connectionManager;
        this.username = username;
        this.password = password;
        this.debug = debug;
        this.debugStream = debugStream;
        this.localDir = localDir;
        this.basePath = basePath;
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listeners);
        this.downloadThreads = new Vector();
        this.uploadThreads = new Vector();
        this.downloadThreadMap = new HashMap();
        this.uploadThreadMap = new HashMap();
        this.savedDir = "";
    }

    /**
     * Defaults: 30-second timeout, a fresh ConnectionManager, debug off, no debug stream, the
     * working directory as local directory, an empty base path and no listeners.
     */
    public WebDavFileTransfer(String hostname, String username, String pass) {
        this(hostname, defaultTimeout, new ConnectionManager(), username, pass, false, null, new File("."), "", Collections.<FileTransferListener>emptySet());
    }

    public WebDavFileTransfer() {
        this(null);
    }

    /**
     * Leaves username and password null; createResource adds credentials to the URL only when a
     * username is set.
     */
    public WebDavFileTransfer(String hostname) {
        this(hostname, null, null);
    }

    /**
     * Accepted and ignored, like the other transfer-mode, block-size, passive, port, proxy and
     * encoding setters in this class.
     */
    public void setAscii() {
    }

    public void setAuto(boolean auto) {
    }

    public void setBinary() {
    }

    public void setBlockTransferSize(int size) {
    }

    public int getBlockTransferSize() {
        throw new UnsupportedOperationException(messages[28]);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The resource level is set to 3 only when a resource exists and the object is connected;
     * otherwise the flag is only stored and connect applies it later.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        if (resource != null && connected) resource.setDebug(3);
    }

    public boolean getDebug() {
        return debug;
    }

    /**
     * Besides storing the stream, this redirects System.out for the whole JVM to it.
     */
    public void setDebugStream(PrintStream debugStream) {
        System.setOut(debugStream);
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Builds the target path, adds basePath when the path does not start with it, and moves the
     * resource there. On any failure it first moves back to the directory it started from and then
     * throws, so a failed change leaves the current directory as it was. The change-dir event
     * fires only on success, carrying the new path relative to basePath.
     */
    public void setDir(String dir) throws FileTransferException {
        String currentDir = currentPath();
        try {
            if (!dir.startsWith("")) dir = currentDir + dir + "";
            if (!dir.startsWith(basePath)) dir = basePath + dir;
            if (!dir.endsWith("")) dir = dir + "";
            resource.setPath(dir);
            fireEvent(new FileTransferChangeDirEvent(this, getDir()));
        } catch (Exception e) {
            try {
                // Rollback on a best-effort basis: an IOException here is ignored, so the caller
                // sees the original error.
                resource.setPath(currentDir);
            } catch (IOException ex) {
            }
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Strips basePath from the resource path so callers see paths relative to the connection root;
     * currentPath adds it back. Needs a resource, so it can only work after connect.
     */
    public String getDir() {
        String dir = resource.getPath();
        if (dir.startsWith(basePath)) dir = dir.substring(basePath.length());
        if (!dir.endsWith("")) dir = dir + "";
        if (!dir.startsWith("")) dir = "" + dir;
        return dir;
    }

    /**
     * Lists the children of the current directory and turns each accepted one into a FileEntry.
     * Every child resource is closed whether or not it passed the filter. A bad pattern fails in
     * createFilter before the listing starts.
     */
    public Enumeration getDirListing(String filter) throws FileTransferException {
        NameFilter fltr = createFilter(filter);
        Vector files = new Vector();
        Enumeration en;
        try {
            WebdavResource[] resources = resource.listWebdavResources();
            for (int i = 0; i < resources.length; i++) {
                WebdavResource child = resources[i];
                if (fltr.accepts(child.getName())) files.addElement(toFileEntry(child));
                child.close();
            }
            en = files.elements();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
        return en;
    }

    public Enumeration getDirListing() throws FileTransferException {
        return getDirListing("");
    }

    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString("");
    }

    /**
     * Uses the library's basic listing, where each row is a string array. The last element of a
     * row is matched against the filter, and each accepted row is joined by joinTokens and
     * followed by messages[21].
     */
    public String getDirListingAsString(String filter) throws FileTransferException {
        NameFilter fltr = createFilter(filter);
        try {
            Vector entries = resource.listBasic();
            StringBuilder s = new StringBuilder();
            for (Enumeration en = entries.elements(); en.hasMoreElements(); ) {
                String[] entry = (String[]) en.nextElement();
                if (fltr.accepts(entry[entry.length - 1])) s.append(joinTokens(entry)).append(messages[21]);
            }
            entries.clear();
            return s.toString();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Synchronized. Returns without any change or event when already at the base path. Otherwise
     * it trims the last segment from the current path; if that trimming throws, it re-sets the
     * current path and uses the parent path reported by HttpURL.getCurrentHierPath instead. The
     * change-dir event fires after the move.
     */
    public synchronized void setDirUp() throws FileTransferException {
        try {
            String currentPath = currentPath();
            if (currentPath.equals(basePath + "")) return;
            String switchDir;
            try {
                switchDir = currentPath.endsWith("") ? currentPath.substring(0, currentPath.length() - 1) : currentPath;
                switchDir = switchDir.substring(0, switchDir.lastIndexOf(""));
            } catch (Exception e) {
                resource.setPath(currentPath);
                switchDir = resource.getHttpURL().getCurrentHierPath();
            }
            if (!switchDir.endsWith("")) switchDir = switchDir + "";
            resource.setPath(switchDir);
            fireEvent(new FileTransferChangeDirEvent(this, getDir()));
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public Object getImplementation() {
        return null;
    }

    public void setFileTimestamp(String file, Date timestamp) throws FileTransferException {
        throw new FileTransferException(messages[27]);
    }

    /**
     * Quietly does nothing, while setFileTimestamp throws for the same kind of request.
     */
    public void setFileModificationTime(String string, Date date) throws FileTransferException {
    }

    public boolean sameChecksum(File file, String string) throws FileTransferException {
        throw new FileTransferException(messages[25]);
    }

    /**
     * resolvePath may change into the directory part of the name; the lookup then uses
     * currentPath() plus the bare file name, and restoreDir moves back before the timestamp is
     * returned. The library's last-modified value is used directly as milliseconds for the Date.
     */
    public Date getFileTimestamp(String fileName) throws FileTransferException {
        fileName = resolvePath(fileName);
        try {
            WebdavResource child = resource.getChildResources().getResource(currentPath() + fileName);
            if (child == null) throw new FileTransferException("No such file: " + fileName);
            long ts = child.getGetLastModified();
            child.close();
            restoreDir();
            return new Date(ts);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * The password is turned into a char array inside the try, so a null password surfaces as a
     * FileTransferException rather than escaping.
     */
    public void setKeyStore(KeyStore keyStore, String passwd) throws FileTransferException {
        try {
            connectionManager.setKeyStore(keyStore, passwd.toCharArray());
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void setKeyStore(KeyStore keyStore) throws FileTransferException {
        try {
            connectionManager.setKeyStore(keyStore);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Acts only when resolvePath recorded a directory to go back to.
     */
    private void restoreDir() throws FileTransferException {
        if (com.elrorio.util.ProviderCheck.isNotEmpty(savedDir)) setDir(savedDir);
    }

    /**
     * Splits a qualified name into a directory part and a file part, changes into the directory,
     * records the previous directory in savedDir and returns the bare file name. A name that is
     * not qualified comes back unchanged with savedDir cleared. Callers use the returned name
     * against the new current directory and then call restoreDir.
     */
    private String resolvePath(String fileName) throws FileTransferException {
        // Cleared first, so a value left by an earlier call can never make restoreDir jump back to
        // an old directory.
        savedDir = "";
        String filePart = fileName;
        if (!isQualifiedName(fileName)) return filePart;
        if (needsParentDir(fileName)) {
            savedDir = getDir();
            String dir = fileName.substring(0, fileName.lastIndexOf(""));
            filePart = fileName.substring(fileName.lastIndexOf("") + 1);
            setDir(dir);
            return filePart;
        }
        // Two characters are removed whenever the name starts with messages[8], whatever that
        // prefix's length.
        if (fileName.startsWith(messages[8])) fileName = fileName.substring(2);
        if (fileName.indexOf("") > 0) {
            String dir = fileName.substring(0, fileName.lastIndexOf(""));
            filePart = fileName.substring(fileName.lastIndexOf("") + 1);
            savedDir = getDir();
            // In this branch the directory part is taken relative to the directory current before
            // the call.
            setDir(savedDir + dir);
            return filePart;
        }
        return fileName;
    }

    private boolean isQualifiedName(String fileName) {
        return fileName.contains("");
    }

    /**
     * False when the current directory appears inside the name after its first character, or when
     * the name starts with messages[8]; true otherwise.
     */
    private boolean needsParentDir(String fileName) {
        if (fileName.indexOf(getDir()) > 0) return false;
        return !fileName.startsWith(messages[8]);
    }

    /**
     * Returns 0 for a child that does not exist instead of throwing, so a missing file and an
     * empty file give the same answer.
     */
    public long getFilesize(String fileName) throws FileTransferException {
        try {
            String sourcePath = resolvePath(fileName);
            WebdavResource child = resource.getChildResources().getResource(sourcePath);
            long filesize = 0L;
            if (child != null) {
                filesize = child.getGetContentLength();
                child.close();
            }
            restoreDir();
            return filesize;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Opens a read of the remote file starting at the given byte offset through the library's
     * getMethodData; the caller owns the returned stream.
     */
    public InputStream getInputStream(String fileName, long position) throws FileTransferException {
        try {
            return resource.getMethodData(currentPath() + fileName, position);
        } catch (Exception e) {
            throw new FileTransferException("", e);
        }
    }

    /**
     * Rejects anything that is not an existing directory through Preconditions.checkArgument. The
     * tree methods swap localDir through this setter and restore it afterwards, so every directory
     * they set must already exist.
     */
    public void setLocalDir(File localDir) {
        Preconditions.checkArgument(localDir.exists() && localDir.isDirectory(), messages[0] + localDir.toString());
        this.localDir = localDir;
    }

    public File getLocalDir() {
        return localDir;
    }

    /**
     * uploadDir casts each element of this enumeration to File.
     */
    public Enumeration getLocalDirListing() {
        return new LocalDirectoryEnumeration(getLocalDir().toString(), "", false, true, false);
    }

    public int getMode() {
        return 0;
    }

    public Enumeration getNameListing() throws FileTransferException {
        return getNameListing("");
    }

    public Enumeration getNameListing(String directory) throws FileTransferException {
        throw new FileTransferException(messages[9]);
    }

    /**
     * Creates a connected pipe and starts a daemon PipeDownloadThread with the reading end, the
     * full remote path and the position; the caller receives the writing end. As a daemon, the
     * thread does not keep the JVM running.
     */
    public OutputStream getOutputStream(String file, long position, boolean resume) throws FileTransferException {
        try {
            String currentPath = currentPath();
            PipedOutputStream pos = new PipedOutputStream();
            PipedInputStream pis = new PipedInputStream(pos);
            Thread t = new PipeDownloadThread(this, currentPath + file, pis, position);
            t.setDaemon(true);
            t.start();
            return pos;
        } catch (IOException e) {
            throw new FileTransferException("", e);
        }
    }

    /**
     * The clone gets the same credentials, settings and local directory, a new copy of the
     * listener set and its own connection manager. It starts unconnected, and its basePath is
     * replaced when it connects.
     */
    public FileTransfer copy() {
        return new WebDavFileTransfer(hostname, timeout, connectionManager.copy(), username, password, debug, debugStream, localDir, basePath, listeners);
    }

    public void setPassive(boolean bln) {
    }

    public boolean getPassive() {
        return false;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPort(int i) {
    }

    public int getPort() {
        return 0;
    }

    public void setProxyAuthentication(String string, String string1) {
    }

    public void setProxyHost(String string, int i) {
    }

    public void setProxyType(String string) {
    }

    public void clearProxySettings() {
    }

    public void setTimeout(long timeout) {
        this.timeout = Timeout.ofMillis(timeout);
    }

    public long getTimeout() {
        return timeout.toMillis();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setWireEncoding(String charset) {
    }

    public String getWireEncoding() {
        throw new UnsupportedOperationException(messages[13]);
    }

    /**
     * Null listeners are rejected by ArgumentCheck; duplicates are ignored by the set.
     */
    public void addFileTransferListener(FileTransferListener listener) {
        ArgumentCheck.notNull(listener);
        listeners.add(listener);
    }

    public void onCommand(FileTransferCommandEvent fce) {
    }

    /**
     * Order matters: the manager slot is acquired first and released if any later step throws, so
     * a failed connect does not hold the slot. basePath comes from the new resource's starting
     * path, which makes getDir report paths relative to the URL the hostname names.
     */
    public void connect() throws FileTransferException {
        try {
            connectionManager.acquire(hostname);
            createResource();
            connected = true;
            basePath = resource.getHttpURL().getCurrentHierPath();
            if (debug) resource.setDebug(3);
            // Registers this object so the library's progress callbacks reach progress().
            resource.addWebdavListener(this);
            fireEvent(new FileTransferConnectedEvent(this, hostname));
        } catch (Exception e) {
            connectionManager.release(hostname);
            throw new FileTransferException(e);
        }
    }

    public void deleteDir(String directory) throws FileTransferException {
        deleteDir(directory, false);
    }

    /**
     * The delete event fires after deleteRecursive returns and carries the directory current at
     * that moment.
     */
    public void deleteDir(String directory, boolean recursive) throws FileTransferException {
        deleteRecursive(directory, recursive);
        fireEvent(new FileTransferDeleteDirEvent(this, directory, getDir()));
    }

    /**
     * Any failure, including one while resolvePath changes directory, is reported as false rather
     * than thrown.
     */
    public boolean exists(String file) throws FileTransferException {
        try {
            WebdavResource child = resource.getChildResources().getResource(resolvePath(file));
            restoreDir();
            return child != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On a failed DELETE, createException maps a 403 status to FileTransferForbiddenException.
     * FileTransferException instances pass through unchanged, while other exceptions are rewrapped
     * with their message only.
     */
    public synchronized void deleteFile(String file) throws FileTransferException {
        try {
            if (!resource.deleteMethod(currentPath() + file)) throw createException(messages[3] + file);
            fireEvent(new FileTransferDeleteFileEvent(this, file, getDir()));
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * connected is cleared before anything can fail, so the object counts as disconnected even
     * when closing throws. The finally block releases the manager slot on every path, including
     * the early return when no resource exists.
     */
    public void disconnect() throws FileTransferException {
        try {
            connected = false;
            if (resource == null) return;
            resource.close();
            resource.removeWebdavListener(this);
            fireEvent(new FileTransferDisconnectedEvent(this, hostname));
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        } finally {
            connectionManager.release(hostname);
        }
    }

    public File download(String file) throws FileTransferException {
        return download(file, file);
    }

    /**
     * Builds the local target under localDir and refuses names whose canonical path leaves it, for
     * example a name that climbs out with parent segments. Missing parent directories are created,
     * a start progress event is fired with the file's current local length as the total, and the
     * body is fetched with GET. The completion event fires on success and on an interrupted
     * return.
     */
    public synchronized File download(String file, String remotePath) throws FileTransferException {
        File localFile = new File(getLocalDir(), file);
        if (!isInsideLocalDir(localFile)) throw new FileTransferException("Invalid local path: " + file);
        boolean interrupt = false;
        ensureParentDirs(localFile);
        long start = System.currentTimeMillis();
        try {
            currentFile = localFile;
            fireEvent(new FileTransferProgressEvent(this, currentFile.getName(), getDir(), currentFile.getAbsolutePath(),
                    1, 0, 0, currentFile.length()));
            if (!resource.getMethod(currentPath() + remotePath, localFile))
                throw createException(messages[1] + remotePath);
            return localFile;
        } catch (Exception e) {
            // After interrupt, a failure is not an error: the partly written file is returned and
            // no error event fires.
            if (interrupted()) return localFile;
            fireErrorEvent(new FileErrorEvent(this, localFile.getName(), getDir(), localFile.getPath(), 1));
            // Marks the failure so the finally block fires no completion event.
            interrupt = true;
            if (e instanceof FileTransferException) throw (FileTransferException) e;
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            if (!interrupt)
                fireEvent(new FileTransferDownloadEvent(this, file, getDir(), localFile.getAbsolutePath(),
                        localFile.length(), System.currentTimeMillis() - start, interrupt));
        }
    }

    public void download(OutputStream out, String sourceFile) throws FileTransferException {
        throw new FileTransferException(messages[10]);
    }

    /**
     * Recursive walk: changes into dir below the current path, creates a local subdirectory named
     * by normalizeDirName unless that name equals reservedName, downloads files and recurses into
     * non-reserved subdirectories. The finally restores both the remote and the local directory,
     * so each level of recursion undoes its own change.
     */
    public void downloadDir(String dir) throws FileTransferException {
        String currentDir = currentPath();
        setDir(currentPath() + dir);
        File localDirectory = getLocalDir();
        try {
            String normalizedDirPath = normalizeDirName(dir);
            if (!normalizedDirPath.equals(reservedName)) setLocalDir(makeLocalDir(normalizedDirPath));
            for (Enumeration en = getDirListing(); en.hasMoreElements(); ) {
                // Returning here still runs the finally block, so an interrupted walk also ends in
                // the starting directories.
                if (interrupted()) return;
                FileEntry entry = (FileEntry) en.nextElement();
                if (!entry.isDirectory()) download(entry.getFilename());
                else if (!isReservedEntry(entry)) downloadDir(entry.getFilename());
            }
        } finally {
            setDir(currentDir);
            setLocalDir(localDirectory);
        }
    }

    /**
     * Collects every remote file path and the leaf directories before transferring, creates the
     * local directories, then runs downloadFiles with reconnects in between tries. Because
     * downloadFiles removes each path only after it is downloaded, a retry continues with the
     * files still left. The starting directories are restored only on success.
     */
    public void downloadDir(String dir, int recoveryAttempts, boolean resume) throws FileTransferException {
        String currentDir = getDir();
        setDir(dir);
        File localDirectory = getLocalDir();
        String normalizedDirPath = normalizeDirName(dir);
        if (!normalizedDirPath.equals(reservedName)) setLocalDir(makeLocalDir(normalizedDirPath));
        Vector files = getRemoteFileList(dir);
        Vector dirs = collectFiles(dir);
        makeLocalDirs(dirs, new File(dir));
        String downloadDir = getDir();
        File workDir = getLocalDir();
        boolean success = false;
        do {
            try {
                downloadFiles(downloadDir, workDir, resume, files);
                success = true;
            } catch (Exception e) {
                // Example with recoveryAttempts 2: the first failure reconnects and the loop test
                // moves 2 to 1, the second failure does the same from 1 to 0, and a third failure
                // throws here, so at most three tries run. A success stops the loop at the next
                // test.
                if (recoveryAttempts == 0) throw new FileTransferException(e.getMessage());
                disconnect();
                connect();
            }
        } while (recoveryAttempts-- > 0 && !success);
        if (success) {
            setDir(currentDir);
            setLocalDir(localDirectory);
        }
    }

    /**
     * Works from the head of the list. For each file it returns to the base remote and local
     * directories, then enters the file's directory relative to downloadDir as given by
     * PathUtil.relativeDir, creating it locally when needed, and downloads the file by name.
     */
    private void downloadFiles(String downloadDir, File workDir, boolean resume, Vector files) throws IOException, FileTransferException {
        File remoteDirectory = new File(downloadDir);
        while (files.size() > 0) {
            if (interrupted()) return;
            setDir(downloadDir);
            setLocalDir(workDir);
            String parent = (String) files.elementAt(0);
            File file = new File(parent);
            String relativePath = com.elrorio.util.PathUtil.relativeDir(remoteDirectory, file);
            if (relativePath != null && !relativePath.equals("")) {
                setDir(relativePath);
                setLocalDir(makeLocalDir(relativePath));
            }
            download(file.getName());
            // Removed only after the download returned, so a path whose download threw stays first
            // in the list for the next try.
            files.remove(0);
        }
    }

    /**
     * For each remote directory path, creates the local directory at its path relative to
     * localDirectory; an empty relative path creates nothing.
     */
    private void makeLocalDirs(Vector dirs, File localDirectory) throws FileTransferException {
        Enumeration en = dirs.elements();
        while (en.hasMoreElements()) {
            String directory = (String) en.nextElement();
            File remoteFile = new File(directory);
            try {
                String currentDir = com.elrorio.util.PathUtil.relativePath(localDirectory, remoteFile, false);
                if (com.elrorio.util.ProviderCheck.isNotEmpty(currentDir)) makeLocalDir(currentDir);
            } catch (IOException e) {
                throw new FileTransferException(e.getMessage());
            }
        }
    }

    /**
     * Depth-first list of absolute paths of every non-directory file below dirPath; directories
     * themselves are not listed, so an empty local directory adds nothing.
     */
    private Vector listLocalFiles(File dirPath) {
        Vector paths = new Vector();
        File[] files = dirPath.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) paths.addAll(listLocalFiles(file));
            else paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Returns only leaf directories, meaning those with no entries other than reserved ones; a
     * non-empty directory is entered and contributes its own leaves. Parents of a leaf are created
     * when makeLocalDir makes its parent directories, and directories that hold files are created
     * by downloadFiles.
     */
    private Vector collectFiles(String dir) throws FileTransferException {
        Vector files = new Vector();
        if (!dir.endsWith("") && !dir.endsWith("")) dir = dir + "";
        Enumeration lsdir = getDirListing();
        while (lsdir.hasMoreElements()) {
            FileEntry entry = (FileEntry) lsdir.nextElement();
            if (entry.isDirectory() && !isReservedEntry(entry)) {
                if (isDirEmpty(entry.getFilename())) {
                    files.add(dir + entry.getFilename());
                } else {
                    String currentDir = getDir();
                    setDir(entry.getFilename());
                    files.addAll(collectFiles(dir + entry.getFilename()));
                    setDir(currentDir);
                }
            }
        }
        return files;
    }

    /**
     * Lists, for every file below the current remote directory, a path built from getDir() at that
     * level plus the file name. Non-reserved subdirectories are entered, listed the same way and
     * left again before the next entry.
     */
    public synchronized Vector getRemoteFileList(String dir) throws FileTransferException {
        Vector files = new Vector();
        dir = getDir();
        if (!dir.endsWith("") && !dir.endsWith("")) dir = dir + "";
        Enumeration lsdir = getDirListing();
        while (lsdir.hasMoreElements()) {
            FileEntry entry = (FileEntry) lsdir.nextElement();
            if (entry.isDirectory()) {
                if (isReservedEntry(entry)) continue;
                String currentDir = getDir();
                setDir(entry.getFilename());
                files.addAll(getRemoteFileList(dir));
                setDir(currentDir);
            } else files.add(dir + entry.getFilename());
        }
        return files;
    }

    /**
     * The flag is set first, so file loops stop even when not connected. When connected, the
     * resource is told to stop and any PUT recorded by upload is interrupted. The flag stays set
     * until reset() is called.
     */
    public void interrupt() {
        aborted = true;
        if (!connected) return;
        resource.interrupt();
        PutMethod pm = currentPutMethod;
        if (pm == null) return;
        currentPutMethod.interrupt();
    }

    public boolean interrupted() {
        return aborted;
    }

    /**
     * Creates one collection with MKCOL under the current directory. A failed MKCOL maps a 403
     * status to the forbidden exception, and the create event fires only on success.
     */
    public void makeDir(String dir) throws FileTransferException {
        try {
            if (dir.contains(""))
                throw new FileTransferException(messages[11]);
            if (!resource.mkcolMethod(currentPath() + dir))
                throw createException(messages[12] + dir);
            fireEvent(new FileTransferCreateDirEvent(this, dir, getDir()));
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Drops the current path from the front of dir when it starts there, then goes through the
     * segments: it tries to enter each one and creates it only when entering fails. Ends back in
     * the directory it started from.
     */
    public void makeDirRecursive(String dir) throws FileTransferException {
        String currentDir = currentPath();
        if (dir.indexOf(currentDir) == 0)
            dir = dir.substring(currentDir.length());
        StringTokenizer st = new StringTokenizer(dir, "");
        while (st.hasMoreElements()) {
            String child = (String) st.nextElement();
            String savedDir = currentPath();
            try {
                setDir(currentPath() + child + "");
            } catch (FileTransferException e) {
                setDir(savedDir);
                makeDir(child);
                setDir(currentPath() + child);
            }
        }
        setDir(currentDir);
    }

    /**
     * Applies the same containment check as download through Preconditions.checkArgument, creates
     * missing parents and then the directory itself when absent.
     */
    public File makeLocalDir(String dir) {
        File localDir = new File(getLocalDir(), dir);
        Preconditions.checkArgument(isInsideLocalDir(localDir), "Invalid local path: " + dir);
        ensureParentDirs(localDir);
        if (!localDir.exists()) localDir.mkdir();
        return localDir;
    }

    /**
     * Each element's toString is used as a local-relative download name; the loop stops between
     * files once interrupt has been called.
     */
    public void mdownload(Enumeration files) throws FileTransferException {
        while (files.hasMoreElements()) {
            if (interrupted()) return;
            String file = files.nextElement().toString();
            if (file != null) download(file);
        }
    }

    /**
     * Synchronized. Only regular files in the current directory whose names pass the filter are
     * downloaded; subdirectories are skipped.
     */
    public synchronized void mdownload(String filter) throws FileTransferException {
        NameFilter fltr = createFilter(filter);
        for (Enumeration listing = getDirListing(); listing.hasMoreElements(); ) {
            if (interrupted()) return;
            FileEntry entry = (FileEntry) listing.nextElement();
            String file = entry.getFilename();
            if (!entry.isDirectory() && fltr.accepts(file)) download(file);
        }
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        while (localFiles.hasMoreElements()) {
            if (interrupted()) return;
            String localFile = (String) localFiles.nextElement();
            if (localFile != null) upload(localFile);
        }
    }

    /**
     * Matches names in localDir against the pattern; a matching directory reaches upload(File),
     * which hands it to uploadDir.
     */
    public synchronized void mupload(String wildcards) throws FileTransferException {
        NameFilter fltr = createFilter(wildcards);
        File[] localFiles = getLocalDir().listFiles();
        for (int i = 0; i < localFiles.length; i++) {
            if (interrupted()) return;
            if (fltr.accepts(localFiles[i].getName())) upload(localFiles[i]);
        }
    }

    /**
     * Library callback. It takes the local path from currentFile, so a transfer must have set
     * currentFile first, and it passes the library's byte count for both byte fields of the event.
     */
    public void progress(WebdavProgressEvent e) {
        fireEvent(new FileTransferProgressEvent(this, e.getFileName(),
                getDir(), currentFile.getAbsolutePath(), 1, e.getBytes(),
                e.getBytes(), e.getTotalBytes()));
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Scans the listing for an entry whose name equals the full source path to learn whether it is
     * a collection and adjust both paths if so, then issues MOVE. The rename event fires only when
     * the MOVE succeeds.
     */
    public synchronized void renameFile(String oldName, String newName) throws FileTransferException {
        String source = currentPath() + oldName;
        String dest = currentPath() + newName;
        try {
            WebdavResource[] resources = resource.listWebdavResources();
            for (int i = 0; i < resources.length; i++) {
                WebdavResource res = resources[i];
                if (res.getName().equals(source)) {
                    if (res.isCollection()) {
                        source += "";
                        dest += "";
                    }
                    break;
                }
            }
            if (!resource.moveMethod(source, dest)) throw createException(messages[26] + oldName);
            fireEvent(new FileTransferRenameFileEvent(this, oldName, newName, getDir()));
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * The only way to clear the aborted flag; an object that was interrupted keeps skipping work
     * until this is called.
     */
    public void reset() {
        aborted = false;
    }

    public void onResponse(FileTransferResponseEvent evt) {
    }

    /**
     * Adds the error event that the three-argument form does not fire; no error event is fired
     * when the failure followed an interrupt.
     */
    public void resumeDownload(String file, long position) throws FileTransferException {
        try {
            resumeDownload(file, file, position);
        } catch (FileTransferException e) {
            if (!interrupted()) fireErrorEvent(new FileErrorEvent(this, file, getDir(),
                    localDir.getPath() + File.separator + file, 1));
            throw e;
        }
    }

    /**
     * Reads the remote size first, then asks for bytes startPoint through size minus 1. Example:
     * size 1000 and startPoint 400 requests bytes 400 to 999; a startPoint of 1000 or more returns
     * at once. The completion event fires in every case, carrying the interrupt flag, and a failed
     * download that left an empty local file deletes that file.
     */
    public void resumeDownload(String localFile, String remoteFile, long startPoint) throws FileTransferException {
        boolean interrupt = false;
        File local = new File(getLocalDir(), localFile);
        if (!isInsideLocalDir(local)) throw new FileTransferException("Invalid local path: " + localFile);
        currentFile = local;
        long fileLen = getFilesize(remoteFile);
        long start = System.currentTimeMillis();
        try {
            if (startPoint > fileLen - 1) return;
            if (!resource.getMethod(currentPath() + remoteFile, local, startPoint, fileLen - 1, fileLen))
                throw createException(messages[1] + remoteFile);
        } catch (FileTransferException e) {
            // an interrupted transfer ends quietly
            if (aborted) return;
            interrupt = true;
            throw e;
        } catch (Exception e) {
            if (aborted) return;
            interrupt = true;
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            fireEvent(new FileTransferDownloadEvent(this, localFile, getDir(), local.getAbsolutePath(),
                    fileLen, System.currentTimeMillis() - start, interrupt));
            if (interrupt && local.length() == 0) local.delete();
        }
    }

    /**
     * Same range arithmetic as resumeDownload but on the local length; the PUT goes to the current
     * directory under the file's own name. The upload event fires only on success.
     */
    public void resumeUpload(File localFile, long position) throws FileTransferException {
        boolean interrupted = false;
        File file = localFile;
        if (position > file.length() - 1) return;
        String fileName = file.getName();
        long start = System.currentTimeMillis();
        try {
            currentFile = file;
            if (!resource.putMethod(currentPath() + fileName, file, position, file.length() - 1, file.length()))
                throw createException(messages[7] + fileName);
        } catch (FileTransferException e) {
            interrupted = true;
            throw e;
        } catch (Exception e) {
            interrupted = true;
            throw new FileTransferException(e.getMessage());
        } finally {
            if (!interrupted)
                fireEvent(new FileTransferUploadEvent(this, file.getName(), getDir(),
                        file.getAbsolutePath(), interrupted ? -1 : file.length(),
                        System.currentTimeMillis() - start));
        }
    }

    public void resumeUpload(String filename, long position) throws FileTransferException {
        resumeUpload(new File(filename), position);
    }

    /**
     * The name is passed to putMethod as given, not joined with currentPath. The upload event
     * fires in every case, with size -1 after a failure and an empty local path.
     */
    public void upload(byte[] bArr, String fileName) throws FileTransferException {
        boolean interrupted = false;
        long start = System.currentTimeMillis();
        try {
            if (!resource.putMethod(fileName, bArr)) throw createException(messages[14]);
        } catch (FileTransferException ex) {
            interrupted = true;
            throw ex;
        } catch (Exception e) {
            interrupted = true;
            throw new FileTransferException(e);
        } finally {
            fireEvent(new FileTransferUploadEvent(this, fileName, getDir(),
                    "", interrupted ? -1 : bArr.length,
                    System.currentTimeMillis() - start));
        }
    }

    public void upload(byte[] bArr, String fileName, boolean resume) throws FileTransferException {
        upload(bArr, fileName);
    }

    public synchronized void upload(File file) throws FileTransferException {
        upload(file, false);
    }

    public synchronized void upload(String localFileName) throws FileTransferException {
        upload(localFileName, false);
    }

    public synchronized void upload(String localFileName, boolean resume) throws FileTransferException {
        upload(localFileName, localFileName, resume);
    }

    public void upload(String localFileName, String destName) throws FileTransferException {
        upload(localFileName, destName, false);
    }

    /**
     * Relative local names resolve against localDir; the remote name is destName under the current
     * directory.
     */
    public synchronized void upload(String localFileName, String destName, boolean resume) throws FileTransferException {
        upload(new File(getLocalDir(), localFileName), destName, resume);
    }

    public synchronized void upload(File file, boolean resume) throws FileTransferException {
        upload(file, file.getName(), resume);
    }

    public synchronized void upload(File file, String toFileName) throws FileTransferException {
        upload(file, toFileName, false);
    }

    /**
     * Directories go to uploadDir instead. For a file, it fires a start progress event, builds the
     * PutMethod directly and keeps it in currentPutMethod, which is what interrupt aborts;
     * ProgressForwarder receives the method's progress. Any 2xx status counts as success, and
     * other statuses throw with the status code in the message.
     */
    public synchronized void upload(File file, String destName, boolean resume) throws FileTransferException {
        boolean interrupted = false;
        if (file.isDirectory()) {
            uploadDir(file);
            return;
        }
        long start = System.currentTimeMillis();
        FileInputStream in = null;
        try {
            currentFile = file;
            String source = currentPath() + destName;
            fireEvent(new FileTransferProgressEvent(this, currentFile.getName(), getDir(), currentFile.getAbsolutePath(),
                    0, 0, 0, currentFile.length()));
            currentPutMethod = new PutMethod(hostname);
            currentPutMethod.setUseExpectHeader(true);
            currentPutMethod.setRequestHeader(messages[19], messages[18]);
            currentPutMethod.setRequestHeader(messages[16], Long.toString(currentFile.length()));
            currentPutMethod.setRequestHeader(messages[20], messages[15]);
            // In HttpClient, -1 selects chunked transfer, so the file is streamed with no
            // precomputed Content-Length; its size travels in the messages[16] header instead.
            currentPutMethod.setRequestContentLength(-1);
            in = new FileInputStream(file);
            currentPutMethod.setRequestBody(in);
            // The path is escaped with URIUtil before it goes on the request.
            currentPutMethod.setPath(URIUtil.encodePathQuery(source));
            currentPutMethod.addProgressListener(new ProgressForwarder(this));
            // Runs on the resource's own HTTP session, so the request uses the same connection
            // setup and credentials as the other methods.
            int responseCode = resource.executeHttpRequestMethod(resource.retrieveSessionInstance(), currentPutMethod);
            if (responseCode >= 200 && responseCode < 300) {
                return;
            }
            throw createException(messages[7] + file.getName() + messages[17] + responseCode + "");
        } catch (Exception e) {
            // After interrupt, a failure returns without an error event; the finally block still
            // fires the normal upload event.
            if (interrupted()) {
                return;
            }
            fireErrorEvent(new FileErrorEvent(this, file.getName(), getDir(), file.getPath(), 0));
            interrupted = true;
            if (e instanceof FileTransferException) {
                throw (FileTransferException) e;
            }
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            // Runs whether or not the stream was ever opened.
            StreamUtil.closeQuietly(in);
            if (!interrupted) {
                fireEvent(new FileTransferUploadEvent(this, file.getName(), getDir(),
                        file.getAbsolutePath(), interrupted ? -1 : file.length(),
                        System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * With a non-empty path, uploads under a temporary name built from the file name and path,
     * then deletes any file already carrying the real name and renames the temporary one into
     * place, so the real name is replaced only after the whole body has arrived. Any failure fires
     * an error event before rethrowing.
     */
    public void upload(String path, File dir) throws FileTransferException {
        try {
            if (!com.elrorio.util.ProviderCheck.isNotEmpty(path)) {
                upload(dir, false);
                return;
            }
            String name = path.startsWith("") ? dir.getName() + path : dir.getName() + "" + path;
            upload(dir, name);
            if (!interrupted()) {
                String currentName = dir.getName();
                if (exists(currentName)) {
                    deleteFile(currentName);
                }
                renameFile(name, currentName);
            }
        } catch (FileTransferException ex) {
            fireErrorEvent(new FileErrorEvent(this, dir.getName(), getDir(),
                    dir.getPath(), 0));
            throw ex;
        }
    }

    public void uploadDir(File dirPath) throws FileTransferException {
        uploadDir(dirPath, null);
    }

    /**
     * Creates the remote directory and ignores a failure there, such as the directory already
     * existing, then enters it and switches localDir to the source. Files are uploaded and
     * non-reserved subdirectories handled recursively; the finally restores the remote directory,
     * and the local one only if it had been switched.
     */
    public void uploadDir(File dirPath, String destFilter) throws FileTransferException {
        Preconditions.checkArgument(dirPath.exists() && dirPath.isDirectory(), messages[0] + dirPath.getAbsolutePath());
        try {
            makeDir(dirPath.getName());
        } catch (FileTransferException fte) {
        }
        String remoteBaseDir = currentPath();
        File localBaseDir = null;
        try {
            String uploadDir = currentPath() + dirPath.getName() + "";
            setDir(uploadDir);
            localBaseDir = getLocalDir();
            setLocalDir(dirPath);
            Enumeration localFiles = getLocalDirListing();
            while (localFiles.hasMoreElements()) {
                if (interrupted()) {
                    break;
                }
                File file = (File) localFiles.nextElement();
                if (file.isFile()) upload(destFilter, file);
                else if (!isReservedFile(file)) uploadDir(file, destFilter);
            }
        } finally {
            setDir(remoteBaseDir);
            if (localBaseDir != null) setLocalDir(localBaseDir);
        }
    }


    /**
     * Same retry scheme as downloadDir with recovery: at most recoveryAttempts plus one tries,
     * with a reconnect between them. uploadFiles does not remove finished paths from the list, so
     * each retry starts from the first file again. Remote directories are created once, before the
     * first try.
     */
    public void uploadDir(File dirPath, int recoveryAttempts, boolean resume, String destFilter) throws FileTransferException {
        Preconditions.checkArgument(dirPath.exists() && dirPath.isDirectory(), messages[0] + dirPath.getAbsolutePath());
        try {
            makeDir(dirPath.getName());
        } catch (FileTransferException fte) {
        }
        String currentDir = getDir();
        setDir(dirPath.getName());
        File localDirLocation = getLocalDir();
        setLocalDir(dirPath);
        Vector files = listLocalFiles(dirPath);
        String uploadDirectory = getDir();
        createDirsFor(com.elrorio.util.PathUtil.listDirectories(dirPath), dirPath);
        boolean success = false;
        do {
            try {
                uploadFiles(files, uploadDirectory, dirPath, destFilter, resume);
                success = true;
            } catch (Exception e) {
                if (recoveryAttempts == 0) throw new FileTransferException(e.getMessage());
                disconnect();
                connect();
            }
        } while (recoveryAttempts-- > 0 && !success);

        if (success) {
            setDir(currentDir);
            setLocalDir(localDirLocation);
        }
    }

    /**
     * For each file it returns to uploadDirectory, then handles the file's directory relative to
     * dirPath: the first time a relative directory is seen it is created level by level, and later
     * it is only entered. The loop stops between files after interrupt.
     */
    private void uploadFiles(Vector files, String uploadDirectory, File dirPath, String destFilter, boolean resume) throws FileTransferException, IOException {
        String relativePath;
        Vector dirEntries = new Vector();
        Iterator filesListIterator = files.iterator();
        while (filesListIterator.hasNext()) {
            if (interrupted()) return;
            File file = new File((String) filesListIterator.next());
            setDir(uploadDirectory);
            relativePath = com.elrorio.util.PathUtil.relativeDir(dirPath, file);
            if (com.elrorio.util.ProviderCheck.isNotEmpty(relativePath)) {
                if (addUniqueEntry(dirEntries, relativePath)) makeRemoteDirs(relativePath);
                else setDir(relativePath);
            }
            if (file.isFile()) upload(destFilter, file);
        }
    }

    /**
     * Two paths count as the same when both their last name and their parent string match.
     * Example: after a/b is added, a/b returns false, while c/b has a different parent and is
     * added with true; two bare names b also match because both parents are null.
     */
    private boolean addUniqueEntry(Vector dirEntries, String dirName) {
        Iterator it = dirEntries.iterator();
        File currentDir = new File(dirName);
        String parentDirName = currentDir.getParent();
        while (it.hasNext()) {
            File entry = new File((String) it.next());
            String name = entry.getParent();
            String currentName = currentDir.getName();
            if (currentName.equals(entry.getName())) {
                // same name under the same parent is already known
                if (name == null) {
                    if (parentDirName == null) return false;
                } else if (name.equals(parentDirName)) {
                    return false;
                }
            }
        }
        dirEntries.add(dirName);
        return true;
    }

    /**
     * For each local directory, recreates its path relative to sourceDir below the base remote
     * directory, returning to that base after each one so the next path starts from the same
     * place.
     */
    private void createDirsFor(Vector dirs, File sourceDir) throws FileTransferException {
        try {
            Enumeration en = dirs.elements();
            String baseDir = getDir();
            if (!baseDir.endsWith("") && !baseDir.endsWith("")) baseDir += "";
            while (en.hasMoreElements()) {
                String parent = (String) en.nextElement();
                makeRemoteDirs(com.elrorio.util.PathUtil.relativePath(sourceDir, new File(parent), false));
                setDir(baseDir);
            }
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Recurses to the outermost parent first, so for a/b/c it makes and enters a, then b, then c,
     * and leaves the deepest one current. A failing makeDir, such as for an existing directory, is
     * ignored, but setDir still throws when the directory cannot be entered.
     */
    private void makeRemoteDirs(String dir) throws FileTransferException {
        File remoteDeepPathDir = new File(dir);
        String parent = remoteDeepPathDir.getParent();
        if (parent != null) makeRemoteDirs(remoteDeepPathDir.getParent());
        String current = remoteDeepPathDir.getName();
        try {
            makeDir(current);
        } catch (FileTransferException fte) {
        }
        setDir(current);
    }

    private boolean matchesPattern(String text, String wildcards) throws FileTransferException {
        return createFilter(wildcards).accepts(text);
    }

    /**
     * Synchronized. Matching directories go to deleteDir, which deletes them only when they hold
     * no subdirectories; matching files go to deleteFile.
     */
    public synchronized void mdelete(String wildcards) throws FileTransferException {
        Enumeration list = getDirListing();
        while (list.hasMoreElements()) {
            if (interrupted()) return;
            FileEntry entry = (FileEntry) list.nextElement();
            String file = entry.getFilename();
            if (matchesPattern(file, wildcards)) {
                if (entry.isDirectory()) {
                    deleteDir(file);
                } else {
                    deleteFile(file);
                }
            }
        }
    }

    public String uploadUnique(String localFile) throws FileTransferException {
        return uploadUnique(new File(localFile));
    }

    /**
     * Opens the local file, delegates the stream and name, and closes the stream whatever happens.
     */
    public String uploadUnique(File file) throws FileTransferException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return uploadUnique(in, file.getName());
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /**
     * Picks a name not yet used in the current directory, then PUTs the stream under it and
     * returns the chosen name. The upload event fires in every case with size 0.
     */
    public synchronized String uploadUnique(InputStream in, String fileName) throws FileTransferException {
        long start = System.currentTimeMillis();
        try {
            fileName = uniqueRemoteName(fileName);
            if (!resource.putMethod(currentPath() + fileName, in))
                throw createException(messages[7] + fileName);
            return fileName;
        } catch (FileTransferException e) {
            throw e;
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage());
        } finally {
            fireEvent(new FileTransferUploadEvent(this, fileName, getDir(),
                    "", 0, System.currentTimeMillis() - start));
        }
    }

    /**
     * Removes one leading character at a time for as long as the joined path starts with
     * messages[2].
     */
    public String currentPath() {
        String currentPath = basePath + getDir();
        while (currentPath.startsWith(messages[2]))
            currentPath = currentPath.substring(1, currentPath.length());
        return currentPath;
    }

    /**
     * Same test as isReservedEntry, applied to a local file's name.
     */
    private static boolean isReservedFile(File entry) {
        String name = entry.getName();
        return name.equals("") || name.equals(reservedName) || name.equals("");
    }

    private static boolean isReservedEntry(FileEntry entry) {
        String name = entry.getFilename();
        return name.equals("") || name.equals(reservedName) || name.equals("");
    }

    /**
     * Trims whitespace and reduces the argument to the single name that the download methods
     * create locally and compare with reservedName.
     */
    private String normalizeDirName(String dirName) {
        dirName = dirName.trim();
        if (dirName.equals("") || dirName.equals("")) return dirName;
        if (dirName.endsWith("") || dirName.endsWith("")) {
            dirName = dirName.substring(0, dirName.length() - 1);
        }
        if (dirName.contains(""))
            return dirName.substring(dirName.lastIndexOf("") + 1);
        if (dirName.contains(""))
            return dirName.substring(dirName.lastIndexOf("") + 1);
        return dirName;
    }

    /**
     * Enters the directory, looks for any non-reserved entry and returns to the previous directory
     * in the finally, even when the listing fails. A directory whose listing holds only reserved
     * names counts as empty.
     */
    private boolean isDirEmpty(String dirName) throws FileTransferException {
        String currentDir = currentPath();
        setDir(currentDir + dirName);
        try {
            Enumeration listing = getDirListing("");
            while (listing.hasMoreElements()) {
                if (!isReservedEntry((FileEntry) listing.nextElement())) {
                    return false;
                }
            }
            return true;
        } finally {
            setDir(currentDir);
        }
    }

    /**
     * Puts messages[6] between tokens but not before the first or after the last.
     */
    private String joinTokens(String[] s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length; i++) {
            if (i > 0) result.append(messages[6]);
            result.append(s[i]);
        }
        return result.toString();
    }

    /**
     * Recursive: when name plus suffix is already taken, it tries the next integer. Example: from
     * suffix 1 with name1 and name2 taken, it tries 2 and then 3 and returns name3. A non-empty
     * suffix that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private String uniqueName(String name, List files, String suffix) {
        String proposedName = name + suffix;
        for (Iterator i = files.iterator(); i.hasNext(); ) {
            FileEntry entry = (FileEntry) i.next();
            String entryName = entry.getFilename();
            if (entryName.equals(proposedName)) {
                if (com.elrorio.util.ProviderCheck.isNotEmpty(suffix)) {
                    suffix = Integer.toString(Integer.parseInt(suffix) + 1);
                    proposedName = uniqueName(name, files, suffix);
                } else {
                    proposedName = uniqueName(name, files, "");
                }
                break;
            }
        }
        return proposedName;
    }

    /**
     * Lists only entries matching fileName used as a filter pattern, so only those names are
     * checked for a clash.
     */
    private String uniqueRemoteName(String fileName) throws FileTransferException {
        Enumeration list = getDirListing(fileName);
        return uniqueName(fileName, Collections.list(list), "");
    }

    /**
     * Compares canonical paths, which resolves parent segments and links. Example: with localDir
     * /data, /data/../etc/x becomes /etc/x and is rejected; the separator added to the prefix
     * keeps /data2/x from counting as inside /data. An I/O error while resolving counts as
     * outside.
     */
    private boolean isInsideLocalDir(File file) {
        try {
            File base = new File(getLocalDir(), ".").getCanonicalFile();
            File target = file.getCanonicalFile();
            if (target.equals(base)) return true;
            String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recurses up to the first existing ancestor and creates the missing ones from the outermost
     * down.
     */
    private void ensureParentDirs(File newFile) {
        String parentDirName = newFile.getParent();
        File parentDir = new File(parentDirName);
        if (!parentDir.exists()) {
            ensureParentDirs(parentDir);
            parentDir.mkdir();
        }
    }

    /**
     * The name is cut to its last path segment; size and modification time come straight from the
     * library's properties.
     */
    private FileEntry toFileEntry(WebdavResource r) {
        FileEntry entry = new FileEntry();
        entry.setFilename(lastToken(r.getName()));
        entry.setDirectory(r.isCollection());
        entry.setFilesize(r.getGetContentLength());
        entry.setDate(new Date(r.getGetLastModified()));
        return entry;
    }


    /**
     * Returns the last piece of the split path, or an empty string when there are no pieces.
     */
    private String lastToken(String path) {
        String[] res = com.elrorio.util.ProviderCheck.split(path, "", false);
        return res.length > 0 ? res[res.length - 1] : "";
    }

    /**
     * Enters target, deletes its files and, when recursive, recurses into non-reserved
     * subdirectories; the finally returns to the starting directory. A recursive call then deletes
     * the emptied collection itself unless its name is reservedName. A non-recursive call deletes
     * it only when isDirEmpty finds no non-reserved entries, so a directory that still holds
     * subdirectories is kept.
     */
    private void deleteRecursive(String target, boolean recursive) throws FileTransferException {
        String currentDir = currentPath();
        try {
            if (target.endsWith("")) target = target.substring(0, target.length() - 1);
            setDir(currentPath() + target + "");
            Enumeration listing = getDirListing("");
            while (listing.hasMoreElements()) {
                FileEntry entry = (FileEntry) listing.nextElement();
                if (!entry.isDirectory()) {
                    deleteFile(entry.getFilename());
                } else if (recursive && !isReservedEntry(entry)) {
                    deleteRecursive(entry.getFilename(), recursive);
                }
            }
        } finally {
            setDir(currentDir);
        }
        if (!target.equals("") && !target.equals(reservedName) && recursive) {
            deleteFile(target + "");
            return;
        }
        if (recursive) return;
        if (isDirEmpty(target)) deleteFile(target);
    }

    /**
     * Credentials go into the URL's userinfo only when a username is set.
     */
    private void createResource() throws Exception {
        HttpURL httpUrl = createHttpUrl();
        if (com.elrorio.util.ProviderCheck.isNotEmpty(username))
            httpUrl.setUserinfo(username, password);
        resource = new WebdavResource(httpUrl);
    }

    /**
     * Chooses HttpsURL or HttpURL by a case-insensitive prefix check of the hostname against
     * messages[23] and messages[24]; any other hostname is rejected with a URIException. The
     * hostname must therefore be a full URL that these classes can parse.
     */
    private HttpURL createHttpUrl() throws URIException {
        boolean sec = hostname.toLowerCase().startsWith(messages[23]);
        if (sec) return new HttpsURL(hostname);
        sec = hostname.toLowerCase().startsWith(messages[24]);
        if (sec) return new HttpURL(hostname);
        else throw new URIException(messages[22] + hostname);
    }

    /**
     * Non-empty patterns go through the shared factory, anything else accepts every name, and a
     * factory failure is wrapped in FileTransferException.
     */
    private NameFilter createFilter(String wildcards) throws FileTransferException {
        try {
            return com.elrorio.util.ProviderCheck.isNotEmpty(wildcards) ? listingFilterFactory.create(wildcards) : new AcceptAllFilter();
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Reads the status of the last request the resource made; 403 selects the forbidden subtype.
     * The exception is returned, and each caller throws it.
     */
    private FileTransferException createException(String message) throws FileTransferException {
        return 403 == resource.getStatusCode() ?
                new FileTransferForbiddenException(message) : new FileTransferException(message);
    }

    public void downloadDir(String dir, int recoveryCount, boolean flag, int count) throws FileTransferException {
        downloadDirInThreads(count, dir, recoveryCount, flag);
    }

    /**
     * Synchronized. Any error is swallowed and yields 0, since the count is stored only after the
     * whole listing succeeds.
     */
    public synchronized int getRecursiveDirectoryFileCount(String ftpDir) {
        int fileCount = 0;
        try {
            String currentDir = getDir();
            setDir(ftpDir);
            fileCount = getRemoteFileList("").size();
            setDir(currentDir);
        } catch (Exception e) {
        }
        return fileCount;
    }

    /**
     * Adds up getFilesize for each listed path; an error partway through is swallowed and returns
     * the sum reached so far.
     */
    public synchronized long getRecursiveDirectorySize(String ftpDir) {
        long fileSize = 0;
        try {
            String currentDir = getDir();
            setDir(ftpDir);
            Vector files = getRemoteFileList("");
            for (int i = 0; i < files.size(); i++) {
                String name = files.elementAt(i).toString();
                fileSize += getFilesize(name);
            }
            setDir(currentDir);
        } catch (Exception e) {
        }
        return fileSize;
    }

    /**
     * Thread counts of 0 and 1 fall back to the sequential method, and only after those checks is
     * a negative count rejected. The rest mirrors downloadDir with recovery, except that a failed
     * try cancels every worker before reconnecting. The starting directories are restored only on
     * success.
     */
    public void downloadDirInThreads(final int threadCount, String dir, int recoveryCount, boolean recursive) throws FileTransferException {
        if (threadCount == 0) {
            downloadDir(dir, recoveryCount, recursive);
            return;
        }

        if (threadCount == 1) {
            downloadDir(dir, recoveryCount, recursive);
            return;
        }

        if (threadCount < 0) {
            throw new FileTransferException(messages[5] + threadCount + messages[4]);
        }

        String currentDir = getDir();
        setDir(dir);
        File localDirLocation = getLocalDir();
        String remoteDirName = normalizeDirName(dir);
        if (!remoteDirName.equals(reservedName)) {
            setLocalDir(makeLocalDir(remoteDirName));
        }
        Vector files = getRemoteFileList(dir);
        Vector dirs = collectFiles(dir);
        makeLocalDirs(dirs, new File(dir));
        String downloadDirectory = getDir();
        File remoteDir = getLocalDir();
        boolean success = false;
        do {
            try {
                downloadInThreads(threadCount, downloadDirectory, remoteDir, recursive, files);
                success = true;
            } catch (Exception e) {
                abortDownloadThreads();
                if (recoveryCount == 0) throw new FileTransferException(e.getMessage());
                disconnect();
                connect();
            }
        } while (recoveryCount-- > 0 && !success);
        if (success) {
            setDir(currentDir);
            setLocalDir(localDirLocation);
        }
    }

    /**
     * Deals the files round-robin: with 3 threads and 7 files the packets hold files 0, 3, 6 / 1,
     * 4 / 2, 5. An empty packet, which occurs when there are fewer files than threads, starts no
     * worker. Each path is mapped to its worker for abortDownloadThread, and every worker receives
     * the localDir current at this point.
     */
    private void downloadInThreads(int threadCount, String downloadDirectory, File remoteDir, boolean recursive, Vector files) throws IOException, FileTransferException {
        // clear active threads
        downloadThreads.clear();
        // break file list into number of threads
        int totalFiles = files.size();
        int threadPoolSize = threadCount;
        Vector filePackets = new Vector();
        // create empty file packets
        for (int i = 0; i < threadPoolSize; i++) {
            filePackets.add(new Vector());
        }
        // divide list of files into packets
        int poolIndex = 0;
        for (int index = 0; index < totalFiles; index++) {
            // re-start from start of pool if at end
            if (poolIndex >= filePackets.size())
                poolIndex = 0;
            Vector packet = (Vector) filePackets.get(poolIndex);
            packet.add(files.get(index));
            filePackets.setElementAt(packet, poolIndex++);
        }
        // make download threads
        for (int j = 0; j < filePackets.size(); j++) {
            Vector packet = (Vector) filePackets.get(j);
            if (packet.size() != 0) {
                // create thread
                WebDavDownloadThread thread = new WebDavDownloadThread(this, this, packet, downloadDirectory,
                        localDir);
                downloadThreads.add(thread);
                for (int k = 0; k < packet.size(); k++) {
                    Object token = packet.get(k);
                    downloadThreadMap.put(token.toString(), thread);
                }
            }
        }

        // start download threads
        for (int t = 0; t < downloadThreads.size(); t++) {
            WebDavDownloadThread dt = (WebDavDownloadThread) downloadThreads.get(t);
            dt.start();
        }

        // ensure all threads finished
        boolean threadFailure = false;
        String threadErrorMessage = null;
        // Waits on each worker in turn. A failure is recorded without stopping the wait, so when
        // several workers fail only the message of the last one checked is thrown.
        for (int t = 0; t < downloadThreads.size(); t++) {
            WebDavDownloadThread dt = (WebDavDownloadThread) downloadThreads.get(t);
            if (dt.isFailed()) {
                threadFailure = true;
                threadErrorMessage = dt.getErrorMessage();
            }
            // cancel the thread if interrupt occurs
            if (interrupted()) {
                // Cancels the worker but keeps waiting until it reports it is no longer running.
                dt.cancel();
            }
            // wait while the thread is still running
            if (dt.isRunning()) {
                try {
                    Thread.sleep(100);
                } catch (Exception swallow) {
                }
                // Stays on the same worker after each 100 ms sleep until it stops running.
                t--;
            }
        }
        if (threadFailure) {
            throw new FileTransferException(threadErrorMessage);
        }
    }

    /**
     * The name must be a path string exactly as it was handed to a worker in downloadInThreads.
     */
    public void abortDownloadThread(String remoteFilename) {
        WebDavDownloadThread dt = downloadThreadMap.get(remoteFilename);
        dt.interruptTransfer();
    }

    /**
     * Keys are the absolute local paths produced by listLocalFiles.
     */
    public void abortUploadThread(String localFilename) {
        UploadThread ut = uploadThreadMap.get(localFilename);
        ut.interruptTransfer();
    }

    public void abortDownloadThreads() {
        for (int i = 0; i < downloadThreads.size(); i++) {
            WebDavDownloadThread thread = (WebDavDownloadThread) downloadThreads.get(i);
            thread.cancel();
        }
    }

    public void uploadDir(File directory, int recoveryAttempts, boolean resume, String destinationFilter, int count) throws FileTransferException {
        uploadDirInThreads(count, directory, recoveryAttempts, resume, destinationFilter);
    }

    /**
     * Unlike downloadDirInThreads, the dirPath precondition is checked before the thread count.
     * Counts of 0 or 1 go to the sequential uploadDir, and a negative count is rejected. The rest
     * mirrors that method, with every worker cancelled before each reconnect.
     */
    public void uploadDirInThreads(final int threadCount, File dirPath, int recoveryAttempts, boolean resume, String destFilter) throws FileTransferException {
        Preconditions.checkArgument(dirPath.exists() && dirPath.isDirectory(), messages[0] + dirPath.getAbsolutePath());
        if (threadCount == 0 || threadCount == 1) {
            uploadDir(dirPath, recoveryAttempts, resume, destFilter);
            return;
        }

        if (threadCount < 0) {
            throw new FileTransferException(messages[5] + threadCount + messages[4]);
        }

        try
        {
            makeDir(dirPath.getName());
        } catch (FileTransferException fte) {
        }

        String currentDir = getDir();
        setDir(dirPath.getName());
        File localDirLocation = getLocalDir();
        setLocalDir(dirPath);
        Vector files = listLocalFiles(dirPath);
        String uploadDirectory = getDir();
        createDirsFor(com.elrorio.util.PathUtil.listDirectories(dirPath), dirPath);
        boolean success = false;
        do {
            try {
                uploadInThreads(threadCount, files, uploadDirectory, dirPath, destFilter, resume);
                success = true;
            } catch (Exception e) {
                abortUploadThreads();
                if (recoveryAttempts == 0) throw new FileTransferException(e.getMessage());
                disconnect();
                connect();
            }
        } while (recoveryAttempts-- > 0 && !success);
        if (success) {
            setDir(currentDir);
            setLocalDir(localDirLocation);
        }
    }

    /**
     * Same round-robin split as downloadInThreads, keyed by absolute local path. Workers are
     * polled once a second; on interrupt it cancels all of them and stops waiting at once, so
     * workers may still be running when it returns. Only the last failure message recorded is
     * thrown.
     */
    private void uploadInThreads(int threadCount, Vector files, String uploadDirectory, File dirPath, String destFilter, boolean resume) throws FileTransferException, IOException {
        // clear active threads
        uploadThreads.clear();
        uploadThreadMap.clear();
        // break file list into number of threads
        int totalFiles = files.size();
        int threadPoolSize = threadCount;
        Vector filePackets = new Vector();
        for (int i = 0; i < threadPoolSize; i++) {
            filePackets.add(new Vector());
        }

        // divide list of files into packets
        int poolIndex = 0;
        for (int index = 0; index < totalFiles; index++)
        {
            // re-start from start of pool if at end
            if (poolIndex >= filePackets.size())
                poolIndex = 0;
            Vector packet = (Vector) filePackets.get(poolIndex);
            packet.add(files.get(index));
            filePackets.setElementAt(packet, poolIndex++);
        }
        // make upload threads
        for (int j = 0; j < filePackets.size(); j++) {
            Vector packet = (Vector) filePackets.get(j);
            if (packet.size() != 0) {
                // create thread
                UploadThread thread = new UploadThread(this, this, destFilter, packet, uploadDirectory, dirPath);
                uploadThreads.add(thread);
                for (int k = 0; k < packet.size(); k++) {
                    Object token = packet.get(k);
                    uploadThreadMap.put(token.toString(), thread);
                }
            }
        }

        // start upload threads
        for (int t = 0; t < uploadThreads.size(); t++) {
            UploadThread ut = (UploadThread) uploadThreads.get(t);
            ut.start();
        }

        // ensure all threads finished
        boolean threadFailure = false;
        String threadErrorMessage = null;
        for (int t = 0; t < uploadThreads.size(); t++) {
            UploadThread ut = (UploadThread) uploadThreads.get(t);
            if (ut.isFailed()) {
                threadFailure = true;
                threadErrorMessage = ut.getErrorMessage();
            }

            // cancel all threads and stop waiting if interrupt occurs
            if (interrupted()) {
                abortUploadThreads();
                break;
            }

            // wait while the thread is still running
            if (ut.isRunning()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception swallow) {
                }
                t--;
            }
        }
        if (threadFailure) {
            throw new FileTransferException(threadErrorMessage);
        }
    }

    public void abortUploadThreads() {
        for (int i = 0; i < uploadThreads.size(); i++) {
            UploadThread thread = (UploadThread) uploadThreads.get(i);
            thread.cancel();
        }
    }

    public void setPreserveFileUploadTimestamp(boolean preserveFileUploadTimestamp) {
    }

    public void setPreserveFileDownloadTimestamp(boolean preserveFileDownloadTimestamp) {
    }

    public void setTimeZone(TimeZone timeZone) {
    }

    /**
     * For the length of the PUT it swaps this object's library listener for a
     * ResumeUploadListener, and the finally restores this one whether or not the PUT succeeded. A
     * startPoint past the last byte returns at once with no events. Unlike the two-argument form,
     * it fires an error event on failure and the upload event otherwise, including after an
     * interrupted return.
     */
    public void resumeUpload(File localFile, String remoteFile, long startPoint) throws FileTransferException {
        boolean interrupt = false;
        File local = localFile;
        if (startPoint > local.length() - 1) return;
        long start = System.currentTimeMillis();
        ResumeUploadListener listener = null;
        try {
            resource.removeWebdavListener(this);
            listener = new ResumeUploadListener(this, local);
            resource.addWebdavListener(listener);
            currentFile = local;
            if (!resource.putMethod(currentPath() + remoteFile, local, startPoint,
                    local.length() - 1, local.length()))
                throw createException(messages[7] + remoteFile);
        } catch (Exception e) {
            if (interrupted()) return;
            interrupt = true;
            if (e instanceof FileTransferException) throw (FileTransferException) e;
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            if (listener != null) {
                resource.removeWebdavListener(listener);
            }
            resource.addWebdavListener(this);
            if (interrupt) {
                fireErrorEvent(new FileErrorEvent(this, local.getName(), getDir(),
                        local.getPath(), 0));
            } else {
                fireEvent(new FileTransferUploadEvent(this, local.getName(), getDir(),
                        local.getAbsolutePath(), interrupt ? -1 : local.length(),
                        System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Each event picks the listener callback itself through accept, so a new event type needs no
     * change here.
     */
    protected void fireEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Only listeners that also implement FileTransferErrorListener receive error events.
     */
    protected void fireErrorEvent(FileErrorEvent event) {
        for (final FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener)
                ((FileTransferErrorListener) listener).onFileError(event);
        }
    }

    // accessors used by the transfer helper classes
    static WebdavResource accessResource(WebDavFileTransfer transfer) {
        return transfer.resource;
    }

    static File accessCurrentFile(WebDavFileTransfer transfer) {
        return transfer.currentFile;
    }

    /**
     * Replaces the set without copying it, so the caller's set becomes the live one that fireEvent
     * iterates.
     */
    static Set setListeners(WebDavFileTransfer transfer, Set listeners) {
        transfer.listeners = listeners;
        return listeners;
    }

    static Set getListeners(WebDavFileTransfer transfer) {
        return transfer.listeners;
    }

    static File getLocalDirOf(WebDavFileTransfer transfer) {
        return transfer.localDir;
    }

    /**
     * Gives the helper classes the same duplicate-directory test that uploadFiles uses.
     */
    static boolean addEntryIfNew(WebDavFileTransfer transfer, Vector dirEntries, String dirName) {
        return transfer.addUniqueEntry(dirEntries, dirName);
    }

    /**
     * Leaves the transfer's current remote directory at the deepest directory created.
     */
    static void makeRemoteDirsFor(WebDavFileTransfer transfer, String dir) throws FileTransferException {
        transfer.makeRemoteDirs(dir);
    }

}
