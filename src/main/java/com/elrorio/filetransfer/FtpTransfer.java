/*
 * Serves the FileTransfer calls over FTP by handing nearly every one to a single RemoteFile client
 * and rewrapping its TransferException as FileTransferException through failure(). Timeout, block
 * size, debug flag and debug stream are kept in fields as well as passed to the client, so their
 * getters return the last value set here. The public constructor builds the client and attaches an
 * FtpEventForwarder, which sends client events back through fireEvent to the listener set.
 * Recursive delete and directory upload are composed here from simpler calls and move the remote
 * working directory, returning to the saved one afterwards.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.ListingEntry;
import com.elrorio.inet.ftp.RemoteFile;
import com.elrorio.inet.ftp.TransferException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The FTP transfer: every call goes to a {@link RemoteFile}, whose events
 * {@link FtpEventForwarder} turns into FileTransfer events. Building the
 * RemoteFile runs its licence check.
 */
public class FtpTransfer implements FileTransfer {

    /**
     * The one client behind this transfer; connection state, both working directories and the
     * transfer mode live in it, so callers sharing an FtpTransfer share that state.
     */
    protected final RemoteFile remoteFile;
    /**
     * A copy-on-write set lets fireEvent iterate while listeners are added or removed, even from
     * inside a callback, without a ConcurrentModificationException; each listener appears at most
     * once.
     */
    final Set<FileTransferListener> listeners = new CopyOnWriteArraySet<FileTransferListener>();
    private long timeout;
    /**
     * Only setBlockTransferSize passes a size to the client; the constructor leaves the client's
     * own size in place, and the getter reports 16384 until then.
     */
    private int blockTransferSize = 16384;
    private String wireEncoding;
    private boolean debug;
    private PrintStream debugStream;
    /**
     * Checked by upload(File, String, boolean) after a successful transfer to copy the local
     * modification time to the server.
     */
    private boolean preserveUploadTimestamp;
    private boolean preserveDownloadTimestamp;

    /**
     * The forwarder is attached after this(...) because it needs the finished object, and Java
     * forbids passing this in that constructor call.
     */
    public FtpTransfer(String hostname, int port, String username, String password) {
        this(new RemoteFile(hostname, username, password, port));
        remoteFile.setListener(new FtpEventForwarder(this));
    }

    FtpTransfer(RemoteFile remoteFile) {
        this.remoteFile = remoteFile;
    }

    /**
     * Runs the listeners one after another on the calling thread; accept picks the matching
     * callback, so the loop needs no type checks, and an exception from one listener stops the
     * rest.
     */
    void fireEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Keeps the client's message and sets the exception as cause, so callers see the server's text
     * and can still reach the original stack trace.
     */
    static FileTransferException failure(Exception e) {
        return new FileTransferException(e.getMessage(), e);
    }

    // connection settings

    public String getHostname() { return remoteFile.getHost(); }

    public void setHostname(String hostname) { remoteFile.setHost(hostname); }

    public int getPort() { return remoteFile.getPort(); }

    public void setPort(int port) { remoteFile.setPort(port); }

    public long getTimeout() { return timeout; }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
        // The client takes an int, so a timeout above Integer.MAX_VALUE wraps: 4294967296 becomes
        // 0 after the cast, while getTimeout still returns the long.
        remoteFile.setTimeout((int) timeout);
    }

    public String getUsername() { return remoteFile.getUser(); }

    public void setUsername(String username) { remoteFile.setUser(username); }

    public String getPassword() { return remoteFile.getPassword(); }

    public void setPassword(String password) { remoteFile.setPassword(password); }

    public int getMode() { return remoteFile.getMode(); }

    public void setAscii() {
        // The interface declares no exception for the mode setters, so here and in setAuto and
        // setBinary a TransferException is printed to standard error and the call returns
        // normally.
        try {
            remoteFile.setAsciiMode();
        } catch (TransferException e) {
            e.printStackTrace();
        }
    }

    public void setAuto(boolean auto) {
        try {
            // True passes 0 and false passes 2 to the client's setMode; getMode afterwards returns
            // whatever number the client holds.
            remoteFile.setMode(auto ? 0 : 2);
        } catch (TransferException e) {
            e.printStackTrace();
        }
    }

    public void setBinary() {
        try {
            remoteFile.setBinaryMode();
        } catch (TransferException e) {
            e.printStackTrace();
        }
    }

    public boolean getPassive() { return remoteFile.isPassiveMode(); }

    public void setPassive(boolean passive) { remoteFile.setPassiveMode(passive); }

    public int getBlockTransferSize() { return blockTransferSize; }

    public void setBlockTransferSize(int size) {
        blockTransferSize = size;
        remoteFile.setChunkSize(size);
    }

    public String getWireEncoding() { return wireEncoding; }

    public void setWireEncoding(String charset) { wireEncoding = charset; }

    public void setKeyStore(KeyStore keyStore) throws FileTransferException {
        // Throws whatever store is given, so callers that configure a key store must handle this
        // for FTP.
        throw new FileTransferException("FTP has no key store");
    }

    public boolean getDebug() { return debug; }

    public void setDebug(boolean debug) {
        this.debug = debug;
        remoteFile.setVerbose(debug);
    }

    public PrintStream getDebugStream() { return debugStream; }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
        remoteFile.setLogStream(debugStream);
    }

    public void setProxyType(String proxyType) { }

    public void setProxyHost(String host, int port) { }

    public void setProxyAuthentication(String username, String password) { }

    public void clearProxySettings() { }

    /**
     * Read only by the File upload, which the String uploads also reach; byte-array, stream,
     * unique and directory uploads ignore it.
     */
    public void setPreserveFileUploadTimestamp(boolean preserve) { preserveUploadTimestamp = preserve; }

    public void setPreserveFileDownloadTimestamp(boolean preserve) { preserveDownloadTimestamp = preserve; }

    public void setTimeZone(TimeZone timeZone) { remoteFile.setTimeZone(timeZone); }

    public Object getImplementation() { return remoteFile; }

    public void addFileTransferListener(FileTransferListener listener) { listeners.add(listener); }

    public void removeFileTransferListener(FileTransferListener listener) { listeners.remove(listener); }

    // connection

    public void connect() throws FileTransferException {
        try {
            // Uses the host, port, user and password already stored in the client, so the setters
            // must run before connect; login runs only after connect returns.
            remoteFile.connect(remoteFile.getHost(), remoteFile.getPort());
            remoteFile.login(remoteFile.getUser(), remoteFile.getPassword());
        } catch (TransferException e) {
            // A failure in either step calls logout before the exception is rethrown, even when
            // connect itself never succeeded.
            remoteFile.logout();
            throw failure(e);
        }
    }

    public void disconnect() throws FileTransferException {
        remoteFile.logout();
    }

    public boolean isConnected() { return remoteFile.isConnected(); }

    /**
     * Builds through the public constructor, so the copy gets its own client and forwarder and
     * starts unconnected; the copy's set holds the same listener objects, so both transfers report
     * to them.
     */
    public FileTransfer copy() {
        FtpTransfer copy = new FtpTransfer(getHostname(), getPort(), getUsername(), getPassword());
        copy.listeners.addAll(listeners);
        copy.setLocalDir(getLocalDir());
        return copy;
    }

    // local side

    public File getLocalDir() { return remoteFile.getLocalDir(); }

    public void setLocalDir(File localDir) { remoteFile.setLocalDir(localDir); }

    public Enumeration getLocalDirListing() { return remoteFile.listLocal(); }

    public File makeLocalDir(String dir) { return remoteFile.createLocalDir(dir); }

    // remote directories and listings

    public String getDir() {
        try {
            // The interface allows no exception here, so a failed lookup returns null; recursive
            // deleteDir and uploadDir save this value to return to later.
            return remoteFile.getRemoteDir();
        } catch (TransferException e) {
            return null;
        }
    }

    public void setDir(String dir) throws FileTransferException {
        try {
            remoteFile.changeRemoteDir(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public Enumeration getDirListing(String filter) throws FileTransferException {
        try {
            // The whole listing is read into a Vector before returning, so the enumeration is a
            // snapshot that later remote changes do not alter; each FileEntry records the
            // directory getDir() reports at that point.
            Vector entries = new Vector();
            for (Enumeration en = remoteFile.listFiltered(filter); en.hasMoreElements(); ) {
                ListingEntry entry = (ListingEntry) en.nextElement();
                entries.add(new FileEntry(entry.getFilename(), getDir(), entry.isDirectory(), entry.isLink(),
                        entry.getSize(), null, true, entry.isHidden()));
            }
            return entries.elements();
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public String getDirListingAsString(String filter) throws FileTransferException {
        try {
            return remoteFile.listFilteredAsString(filter);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public Enumeration getNameListing(String filter) throws FileTransferException {
        try {
            return remoteFile.listNames("", filter);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public Vector getRemoteFileList(String dir) throws FileTransferException {
        try {
            return remoteFile.folderEntries(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public long getRecursiveDirectorySize(String dir) { return remoteFile.totalSize(dir); }

    public int getRecursiveDirectoryFileCount(String dir) { return remoteFile.countEntries(dir); }

    // remote files

    public long getFilesize(String fileName) throws FileTransferException {
        try {
            return remoteFile.getFileSize(fileName);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public Date getFileTimestamp(String fileName) throws FileTransferException {
        try {
            return remoteFile.getModifiedDate(fileName);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void setFileTimestamp(String fileName, Date timestamp) throws FileTransferException {
        try {
            remoteFile.setModifiedDate(fileName, timestamp);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void setFileModificationTime(String fileName, Date timestamp) throws FileTransferException {
        try {
            remoteFile.setModifiedDateOnServer(fileName, timestamp);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    /**
     * Java evaluates the receiver before the argument, so the local checksum is computed before
     * the server is asked for the remote one, and equals decides the answer.
     */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            return this.remoteFile.checksumFile(localFile).equals(this.remoteFile.getRemoteChecksum(remoteFile));
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public boolean exists(String fileName) throws FileTransferException {
        try {
            return remoteFile.exists(fileName);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void renameFile(String oldName, String newName) throws FileTransferException {
        try {
            remoteFile.renameFile(oldName, newName);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void makeDir(String dir) throws FileTransferException {
        try {
            remoteFile.createRemoteDir(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        try {
            remoteFile.createRemoteDirs(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void deleteFile(String fileName) throws FileTransferException {
        try {
            remoteFile.deleteFile(fileName);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void deleteDir(String dir) throws FileTransferException {
        try {
            remoteFile.removeFolder(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void deleteDir(String dir, boolean recursive) throws FileTransferException {
        // Empties dir depth-first before removing it. From /x, deleteDir("a", true) saves /x,
        // enters a, deletes file f, then recurses on b by its bare name, which resolves because
        // the working directory is now a; that call saves /x/a, enters b, deletes g, returns to
        // /x/a and removes b. The outer call then returns to /x and removes a, empty by then.
        if (recursive) {
            String here = getDir();
            setDir(dir);
            // The listing is a snapshot, so deleting entries while walking it does not disturb the
            // loop.
            for (Enumeration en = getDirListing(); en.hasMoreElements(); ) {
                FileEntry entry = (FileEntry) en.nextElement();
                if (entry.isDirectory()) {
                    deleteDir(entry.getName(), true);
                } else {
                    deleteFile(entry.getName());
                }
            }
            setDir(here);
        }
        deleteDir(dir);
    }

    public void mdelete(String wildcards) throws FileTransferException {
        try {
            remoteFile.deleteMatching(wildcards);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    // downloads

    public File download(String remoteFile) throws FileTransferException {
        try {
            // The parameter hides the field of the same name, so the client is reached through
            // this.remoteFile here and in the other methods with a remoteFile parameter.
            return this.remoteFile.downloadTo(remoteFile);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public File download(String localFile, String remoteFile) throws FileTransferException {
        try {
            return this.remoteFile.downloadFile(localFile, remoteFile);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        try {
            this.remoteFile.writeStream(out, remoteFile);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void resumeDownload(String remoteFile, long position) throws FileTransferException {
        try {
            this.remoteFile.resumeDownload(remoteFile, position);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void resumeDownload(String localFile, String remoteFile, long position) throws FileTransferException {
        try {
            this.remoteFile.resumeDownload(localFile, remoteFile, position);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void downloadDir(String dir) throws FileTransferException {
        try {
            remoteFile.downloadTree(dir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void downloadDir(String dir, int recoveryAttempts, boolean resume) throws FileTransferException {
        downloadDir(dir);
    }

    public void downloadDir(String dir, int recoveryAttempts, boolean resume, int threadCount) throws FileTransferException {
        downloadDir(dir);
    }

    public void mdownload(Enumeration remoteFiles) throws FileTransferException {
        try {
            remoteFile.downloadAll(remoteFiles);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void mdownload(String wildcards) throws FileTransferException {
        try {
            remoteFile.downloadMatching(wildcards);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public InputStream getInputStream(String remoteFile, long position) throws FileTransferException {
        try {
            return this.remoteFile.openInput(remoteFile, position);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    // uploads

    public void upload(File localFile, String remoteFile, boolean resume) throws FileTransferException {
        // The remote timestamp is set only after the upload succeeds, from the local lastModified
        // time; if setting it fails, the file is already on the server but the call still throws.
        try {
            this.remoteFile.upload(localFile, remoteFile, resume);
            if (preserveUploadTimestamp) {
                this.remoteFile.setModifiedDateOnServer(remoteFile, new Date(localFile.lastModified()));
            }
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void upload(String temporarySuffix, File localFile) throws FileTransferException {
        try {
            remoteFile.uploadWithSuffix(temporarySuffix, localFile);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    /**
     * String names go through local() and then the interface defaults to the File form, so
     * relative names resolve against the local directory.
     */
    public void upload(String localFile) throws FileTransferException { upload(local(localFile)); }

    public void upload(String localFile, boolean resume) throws FileTransferException { upload(local(localFile), resume); }

    public void upload(String localFile, String remoteFile) throws FileTransferException { upload(local(localFile), remoteFile); }

    public void upload(String localFile, String remoteFile, boolean resume) throws FileTransferException {
        upload(local(localFile), remoteFile, resume);
    }

    public void upload(byte[] contents, String remoteFile, boolean resume) throws FileTransferException {
        try {
            this.remoteFile.upload(contents, remoteFile, resume);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public String uploadUnique(String localFile) throws FileTransferException { return uploadUnique(local(localFile)); }

    public String uploadUnique(File localFile) throws FileTransferException {
        try {
            // Opening the file may throw FileNotFoundException, an IOException that failure()
            // wraps like client errors; the remote name is the local name without its path.
            return uploadUnique(new FileInputStream(localFile), localFile.getName());
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public String uploadUnique(InputStream in, String remoteFile) throws FileTransferException {
        try {
            // Probes for a free name: if report.txt and report.txt.1 already exist, n reaches 2
            // and the file goes up as report.txt.2; with no clash the requested name is used
            // unchanged.
            String name = remoteFile;
            for (int n = 1; this.remoteFile.exists(name); n++) {
                name = remoteFile + "." + n;
            }
            this.remoteFile.upload(in, name);
            return name;
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void resumeUpload(String localFile, long position) throws FileTransferException { resumeUpload(local(localFile), position); }

    public void resumeUpload(File localFile, long position) throws FileTransferException {
        resumeUpload(localFile, localFile.getName(), position);
    }

    public void resumeUpload(File localFile, String remoteFile, long position) throws FileTransferException {
        try {
            this.remoteFile.resumeUpload(localFile, remoteFile, position);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void uploadDir(File localDir) throws FileTransferException {
        try {
            remoteFile.uploadDir(localDir);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void uploadDir(File localDir, String remoteDir) throws FileTransferException {
        // Zero recovery attempts, no resume and a single thread, through the same path as the full
        // form.
        uploadDir(localDir, 0, false, remoteDir, 1);
    }

    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir) throws FileTransferException {
        uploadDir(localDir, recoveryAttempts, resume, remoteDir, 1);
    }

    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir, int threadCount)
            throws FileTransferException {
        // The working directory is saved, then set to remoteDir so the client's upload runs
        // relative to it; the finally block sets the saved one back whether the upload succeeds or
        // throws. If setDir(remoteDir) fails it throws before the try, so no restore runs and the
        // directory has not moved.
        String here = getDir();
        setDir(remoteDir);
        try {
            remoteFile.uploadDirWithRetry(localDir, recoveryAttempts, resume, null, threadCount);
        } catch (TransferException e) {
            throw failure(e);
        } finally {
            setDir(here);
        }
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        try {
            remoteFile.uploadAll(localFiles);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public void mupload(String wildcards) throws FileTransferException {
        try {
            remoteFile.uploadMatching(wildcards);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    public OutputStream getOutputStream(String remoteFile, long position, boolean resume) throws FileTransferException {
        try {
            return this.remoteFile.openOutput(remoteFile, position, resume);
        } catch (TransferException e) {
            throw failure(e);
        }
    }

    private File local(String name) {
        File file = new File(name);
        // Absolute paths are used as given; a relative one joins the local directory when one is
        // set, otherwise stays relative to the process. With local directory /data, "a.txt"
        // becomes /data/a.txt and "/tmp/a.txt" is unchanged.
        return file.isAbsolute() || getLocalDir() == null ? file : new File(getLocalDir(), name);
    }

    // stopping

    public void interrupt() { remoteFile.interrupt(); }

    public boolean interrupted() { return remoteFile.isInterrupted(); }

    public void reset() {
        try {
            remoteFile.resetState();
        } catch (TransferException e) {
            e.printStackTrace();
        }
    }

    public void abortUploadThreads() {
        // Cancels the client's file threads and then its folder threads, so both kinds stop.
        remoteFile.cancelAllFileThreads();
        remoteFile.cancelAllFolderThreads();
    }

    public void abortDownloadThreads() { remoteFile.clearTransfers(); }

    public void abortUploadThread(String localFile) {
        // The local path is the key for both thread kinds, so one name cancels a file upload or a
        // folder upload of that path.
        remoteFile.cancelFileThread(localFile);
        remoteFile.cancelFolderThread(localFile);
    }

    public void abortDownloadThread(String remoteFile) { this.remoteFile.clearTransfers(); }
}
