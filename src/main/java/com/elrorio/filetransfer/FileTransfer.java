/*
 * Declares what a user interface needs from a file server connection, whatever the protocol:
 * connection settings, connecting, local and remote directory work, listings, single and bulk
 * transfers, and stopping them. Remote operations declare FileTransferException, while the
 * connection-setting methods other than setKeyStore, and the stopping calls, declare none, so
 * implementations must deal with failures there themselves. The default methods funnel convenience
 * overloads into one abstract form each, for example upload(file) becoming upload(file,
 * file.getName(), false), so an implementation only writes the full version. Registered listeners
 * receive each change as a FileTransferEvent.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A connection to a file server, whatever its protocol: the calls that the user
 * interface makes and that every transfer class implements. Names without a path
 * are taken in the current remote directory ({@link #getDir()}) or the local one
 * ({@link #getLocalDir()}); listings hold {@link FileEntry} objects; every change
 * is reported to the {@link FileTransferListener}s as a {@link FileTransferEvent}.
 */
public interface FileTransfer {

    // connection settings

    String getHostname();

    void setHostname(String hostname);

    int getPort();

    void setPort(int port);

    /**
     * Held as a long, but FtpTransfer hands it to its client as an int, so only values within int
     * range reach the client unchanged.
     */
    long getTimeout();

    void setTimeout(long timeout);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /** @return the transfer mode set by {@link #setAscii()}, {@link #setBinary()} or {@link #setAuto(boolean)} */
    int getMode();

    void setAscii();

    /**
     * In FtpTransfer, true and false become two fixed client mode numbers, and getMode then
     * reports the client's number rather than this flag.
     */
    void setAuto(boolean auto);

    void setBinary();

    boolean getPassive();

    void setPassive(boolean passive);

    int getBlockTransferSize();

    /**
     * FtpTransfer reports 16384 from getBlockTransferSize until this is first called, and also
     * passes each new size to its client.
     */
    void setBlockTransferSize(int size);

    String getWireEncoding();

    void setWireEncoding(String charset);

    /**
     * An implementation may refuse any key store outright; FtpTransfer throws on every call.
     */
    void setKeyStore(KeyStore keyStore) throws FileTransferException;

    boolean getDebug();

    void setDebug(boolean debug);

    PrintStream getDebugStream();

    void setDebugStream(PrintStream debugStream);

    void setProxyType(String proxyType);

    void setProxyHost(String host, int port);

    void setProxyAuthentication(String username, String password);

    void clearProxySettings();

    void setPreserveFileUploadTimestamp(boolean preserve);

    void setPreserveFileDownloadTimestamp(boolean preserve);

    void setTimeZone(TimeZone timeZone);

    /** @return the protocol client behind this transfer */
    Object getImplementation();

    /**
     * FtpTransfer keeps listeners in a set, so adding the same listener twice still delivers each
     * event to it once.
     */
    void addFileTransferListener(FileTransferListener listener);

    void removeFileTransferListener(FileTransferListener listener);

    // connection

    void connect() throws FileTransferException;

    void disconnect() throws FileTransferException;

    boolean isConnected();

    /** @return a new, unconnected transfer with the same settings */
    FileTransfer copy();

    // local side

    File getLocalDir();

    /**
     * FtpTransfer resolves relative names given to its String upload methods against this
     * directory; when it is null they stay relative to the process working directory.
     */
    void setLocalDir(File localDir);

    Enumeration getLocalDirListing();

    File makeLocalDir(String dir);

    // remote directories and listings

    String getDir();

    /**
     * FtpTransfer's recursive deleteDir and uploadDir also call this, moving into another
     * directory and then back to the one saved before.
     */
    void setDir(String dir) throws FileTransferException;

    /**
     * Relies on the server treating ".." as the parent directory.
     */
    default void setDirUp() throws FileTransferException { setDir(".."); }

    /**
     * This and the other unfiltered listings pass the same empty filter to their filtered form, so
     * an implementation only writes the filtered versions.
     */
    default Enumeration getDirListing() throws FileTransferException { return getDirListing(""); }

    /** @param filter wildcards that the listed names must match */
    Enumeration getDirListing(String filter) throws FileTransferException;

    default String getDirListingAsString() throws FileTransferException { return getDirListingAsString(""); }

    String getDirListingAsString(String filter) throws FileTransferException;

    default Enumeration getNameListing() throws FileTransferException { return getNameListing(""); }

    Enumeration getNameListing(String filter) throws FileTransferException;

    Vector getRemoteFileList(String dir) throws FileTransferException;

    long getRecursiveDirectorySize(String dir) throws FileTransferException;

    int getRecursiveDirectoryFileCount(String dir) throws FileTransferException;

    // remote files

    long getFilesize(String fileName) throws FileTransferException;

    Date getFileTimestamp(String fileName) throws FileTransferException;

    void setFileTimestamp(String fileName, Date timestamp) throws FileTransferException;

    void setFileModificationTime(String fileName, Date timestamp) throws FileTransferException;

    /**
     * True when the two checksums are equal; FtpTransfer computes the local one before asking the
     * server for the remote one.
     */
    boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException;

    boolean exists(String fileName) throws FileTransferException;

    void renameFile(String oldName, String newName) throws FileTransferException;

    void makeDir(String dir) throws FileTransferException;

    void makeDirRecursive(String dir) throws FileTransferException;

    void deleteFile(String fileName) throws FileTransferException;

    void deleteDir(String dir) throws FileTransferException;

    /**
     * When recursive is true FtpTransfer first empties the tree depth-first; with false it does
     * the same as deleteDir(dir).
     */
    void deleteDir(String dir, boolean recursive) throws FileTransferException;

    void mdelete(String wildcards) throws FileTransferException;

    // downloads

    File download(String remoteFile) throws FileTransferException;

    File download(String localFile, String remoteFile) throws FileTransferException;

    void download(OutputStream out, String remoteFile) throws FileTransferException;

    void resumeDownload(String remoteFile, long position) throws FileTransferException;

    void resumeDownload(String localFile, String remoteFile, long position) throws FileTransferException;

    void downloadDir(String dir) throws FileTransferException;

    void downloadDir(String dir, int recoveryAttempts, boolean resume) throws FileTransferException;

    void downloadDir(String dir, int recoveryAttempts, boolean resume, int threadCount) throws FileTransferException;

    void mdownload(Enumeration remoteFiles) throws FileTransferException;

    void mdownload(String wildcards) throws FileTransferException;

    InputStream getInputStream(String remoteFile, long position) throws FileTransferException;

    // uploads

    default void upload(File localFile) throws FileTransferException { upload(localFile, localFile.getName(), false); }

    /**
     * The remote name is the local name without its path, placed in the current remote directory.
     */
    default void upload(File localFile, boolean resume) throws FileTransferException { upload(localFile, localFile.getName(), resume); }

    default void upload(File localFile, String remoteFile) throws FileTransferException { upload(localFile, remoteFile, false); }

    /**
     * Every File overload above ends here, and in FtpTransfer so does every String upload
     * overload, so a change made here reaches all of them.
     */
    void upload(File localFile, String remoteFile, boolean resume) throws FileTransferException;

    /** Uploads under a temporary name (the name plus the suffix), then renames it. */
    void upload(String temporarySuffix, File localFile) throws FileTransferException;

    void upload(String localFile) throws FileTransferException;

    void upload(String localFile, boolean resume) throws FileTransferException;

    void upload(String localFile, String remoteFile) throws FileTransferException;

    void upload(String localFile, String remoteFile, boolean resume) throws FileTransferException;

    /**
     * A fresh upload of bytes held in memory; nothing is read from the local directory.
     */
    default void upload(byte[] contents, String remoteFile) throws FileTransferException { upload(contents, remoteFile, false); }

    void upload(byte[] contents, String remoteFile, boolean resume) throws FileTransferException;

    /** @return the name under which the file was stored */
    String uploadUnique(String localFile) throws FileTransferException;

    String uploadUnique(File localFile) throws FileTransferException;

    /**
     * FtpTransfer tries remoteFile, then remoteFile.1, remoteFile.2 and so on until the server
     * reports no such file, uploads under that name and returns it.
     */
    String uploadUnique(InputStream in, String remoteFile) throws FileTransferException;

    void resumeUpload(String localFile, long position) throws FileTransferException;

    void resumeUpload(File localFile, long position) throws FileTransferException;

    void resumeUpload(File localFile, String remoteFile, long position) throws FileTransferException;

    void uploadDir(File localDir) throws FileTransferException;

    void uploadDir(File localDir, String remoteDir) throws FileTransferException;

    void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir) throws FileTransferException;

    void uploadDir(File localDir, int recoveryAttempts, boolean resume, String remoteDir, int threadCount)
            throws FileTransferException;

    void mupload(Enumeration localFiles) throws FileTransferException;

    void mupload(String wildcards) throws FileTransferException;

    OutputStream getOutputStream(String remoteFile, long position, boolean resume) throws FileTransferException;

    // stopping

    /** Stops the running transfer; {@link #interrupted()} then reports true until {@link #reset()}. */
    void interrupt();

    boolean interrupted();

    /**
     * FtpTransfer prints a client failure here rather than throwing it, since no exception is
     * declared.
     */
    void reset();

    void abortUploadThreads();

    void abortDownloadThreads();

    /**
     * FtpTransfer uses the local path as the key for both its file and its folder upload threads.
     */
    void abortUploadThread(String localFile);

    void abortDownloadThread(String remoteFile);
}
