package com.elrorio.inet.ftp;

import com.elrorio.util.LicenseValidator;
import com.elrorio.util.LocalDirectoryEnumeration;
import com.elrorio.util.PathUtil;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.TextUtil;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.PatternFilterFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * RemoteFile is a client facade which delegates its remote file operations
 * to an FtpTransport.
 *
 * @see FtpClient
 * @see FtpTransport
 */
public class RemoteFile {
    public static final int MODE_A = 0;

    public static final int MODE_B = 1;

    public static final int MODE_C = 2;

    public static final String EMPTY = "";
    public static final String ROOT_PATH = decode("");
    private static final FilterFactory filterFactory = new PatternFilterFactory();
    private File localDir = null;
    private LineParser lineParser = null;
    private FtpTransport transport = null;
    private Vector folderThreads = new Vector();
    private HashMap<String, FolderUploadThread> folderThreadsByPath = new HashMap<>();
    private Vector fileThreads = new Vector();
    private HashMap<String, FileUploadThread> fileThreadsByPath = new HashMap<>();
    private static final String[] stringTable = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates new RemoteFile under given transport.
     *
     * @param t transport which should be used in RemoteFile operations
     */
    public RemoteFile(FtpTransport t) {
        LicenseValidator lic = new LicenseValidator();

        if (!Flags.skip) {
            if (!lic.isValid()) throw new RuntimeException(lic.getMessage());
            transport = t;
            transport.setOwner(this);
        }
    }

    /**
     * Constructs a new remote file connection.  The transport will default
     * to an instance of FtpClient.
     */
    public RemoteFile() {
        this(new FtpClient());
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host      The name of the host.
     * @param username  The username.
     * @param password  The password.
     * @param transport Transport instance for this connection
     */
    public RemoteFile(String host, String username, String password, FtpTransport transport) {
        this(transport);
        this.transport.setHost(host);
        this.transport.setUsername(username);
        this.transport.setPassword(password);
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host      The name of the host.
     * @param username  The username.
     * @param password  The password.
     * @param port      The port number.
     * @param transport Transport instance for this connection
     */
    public RemoteFile(String host, String username, String password, int port, FtpTransport transport) {
        this(host, username, password, transport);
        this.transport.setPort(port);
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host      The name of the host.
     * @param username  The username.
     * @param password  The password.
     * @param localDir  The local directory.
     * @param transport Transport instance for this connection
     */
    public RemoteFile(String host, String username, String password, File localDir, FtpTransport transport) {
        this(host, username, password, transport);
        this.localDir = localDir;
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host     The name of the host.
     * @param username The username.
     * @param password The password.
     */
    public RemoteFile(String host, String username, String password) {
        this(host, username, password, new FtpClient());
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host     The name of the host.
     * @param username The username.
     * @param password The password.
     * @param account  The account.
     */
    public RemoteFile(String host, String username, String password, String account) {
        this(host, username, password, new FtpClient());
        transport.setAccount(account);

    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host     The name of the host.
     * @param username The username.
     * @param password The password.
     * @param port     The port number.
     */
    public RemoteFile(String host, String username, String password, int port) {
        this(host, username, password, port, new FtpClient());
    }

    /**
     * Constructs a new remote file connection.
     *
     * @param host     The name of the host.
     * @param username The username.
     * @param password The password.
     * @param localDir The local directory.
     */
    public RemoteFile(String host, String username, String password, File localDir) {
        this(host, username, password, localDir, new FtpClient());
    }

    /**
     * Sets time zone of RemoteFile client
     *
     * @param tz Time Zone
     */
    public synchronized void setTimeZone(TimeZone tz) {
        transport.setTimeZone(tz);
    }

    /**
     * Gets client time zone.
     *
     * @return the time zone.
     */
    public synchronized TimeZone getTimeZone() {
        return transport.getTimeZone();
    }

    /**
     * Set file transfers to be made in passive mode.
     *
     * @param value True for passive mode.
     */
    public synchronized void setPassiveMode(boolean value) {
        transport.setPassive(value);
    }

    /**
     * Retrieves the value of the passive mode flag.
     *
     * @return True if passive mode is set.
     */
    public synchronized boolean isPassiveMode() {
        return transport.isPassive();
    }

    /**
     * Gets the verbose flag of the transport.
     *
     * @return True if verbose.
     */
    public synchronized boolean isVerbose() {
        return transport.isVerbose();
    }

    /**
     * Sets the verbose flag of the transport.
     *
     * @param value True if verbose.
     */
    public synchronized void setVerbose(boolean value) {
        transport.setVerbose(value);
    }

    /**
     * Sets whether or not directory listings are cached.
     *
     * @param caching True means cache directories.
     */
    public synchronized void setCaching(boolean caching) {
        transport.setCaching(caching);
    }

    /**
     * Retrieves the value of the directory caching flag.
     *
     * @return True if directory listings are currently cached.
     */
    public synchronized boolean isCaching() {
        return transport.isCaching();
    }

    /**
     * Sets your login name and password for a connection.
     *
     * @param user The user.
     * @param pass The password.
     */
    public void login(String user, String pass) throws TransferException {
        transport.setUsername(user);
        transport.setPassword(pass);
        transport.login();
    }

    /**
     * Connects to a host.
     *
     * @param host The host.
     * @param port The port number.
     */
    public void connect(String host, int port) throws TransferException {
        transport.setHost(host);
        transport.setPort(port);
        transport.connect();
    }

    /**
     * Used to set the initial file transfer path for the connection.
     */
    public void setFileTransferPath(String initialPath) {
        transport.setFileTransferPath(initialPath);
    }

    /**
     * Logs out of the transport.
     */
    public void logout() {
        transport.disconnect();
    }

    /**
     * Sets the client to ASCII mode.
     */
    public synchronized void setAsciiMode() throws TransferException {
        transport.setTransferType(1);
    }

    /**
     * Sets whether or not Keep Alive feature should be used.
     *
     * @param value The keepAlive status.
     */
    public synchronized void setKeepAlive(boolean value) {
        transport.setKeepAlive(value);
    }

    /**
     * Sets the client to binary mode.
     */
    public synchronized void setBinaryMode() throws TransferException {
        transport.setTransferType(2);
    }

    /**
     * Specifies the timeout interval.
     *
     * @param value The new timeout value.
     */
    public synchronized void setTimeout(int value) {
        transport.setTimeout(value);
    }

    /**
     * Gets the current timeout interval.
     *
     * @return the timeout value.
     */
    public synchronized int getTimeout() {
        return transport.getTimeout();
    }

    /**
     * Changes the remote directory.
     *
     * @param dirname Directory to change to.
     */
    public synchronized void changeDirectory(String dirname) throws TransferException {
        transport.setCurrentDirectory(dirname);
    }

    /**
     * Gets the current working directory on the server.
     *
     * @return The current directory.
     */
    public synchronized String getCurrentDirectory() throws TransferException {
        return transport.getCurrentDirectory();
    }

    /**
     * Sets whether or not the client is to automatically retry its
     * connection.
     *
     * @param autoRetry The auto retry status.
     */
    public synchronized void setAutoRetry(boolean autoRetry) {
        transport.setAutoRetry(autoRetry);
    }

    /**
     * Checks whether the client is currently connected to the server.
     *
     * @return true if connection is alive
     */
    public synchronized boolean isConnected() {
        return transport.isConnected();
    }

    /**
     * Checks whether or not the client is set to auto retry its connection.
     *
     * @return The auto retry status.
     */
    public synchronized boolean isAutoRetry() {
        return transport.isAutoRetry();
    }

    /**
     * Sets both the retry limit and the retry delay to the given value.
     *
     * @param value The value to use.
     */
    public void setRetryDelay(int value) {
        try {
            transport.setLimit(value);
            transport.setRetryDelay(value);
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * Get the current buffer size.
     *
     * @return The size of the buffer.
     */
    public int getBufferSize() {
        return transport.getBufferSize();
    }

    /**
     * Gets the number of allowed retries.
     *
     * @return int The number of retries.
     */
    public synchronized int getRetries() {
        return transport.getRetryCount();
    }

    /**
     * Sets a limit on the number of retries as well as the delay between
     * attempted retries.
     *
     * @param limit The number of retries.
     * @param delay The delay between retries.
     */
    public synchronized void setLimits(int limit, int delay) {
        transport.setRetryDelay(delay);
        transport.setLimit(limit);
    }

    /**
     * Gets the limit on the number of retries to make.
     *
     * @return The number of allowed retries.
     */
    public synchronized int getLimit() {
        return transport.getLimit();
    }

    /**
     * Sets the debug option of the transport.
     *
     * @param option Set to true to log.
     */
    public synchronized void setOption(boolean option) {
        transport.setDebug(option);
    }

    /**
     * Retrieves the current debug setting.
     *
     * @return The current value of the option.
     */
    public synchronized boolean isDebug() {
        return transport.isDebug();
    }

    /**
     * Sets a print stream on which to log the output of the client.
     */
    public synchronized void setLogStream(PrintStream logStream) {
        transport.setLogStream(logStream);
    }

    /**
     * Returns the output stream used for logging.
     *
     * @return The current output stream.
     */
    public synchronized PrintStream getLogStream() {
        return transport.getLogStream();
    }

    /**
     * Changes the directory on the remote file server.
     *
     * @param remoteDirectory The remote directory.
     */
    public synchronized void changeRemoteDir(String remoteDirectory) throws TransferException {
        transport.setCurrentDirectory(remoteDirectory);
    }

    /**
     * Gets the remote directory on the server.
     *
     * @return The remote directory
     */
    public synchronized String getRemoteDir() throws TransferException {
        return transport.getCurrentDirectory();
    }

    /**
     * Gets list of remote files in a directory.
     *
     * @param directory The directory entry on the ftp server.
     * @return An enumeration of listing entries.
     */
    public synchronized Enumeration listDirectory(String directory) throws TransferException {
        return transport.getDirListing(directory).elements();
    }

    /**
     * Gets list of remote files in the current directory.
     *
     * @return an enumeration of listing entries.
     */
    public synchronized Enumeration listCurrent() throws TransferException {
        return listDirectory("");
    }

    /**
     * Returns the contents of an item on the FTP server as a String object.
     *
     * @param remoteName The name of the remote item to be read.
     * @return The string containing the contents of the remote item.
     */
    public synchronized String retrieveString(String remoteName) throws TransferException {
        return transport.getDirListingAsString(remoteName);
    }

    /**
     * Returns the contents of working directory as a String object.
     *
     * @return The string containing the contents of working directory.
     */
    public synchronized String retrieveCurrent() throws TransferException {
        return retrieveString("");
    }

    /**
     * Gets list of remote files in the current directory which match a
     * pattern.
     *
     * @param pattern The pattern to match.
     * @return An enumeration of ListingEntry objects matching pattern.
     */
    public synchronized Enumeration listFiltered(String pattern) throws TransferException {
        NameFilter filter = filterFor(pattern);

        Vector filtered = new Vector();
        Enumeration en = transport.getDirListing("").elements();
        while (en.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) en.nextElement();
            boolean add = filter.accept(entry.getFilename());
            if (add) {
                filtered.add(entry);
            }
        }

        return filtered.elements();
    }

    /**
     * Gets list of remote files which match a pattern and returns them as a
     * string.
     *
     * @param pattern The pattern to match.
     * @return A string containing directory entries matching pattern.
     */
    public synchronized String listFilteredAsString(String pattern) throws TransferException {
        StringBuilder sb = new StringBuilder();
        Enumeration en = listFiltered(pattern);
        while (en.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) en.nextElement();
            sb.append(entry.toString()).append(stringTable[0]);
        }

        return sb.toString();
    }

    /**
     * Resets the transport state.
     */
    public synchronized void resetState() throws TransferException {
        transport.resetState();
    }

    /**
     * Sets the logging flag.
     *
     * @param verbose The new logging flag.
     */
    public void setLogging(boolean verbose) {
        transport.setLogging(verbose);
    }

    /**
     * Checks whether or not the client is currently available.
     *
     * @return True if the client is available.
     */
    public boolean isAvailable() {
        return transport.isAvailable();
    }

    /**
     * Determines whether a file exists on the remote server.
     *
     * @param remoteName The remote name of the file to search for.
     * @return True if the file exists on the remote server.
     */
    public boolean exists(String remoteName) throws TransferException {
        return transport.exists(remoteName);
    }

    /**
     * Gets list of remote entries.
     *
     * @return Enumeration of remote ListingEntry objects.
     */
    public Enumeration listEntries() throws TransferException {
        return transport.listEntries().elements();
    }

    /**
     * Updates the modified date of given path on the server.
     *
     * @param path The path name of the item on the server.
     * @param date The date which you want the item to be modified.
     */
    public synchronized void setModifiedDate(String path, Date date) throws TransferException {
        transport.setFileTimestamp(path, date);
    }

    /**
     * Obtains the modified date/time of a remote item.
     *
     * @param path Path of item to get modified date/time.
     * @return Date/time as recognized by server.
     */
    public synchronized Date getModifiedDate(String path) throws TransferException {
        return transport.getFileTimestamp(path);
    }

    /**
     * Sets the modified date/time on the server.
     *
     * @param filepath File path.
     * @param timeVal  Time to use.
     */
    public synchronized void setModifiedDateOnServer(String filepath, Date timeVal) throws TransferException {
        transport.setFileTimestampLocal(filepath, timeVal);
    }

    /**
     * Updates the modified date of given path on the server.
     *
     * @param path     The path name of the item on the server.
     * @param fileDate The date used to update the modified date on the server.
     */
    public synchronized void updateModifiedDate(String path, Date fileDate) throws TransferException {
        transport.setFileTimestamp(path, fileDate);
    }

    /**
     * Obtains the size in bytes of a remote file.
     *
     * @param path Path of file to get size.
     * @return Size of file in bytes.
     */
    public synchronized long getFileSize(String path) throws TransferException {
        return transport.getFileSize(path);
    }

    /**
     * Sets the line parser.
     *
     * @param parser The new parser.
     */
    public synchronized void setLineParser(LineParser parser) {
        lineParser = parser;
    }

    /**
     * Returns the line parser.
     *
     * @return The existing parser.
     */
    public LineParser getLineParser() {
        return lineParser;
    }

    /**
     * Sets the name of the host on which the FTP server is running.
     *
     * @param hostname The new host.
     */
    public synchronized void setHost(String hostname) {
        transport.setHost(hostname);
    }

    /**
     * Sets the user for the client.
     *
     * @param username The new user name.
     */
    public synchronized void setUser(String username) {
        transport.setUsername(username);
    }

    /**
     * Gets the password for the client.
     *
     * @return the password.
     */
    public synchronized String getPassword() {
        return transport.getPassword();
    }

    /**
     * Gets the host name of the FTP server.
     *
     * @return the host name.
     */
    public synchronized String getHost() {
        return transport.getHost();
    }

    /**
     * Opens an input stream on a remote file at a specified offset.
     *
     * @param path   Name of file to read.
     * @param offset Offset to start at.
     */
    public synchronized InputStream openInput(String path, long offset) throws TransferException {
        return transport.getInputStream(path, offset);
    }

    /**
     * Sets the port on the remote server.
     *
     * @param newPort The new port.
     */
    public synchronized void setPort(int newPort) {
        transport.setPort(newPort);
    }

    /**
     * Gets the port on the remote server.
     *
     * @return the port number.
     */
    public synchronized int getPort() {
        return transport.getPort();
    }

    /**
     * Sets the local directory.
     *
     * @param newLocalDir The new local directory.
     */
    public synchronized void setLocalDir(File newLocalDir) {
        boolean valid = newLocalDir.exists();
        if (!Flags.skip) {
            if (valid) {
                valid = newLocalDir.isDirectory();
            }
        }

        if (valid) {
            localDir = newLocalDir;
        } else {
            throw new IllegalArgumentException(stringTable[17] + newLocalDir.toString());
        }
    }

    /**
     * Gets the local directory.
     *
     * @return the local directory.
     */
    public synchronized File getLocalDir() {
        if (!Flags.skip) {
            if (localDir == null) {
                initLocalDir();
            }
        }
        return localDir;
    }

    /**
     * Gets list of local files in the local directory.
     *
     * @return Enumeration of local File objects.
     */
    public synchronized Enumeration listLocal() {
        return new LocalDirectoryEnumeration(getLocalDir().toString(), "",
                false, true, false);
    }

    /**
     * Gets list of the names for all the remote files within a specified
     * directory.
     *
     * @param remoteDir The directory to list.
     * @return Enumeration of names of remote files.
     */
    public Enumeration listNames(String remoteDir) throws TransferException {
        return transport.listFiles(remoteDir).elements();
    }

    /**
     * Gets list of the names for the remote files within a remote
     * directory which match a pattern.
     *
     * @param remoteDir The directory name on the remote host.
     * @param pattern   The pattern to match.
     * @return An enumeration of names of matching remote files.
     */
    public Enumeration listNames(String remoteDir, String pattern) throws TransferException {
        return transport.listFiles(remoteDir, pattern).elements();
    }

    /**
     * Gets a remote listing entry.
     *
     * @param remoteName The remote name of the object to get the listing.
     * @return The listing entry object.
     */
    public ListingEntry getEntry(String remoteName) throws TransferException {
        return transport.getFileInfo(remoteName);
    }

    /**
     * Gets the number of remote file entries.
     *
     * @return the number.
     */
    public synchronized int getEntryCount() {
        return transport.getEntryCount();
    }

    /**
     * Gets the list of entries of a remote folder.
     *
     * @param delimPath Path of directory to get entries.
     * @return Enumeration of entries.
     */
    public synchronized Enumeration listFolder(String delimPath) throws TransferException {
        return transport.getNameListing(delimPath).elements();
    }

    /**
     * Gets list of entries of the current folder.
     *
     * @return a list of entries.
     */
    public synchronized Enumeration listRoot() throws TransferException {
        return listFolder("");

    }

    /**
     * Opens an output stream on a remote file at a specified location.
     *
     * @param path     Name of file.
     * @param offset   Offset to start at.
     * @param doResume True to resume.
     */
    public synchronized OutputStream openOutput(String path, long offset, boolean doResume) throws TransferException {
        return transport.getOutputStream(path, doResume, offset);
    }

    /**
     * Sets the safe mode flag.
     *
     * @param value The new status.
     */
    public synchronized void setSafeMode(boolean value) {
        transport.setSafeMode(value);
    }

    /**
     * Returns the status of Safe Mode.
     *
     * @return The current status.
     */
    public synchronized boolean isSafeMode() {
        return transport.isSafeMode();
    }

    /**
     * Deletes a remote folder.
     *
     * @param folderName Path of folder to delete.
     */
    public void removeFolder(String folderName) throws TransferException {
        transport.deleteDirectory(folderName, false);
    }

    /**
     * Gets the server system string.
     *
     * @return String The server system.
     */
    public String getServerSystem() throws TransferException {
        return transport.getServerType();
    }

    /**
     * Sets the transport in strict mode or not.
     *
     * @param value A new strict status.
     */
    public synchronized void setStrict(boolean value) {
        transport.setStrict(value);
    }

    /**
     * Gets the current value of the strict flag.
     *
     * @return The current strict status.
     */
    public synchronized boolean isStrict() {
        return transport.isStrict();
    }

    /**
     * Sets the password for the client.
     *
     * @param password The new password.
     */
    public synchronized void setPassword(String password) {
        transport.setPassword(password);
    }

    /**
     * Gets user name being used for transport.
     *
     * @return the user name.
     */
    public synchronized String getUser() {
        return transport.getUsername();
    }

    /**
     * Sets data port for connection.
     *
     * @param newDataPort The new data port.
     */
    public synchronized void setDataPort(int newDataPort) {
        transport.setMinPort(newDataPort);
    }

    /**
     * Gets the current port used for data transfers.
     *
     * @return The data port number.
     */
    public synchronized int getDataPort() {
        return transport.getMinPort();
    }

    /**
     * Sets the debug level for the transport.
     *
     * @param debugValue The new debug level.
     */
    public void setDebugLevel(String debugValue) {
        transport.setDebugLevel(debugValue);
    }

    /**
     * Gets the remote data directory.
     *
     * @return Server directory of data transfers.
     */
    public String getDataDir() {
        return transport.getDataDir();
    }

    /**
     * Gets the mode of remote file transfers.
     *
     * @return The current transfer mode.
     */
    public synchronized int getMode() {
        return transport.getTransferType();
    }

    /**
     * Lists the current remote directory.
     *
     * @return String The listing.
     */
    public synchronized String getListing() throws TransferException {
        return transport.getDirListingAsString("");
    }

    /**
     * Sets the mode of remote file transfers.
     *
     * @param newMode The new transfer mode.
     */
    public synchronized void setMode(int newMode) throws TransferException {
        transport.setTransferType(newMode);
    }

    /**
     * Sets the buffer limit to be used for data transfers.
     *
     * @param value Memory limit for buffered data transfers.
     */
    public synchronized void setBufferLimit(int value) {
        transport.setBufferLimit(value);
    }

    /**
     * Sets the chunk size.
     *
     * @param newChunkSize New chunk size.
     */
    public synchronized void setChunkSize(int newChunkSize) {
        transport.setChunkSize(newChunkSize);
    }

    /**
     * Gets the chunk size.
     *
     * @return the chunk size.
     */
    public synchronized int getChunkSize() {
        return transport.getChunkSize();
    }

    /**
     * Sets whether or not files being transferred should be appended.
     *
     * @param append Set this to "true" to append files during transfers.
     */
    public synchronized void setAppend(boolean append) {
        transport.setAppend(append);
    }

    /**
     * Sets whether or not transfers should be resumed or not.
     *
     * @param doResume True means transfers should be resumed.
     * @return the result of the transport.
     */
    public synchronized boolean setResume(boolean doResume) {
        return transport.setResume(doResume);
    }

    /**
     * Sets the remote name on the transport.
     *
     * @param newRemoteName The new remote name.
     */
    public synchronized void setRemoteName(String newRemoteName) {
        transport.setUsername(newRemoteName);
    }

    /**
     * Sets the autodelete flag.
     *
     * @param value The new autodelete status.
     */
    public synchronized void setAutoDelete(boolean value) {
        transport.setAutoDelete(value);
    }

    /**
     * Gets autodelete value.
     *
     * @return The autoDelete status.
     */
    public synchronized boolean isAutoDelete() {
        return transport.isAutoDelete();
    }

    /**
     * Sets the marker flag.
     *
     * @param val The new marker flag.
     */
    public synchronized void setMarker(boolean val) {
        transport.setMarker(val);
    }

    /**
     * Checks whether marker is active.
     *
     * @return marker status.
     */
    public synchronized boolean isMarker() {
        return transport.isMarker();
    }

    /**
     * Gets the current marker used in transfers.
     *
     * @return Returns the Marker.
     */
    public synchronized String getMarker() {
        return transport.getMarker();
    }

    /**
     * Sets the remote directory marker.
     *
     * @param newRemoteDirMarker New directory marker.
     */
    public synchronized void setRemoteDirMarker(String newRemoteDirMarker) {
        transport.setRemoteDirMarker(newRemoteDirMarker);
    }

    /**
     * Gets the remote directory marker.
     *
     * @return the directory marker.
     */
    public synchronized String getRemoteDirMarker() {
        return transport.getRemoteDirMarker();
    }

    /**
     * Sets the listener that will be notified of events.
     *
     * @param fl the listener.
     */
    public synchronized void setListener(ProgressListener fl) {
        transport.addListener(fl);
    }

    /**
     * Rename a file on the remote host.
     *
     * @param oldName The current name.
     * @param newName The new name.
     */
    public synchronized void renameFile(String oldName, String newName) throws TransferException {
        transport.renameFile(oldName, newName);
    }

    /**
     * Compares the checksum of a local file with the checksum of a remote
     * file.
     *
     * @param file       Local file.
     * @param remoteName Name of remote file.
     * @return True if the checksums are equal.
     */
    public synchronized boolean uploadFile(File file, String remoteName) throws TransferException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            return compareChecksum(is, remoteName);
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            StreamUtil.closeQuietly(is);
        }
    }

    /**
     * Compares the checksum of the given bytes with the checksum of a remote
     * file.
     *
     * @param data       Local data.
     * @param remoteName Name of remote file.
     * @return True if the checksums are equal.
     */
    public synchronized boolean uploadBytes(byte data[], String remoteName) throws TransferException {
        return compareChecksum(new ByteArrayInputStream(data), remoteName);
    }

    /**
     * Reconnects the client to the server.
     */
    public synchronized void reconnect() throws TransferException {
        transport.reconnect();
    }

    /**
     * Sets the passive link flag.
     *
     * @param device The new status.
     */
    public synchronized void setPassiveLink(boolean device) throws TransferException {
        transport.setPassiveLink(device);
    }

    /**
     * Passes a file option to the transport.
     *
     * @param fileName The file name.
     * @param value    The option value.
     */
    public synchronized void setFileOption(String fileName, boolean value) throws TransferException {
        transport.setFileOption(fileName, value);
    }

    /**
     * Deletes a file from the server.
     *
     * @param path The path name of the item on the server.
     */
    public synchronized void deleteFile(String path) throws TransferException {
        setFileOption(path, false);
    }

    /**
     * Removes a file entry.
     *
     * @param remoteName The remote name of the object to remove.
     */
    public synchronized void removeFileEntry(String remoteName) throws TransferException {
        transport.deleteFile(remoteName);
    }

    /**
     * Clears the transfers on this connection.
     */
    public synchronized void clearTransfers() {
        transport.clearTransfers();
    }

    /**
     * Writes the contents of a remote file to a stream.
     *
     * @param outStream  Stream to write to.
     * @param remoteName Name of remote file.
     */
    public synchronized void writeStream(OutputStream outStream, String remoteName) throws TransferException {
        transport.setTransferName(remoteName);
        try {
            transport.download(outStream, remoteName, 0L);
        } finally {
            transport.setTransferName(null);
        }
    }

    /**
     * Downloads a file from the server into the local directory.
     *
     * @param localName  Local name to write.
     * @param remoteName File to retrieve.
     * @return Returns a File pointing to the local file.
     */
    public synchronized File downloadFile(String localName, String remoteName) throws TransferException {
        File localFile = new File(getLocalDir(), localName);
        if (!isWithin(getLocalDir(), localFile)) {
            throw new TransferException("Path is outside of local directory: " + localName);
        }
        TransferException retryEx = null;
        createLocalDirPath(localFile);
        OutputStream out = openFileOutput(localFile);

        transport.setLocalPath(localFile.getAbsolutePath());

        String remoteDir = transport.getCurrentDirectory();
        try {
            writeStream(out, remoteName);
        } catch (TransferException e) {
            retryEx = e;
            throw e;
        } finally {
            transport.setLocalPath(null);
            // Make sure out is closed.
            closeQuietly(out);

            // If no exception occurred then tweak file timestamp if possible.
            if (retryEx == null) {
                if (isPassiveMode() && !transport.isInterrupted()) {
                    if (!transport.isAutoRetry()) {
                        transport.reconnect();
                        transport.restoreAfterFail();
                        transport.setCurrentDirectory(remoteDir);
                    }

                    boolean timeUpdated = localFile.setLastModified(getModifiedDate(remoteName).getTime());
                    if (timeUpdated) {
                        if (transport.isDebug()) {
                            transport.getLogStream().println(stringTable[3] + localFile.getAbsolutePath() + stringTable[2] + new Date(localFile.lastModified()) + "");
                        }
                    } else if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[3] + localFile.getAbsolutePath() + stringTable[1]);
                    }
                }
            }
            if (retryEx != null) {
                // Remove an empty local file left by the failed transfer.
                if (localFile.length() == 0) {
                    localFile.delete();
                }
                throw retryEx;
            }
        }
        return localFile;
    }

    /**
     * Downloads a file using the same name locally and remotely.
     *
     * @param fileName Remote file to download.
     * @return Returns a File pointing to the local file.
     */
    public synchronized File downloadTo(String fileName) throws TransferException {
        return downloadFile(fileName, fileName);
    }

    /**
     * Downloads a remote directory and all subdirectories and files to the
     * local directory. The original remote and local paths are restored
     * afterwards.
     *
     * @param remotePath Remote path to download.
     */
    public synchronized void downloadTree(String remotePath) throws TransferException {
        String originalRemoteDir = getRemoteDir();
        changeRemoteDir(remotePath);

        File originalLocalDir = getLocalDir();
        try {
            String dirName = baseName(remotePath);
            if (!dirName.equals(RemoteFile.ROOT_PATH)) {
                setLocalDir(createLocalDir(dirName));
            }

            Enumeration en = listCurrent();
            while (en.hasMoreElements()) {
                if (transport.isInterrupted()) {
                    break;
                }
                ListingEntry entry = (ListingEntry) en.nextElement();

                if (!entry.isDirectory()) {
                    downloadTo(entry.getFilename());
                } else if (!isRootEntry(entry)) {
                    downloadTree(entry.getFilename());
                }
            }
        } finally {
            changeRemoteDir(originalRemoteDir);
            setLocalDir(originalLocalDir);
            String localPath = originalLocalDir + File.separator + remotePath;
            try {
                if (!isInterrupted() && isPassiveMode()) {
                    try {
                        if (!isAutoRetry()) {
                            reconnect();
                            restoreAfterFail();
                        }

                        File localFile = new File(localPath);
                        localFile.setLastModified(getModifiedDate(remotePath).getTime());
                        if (transport.isDebug()) {
                            transport.getLogStream().println(stringTable[12] + localFile.getAbsolutePath() + stringTable[14]);
                        }
                    } catch (TransferException ex) {
                        if (transport.isDebug()) {
                            transport.getLogStream().println(stringTable[12] + localPath + stringTable[4]);
                        }
                    }
                }
            } catch (Exception e) {
                if (transport.isDebug()) {
                    transport.getLogStream().println(stringTable[13] + localPath + stringTable[4]);
                }
            }
        }
    }

    /**
     * Downloads a remote path with a number of retries.
     *
     * @param remotePath The remote path.
     * @param retries    Number of allowable retries.
     * @param doChecksum Flag determining whether checksum should occur.
     */
    public synchronized void uploadFileWithRetry(String remotePath, int retries, boolean doChecksum) throws TransferException {
        uploadFileWithRetry(remotePath, retries, 0, doChecksum);
    }

    /**
     * Downloads a remote path with a number of retries using several threads.
     *
     * @param remotePath  The remote path.
     * @param retries     Number of allowable retries.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param threadCount Number of threads.
     */
    public void uploadFileWithRetry(String remotePath, int retries, boolean doChecksum, int threadCount) throws TransferException {
        uploadFileWithRetry(remotePath, retries, 0, doChecksum, threadCount);
    }

    /**
     * Downloads a remote path with a number of retries using several threads.
     * Zero or one thread falls back to the single threaded variant.
     *
     * @param remotePath  The remote path.
     * @param retries     Number of allowable retries.
     * @param retryDelay  Delay between retries in seconds.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param threadCount Number of threads.
     */
    public synchronized void uploadFileWithRetry(String remotePath, int retries, int retryDelay, boolean doChecksum, int threadCount) throws TransferException {
        if (threadCount == 0) {
            uploadFileWithRetry(remotePath, retries, retryDelay, doChecksum);
            return;
        }

        if (threadCount == 1) {
            uploadFileWithRetry(remotePath, retries, retryDelay, doChecksum);
            return;
        }

        if (threadCount < 0) {
            throw new TransferException(stringTable[9] + threadCount + stringTable[8]);
        }
        String remoteDir = getRemoteDir();
        changeRemoteDir(remotePath);

        File localDir = getLocalDir();
        boolean retryOk = false;
        String dirName = baseName(remotePath);
        if (!dirName.equals(RemoteFile.ROOT_PATH)) {
            setLocalDir(createLocalDir(dirName));
        }

        //  Gather a list of all remote files before the transfer.
        Vector origFolderFiles = folderEntries(remotePath);
        downloadTree(collectNames(remotePath), new File(remotePath));

        String completeRemoteDir = getRemoteDir();
        File completeLocalDir = getLocalDir();

        for (int index = 0; index <= retries; index++) {
            if (transport.isInterrupted()) {
                return;
            }
            try {
                uploadFolderThreads(completeRemoteDir, completeLocalDir, doChecksum, origFolderFiles, threadCount);
                retryOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                cancelAllFolderThreads();
                if (index >= retries) {
                    throw new TransferException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex) {
                }
                clearTransfers();
                reconnect();
            }
            if (retryOk) {
                changeRemoteDir(remoteDir);
                setLocalDir(localDir);
                return;
            }
        }
    }

    /**
     * Distributes the entries round robin over a number of threads, starts
     * them and waits until all of them have finished.
     *
     * @param remoteDir     Remote directory of the transfer.
     * @param localDir      Local directory of the transfer.
     * @param getChecksum   Flag determining whether checksum should occur.
     * @param folderEntries All entry paths on the server.
     * @param threadCount   Number of threads.
     */
    private void uploadFolderThreads(
            String remoteDir,
            File localDir,
            boolean getChecksum,
            Vector folderEntries,
            int threadCount
    ) throws IOException, TransferException {
        folderThreads.clear();
        folderThreadsByPath.clear();
        int totalLength = folderEntries.size();

        Vector groups = new Vector();
        for (int index = 0; index < threadCount; index++) {
            groups.add(new Vector());
        }

        int threadNum = 0;
        for (int index = 0; index < totalLength; index++) {
            if (threadNum >= groups.size()) {
                threadNum = 0;
            }
            Vector group = (Vector) groups.get(threadNum);
            group.add(folderEntries.get(index));
            groups.setElementAt(group, threadNum++);
        }

        for (int index = 0; index < groups.size(); index++) {
            Vector group = (Vector) groups.get(index);
            if (group.size() != 0) {
                FolderUploadThread fileThread = new FolderUploadThread(this, this, group, getChecksum, remoteDir, this.localDir);
                folderThreads.add(fileThread);
                for (int pathIndex = 0; pathIndex < group.size(); pathIndex++) {
                    folderThreadsByPath.put(group.get(pathIndex).toString(), fileThread);
                }
            }
        }

        for (int index = 0; index < folderThreads.size(); index++) {
            ((FolderUploadThread) folderThreads.get(index)).start();
        }

        String errorMessage = null;
        boolean hasException = false;
        for (int index = 0; index < folderThreads.size(); index++) {
            FolderUploadThread fileThread = (FolderUploadThread) folderThreads.get(index);
            if (fileThread.hasFailed()) {
                hasException = true;
                errorMessage = fileThread.getErrorMessage();
            }
            if (isInterrupted()) {
                cancelAllFolderThreads();
                break;
            }
            if (fileThread.isRunning()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                // Check the same thread again.
                index--;
            }
        }

        if (hasException) {
            throw new TransferException(errorMessage);
        }
    }

    /**
     * Cancels the folder thread handling the given path.
     *
     * @param remotePath Path handled by the thread.
     */
    public void cancelFolderThread(String remotePath) {
        folderThreadsByPath.get(remotePath).cancel();
    }

    /**
     * Cancels all folder threads.
     */
    public void cancelAllFolderThreads() {
        for (int index = 0; index < folderThreads.size(); index++) {
            ((FolderUploadThread) folderThreads.get(index)).closeSession();
        }
    }

    /**
     * Downloads a remote path with a number of retries.
     *
     * @param path       The remote path.
     * @param maxRetries Number of allowable retries.
     * @param retryDelay Delay between retries in seconds.
     * @param verify     Flag determining whether checksum should occur.
     */
    public synchronized void uploadFileWithRetry(String path, int maxRetries, int retryDelay, boolean verify) throws TransferException {
        String origRemotePath = getRemoteDir();
        changeRemoteDir(path);

        File origLocalPath = getLocalDir();
        boolean retryOk = false;
        String dirName = baseName(path);
        if (!dirName.equals(RemoteFile.ROOT_PATH)) {
            setLocalDir(createLocalDir(dirName));
        }
        //  Gather a list of all remote files before the transfer.
        Vector origFolderFiles = folderEntries(path);
        downloadTree(collectNames(path), new File(path));

        String completeRemoteDir = getRemoteDir();
        File completeLocalDir = getLocalDir();

        for (int index = 0; index <= maxRetries; index++) {
            if (transport.isInterrupted()) {
                return;
            }
            try {
                uploadFileThreads(completeRemoteDir, completeLocalDir, verify, origFolderFiles);
                retryOk = true;
            } catch (Exception e) {
                if (index >= maxRetries) {
                    throw new TransferException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex) {
                }
                clearTransfers();
                reconnect();
            }
            if (retryOk) {
                changeRemoteDir(origRemotePath);
                setLocalDir(origLocalPath);
                return;
            }
        }

    }

    /**
     * Downloads the listed remote files one after another, optionally
     * verifying their checksums.
     *
     * @param remoteDir   Remote directory of the transfer.
     * @param localDir    Local directory to put files.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param fileEntries All entry paths on the server.
     */
    private void uploadFileThreads(
            String remoteDir,
            File localDir,
            boolean doChecksum,
            Vector fileEntries
    ) throws
            TransferException, IOException {
        File baseDir = new File(remoteDir);
        while (fileEntries.size() > 0) {
            if (transport.isInterrupted()) {
                return;
            }
            changeRemoteDir(remoteDir);
            setLocalDir(localDir);

            String entryPath = (String) fileEntries.elementAt(0);
            File sourceFile = new File(entryPath);
            String delim = PathUtil.relativeDir(baseDir, sourceFile);
            if (delim != null && !delim.equals("")) {
                changeRemoteDir(delim);
                setLocalDir(createLocalDir(delim));
            }
            downloadTo(sourceFile.getName());

            File localFile = new File(getLocalDir() + "" + sourceFile.getName());
            if (localFile.length() > 0L && doChecksum && exists(RemoteFile.stringTable[11])) {
                String remoteFolder = getRemoteDir();
                if (!remoteFolder.endsWith("")) {
                    if (!remoteFolder.endsWith("")) {
                        remoteFolder = remoteFolder + "";
                    }
                }
                if (!uploadFile(localFile, remoteFolder + sourceFile.getName())) {
                    throw new TransferException(RemoteFile.stringTable[10]);
                }
            }
            fileEntries.remove(0);
        }

    }

    /**
     * Sends a no-argument command to the server.
     */
    public void interrupt() {
        transport.interrupt();
    }

    /**
     * Checks whether the current operation has been interrupted.
     *
     * @return true if interrupted.
     */
    public boolean isInterrupted() {
        return transport.isInterrupted();
    }

    /**
     * Executes a command on the server.
     *
     * @param command The command.
     * @return The server response.
     */
    public synchronized String executeCommand(String command) throws TransferException {
        return transport.sendCommand(command);
    }

    /**
     * Sends a command and retrieves the response line.
     *
     * @param command The command.
     * @return The response line.
     */
    public synchronized String retrieveLine(String command) throws TransferException {
        return transport.sendCommandUnchecked(command);
    }

    /**
     * Reads the next reply of the server, e.g. the one that ends a transfer.
     */
    public synchronized void readReply() throws TransferException {
        transport.readResponse();
    }

    /**
     * Sets the protection of the data channel: 'P' (private) or 'C' (clear).
     *
     * @param level The protection level.
     */
    public synchronized void setDataProtection(char level) {
        transport.setProtectDataChannel(level == 'P');
    }

    /**
     * Sends a keep-alive command to the server.
     */
    public synchronized void sendNoop() throws TransferException {
        transport.noop();
    }

    /**
     * Creates a remote directory.
     *
     * @param dirName Name of the directory.
     */
    public synchronized void createRemoteDir(String dirName) throws TransferException {
        transport.makeDirectory(dirName);
    }

    /**
     * Creates all directories of a remote path, changing into each one and
     * restoring the original remote directory afterwards.
     *
     * @param path The remote path.
     */
    public synchronized void createRemoteDirs(String path) throws TransferException {
        String remoteDir = getRemoteDir();
        if (path.indexOf(remoteDir) == 0) {
            path = path.substring(remoteDir.length());
        }
        StringTokenizer tokens = new StringTokenizer(path, "");
        while (tokens.hasMoreElements()) {
            String dirName = (String) tokens.nextElement();
            try {
                changeRemoteDir(dirName);
            } catch (TransferException ex) {
                createRemoteDir(dirName);
                changeRemoteDir(dirName);
            }
        }
        changeRemoteDir(remoteDir);
    }

    /**
     * Creates a directory inside the local directory if it does not exist.
     *
     * @param dirName Name of the directory.
     * @return The local directory.
     */
    public synchronized File createLocalDir(String dirName) {
        File dir = new File(getLocalDir(), dirName);
        if (!isWithin(getLocalDir(), dir)) {
            throw new IllegalArgumentException("Path is outside of local directory: " + dirName);
        }
        createLocalDirPath(dir);
        if (!Flags.skip) {
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * Deletes the remote entries matching a pattern.
     *
     * @param pattern The pattern to match.
     */
    public synchronized void deleteMatching(String pattern) throws TransferException {
        NameFilter filter = filterFor(pattern);
        Enumeration en = listCurrent();
        while (en.hasMoreElements()) {
            if (transport.isInterrupted()) {
                return;
            }
            ListingEntry entry = (ListingEntry) en.nextElement();
            String name = entry.getFilename();
            if (filter.accept(name)) {
                if (entry.isDirectory()) {
                    deleteFile(name);
                } else {
                    removeFileEntry(name);
                }
            }
        }
    }

    /**
     * Downloads every named remote file.
     *
     * @param names Names of remote files.
     */
    public synchronized void downloadAll(Enumeration names) throws TransferException {
        while (names.hasMoreElements()) {
            if (transport.isInterrupted()) {
                return;
            }
            String name = names.nextElement().toString();
            if (name != null) {
                downloadTo(name);
            }
        }
    }

    /**
     * Downloads the remote files matching a pattern.
     *
     * @param pattern The pattern to match.
     */
    public synchronized void downloadMatching(String pattern) throws TransferException {
        NameFilter filter = filterFor(pattern);
        Enumeration en = listCurrent();
        while (en.hasMoreElements()) {
            if (transport.isInterrupted()) {
                return;
            }
            ListingEntry entry = (ListingEntry) en.nextElement();
            String name = entry.getFilename();
            if (!entry.isDirectory() && filter.accept(name)) {
                downloadTo(name);
            }
        }
    }

    /**
     * Uploads every named local file.
     *
     * @param names Names of local files.
     */
    public synchronized void uploadAll(Enumeration names) throws TransferException {
        while (names.hasMoreElements()) {
            if (transport.isInterrupted()) {
                return;
            }
            String name = (String) names.nextElement();
            if (name != null) {
                upload(name);
            }
        }
    }

    /**
     * Uploads the local files matching a pattern.
     *
     * @param pattern The pattern to match.
     */
    public synchronized void uploadMatching(String pattern) throws TransferException {
        NameFilter filter = filterFor(pattern);
        File[] files = getLocalDir().listFiles();
        for (int index = 0; index < files.length; index++) {
            if (transport.isInterrupted()) {
                return;
            }
            if (filter.accept(files[index].getName())) {
                upload(files[index]);
            }
        }
    }

    /**
     * Gets a status string from the transport.
     *
     * @return The status.
     */
    public synchronized String getStatus() throws TransferException {
        return transport.getResponse();
    }

    /**
     * Sends an abort to the transport.
     */
    public synchronized void sendAbort() throws TransferException {
        transport.sendAbort();
    }

    /**
     * Removes a listener.
     *
     * @param fl the listener.
     */
    public synchronized void removeListener(ProgressListener fl) {
        transport.removeListener(fl);
    }

    /**
     * Moves a remote file.
     *
     * @param oldName The current name.
     * @param newName The new name.
     */
    public synchronized void moveFile(String oldName, String newName) throws TransferException {
        transport.renameFile(oldName, newName);
    }

    /**
     * Restores the transport state after a failure.
     */
    public void restoreAfterFail() throws TransferException {
        transport.restoreAfterFail();
    }

    /**
     * Resumes a download at the given offset using the same name locally
     * and remotely.
     *
     * @param fileName File name.
     * @param offset   Offset to resume at.
     * @return The local file.
     */
    public synchronized File resumeDownload(String fileName, long offset) throws TransferException {
        return resumeDownload(fileName, fileName, offset);
    }

    /**
     * Resumes a download at the given offset. The remaining data is
     * downloaded into a temporary file and then written into the local file.
     *
     * @param localName  Local file name.
     * @param remoteName Remote file name.
     * @param offset     Offset to resume at.
     * @return The local file.
     */
    public synchronized File resumeDownload(String localName, String remoteName, long offset) throws TransferException {
        if (offset == 0L) {
            return downloadFile(localName, remoteName);
        }
        File localFile = new File(getLocalDir(), localName);
        if (!isWithin(getLocalDir(), localFile)) {
            throw new TransferException("Path is outside of local directory: " + localName);
        }
        File tempFile = new File(getLocalDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + stringTable[19]);
        FileOutputStream out = null;
        RandomAccessFile target = null;
        BufferedInputStream in = null;
        try {
            out = new FileOutputStream(tempFile);
            transport.setLocalPath(localFile.getAbsolutePath());
            transport.setTransferName(remoteName);
            transport.download(out, remoteName, offset);
            target = new RandomAccessFile(localFile, stringTable[18]);
            target.seek(offset);
            in = new BufferedInputStream(new FileInputStream(tempFile));
            byte[] buffer = new byte[30720];
            int read;
            while ((read = in.read(buffer)) != -1) {
                target.write(buffer, 0, read);
            }
            return localFile;
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            transport.setLocalPath(null);
            transport.setTransferName(null);
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(target);
            tempFile.delete();
        }
    }

    /**
     * Resumes an upload at the given offset.
     *
     * @param file   Local file.
     * @param offset Offset to resume at.
     */
    public synchronized void resumeUpload(File file, long offset) throws TransferException {
        resumeUpload(file, file.getName(), offset);
    }

    /**
     * Resumes an upload at the given offset.
     *
     * @param file       Local file.
     * @param remoteName Remote file name.
     * @param offset     Offset to resume at.
     */
    public synchronized void resumeUpload(File file, String remoteName, long offset) throws TransferException {
        InputStream in = openFileInput(file);
        transport.setLocalPath(file.getAbsolutePath());
        transport.setTransferName(remoteName);
        boolean failed = false;
        try {
            try {
                transport.upload(in, remoteName, false, offset, file.length(), false);
            } catch (TransferException ex) {
                failed = true;
                throw ex;
            }
        } finally {
            transport.setLocalPath(null);
            transport.setTransferName(null);
            closeQuietly(in);
            try {
                if (!failed && isVerbose() && !transport.isInterrupted()) {
                    if (!transport.isAutoRetry()) {
                        transport.reconnect();
                        transport.restoreAfterFail();
                    }
                    Date date = new Date(file.lastModified());
                    setModifiedDate(remoteName, date);
                    if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[15] + remoteName + stringTable[2] + date.toString() + "");
                    }
                }
            } catch (TransferException ex) {
                if (transport.isDebug()) {
                    transport.getLogStream().println(stringTable[15] + remoteName + stringTable[16]);
                }
            }
        }
    }

    /**
     * Resumes an upload at the given offset using the same name locally
     * and remotely.
     *
     * @param fileName File name.
     * @param offset   Offset to resume at.
     */
    public synchronized void resumeUpload(String fileName, long offset) throws TransferException {
        resumeUpload(fileName, fileName, offset);
    }

    /**
     * Resumes an upload at the given offset.
     *
     * @param localName  Local file name.
     * @param remoteName Remote file name.
     * @param offset     Offset to resume at.
     */
    public synchronized void resumeUpload(String localName, String remoteName, long offset) throws TransferException {
        resumeUpload(new File(getLocalDir(), localName), remoteName, offset);
    }

    /**
     * Uploads a local file or directory.
     *
     * @param file       Local file.
     * @param remoteName Remote file name.
     * @param append     True to append.
     */
    public synchronized void upload(File file, String remoteName, boolean append) throws TransferException {
        boolean failed = false;
        if (!file.isFile()) {
            uploadDir(file);
            return;
        }
        InputStream in = openFileInput(file);
        transport.setLocalPath(file.getAbsolutePath());
        transport.setTransferName(remoteName);
        String remoteDir = transport.getCurrentDirectory();
        try {
            try {
                transport.upload(in, remoteName, append, 0L, file.length(), false);
            } catch (TransferException ex) {
                failed = true;
                throw ex;
            }
        } finally {
            transport.setLocalPath(null);
            transport.setTransferName(null);
            closeQuietly(in);
            try {
                if (!failed && transport.isVerbose() && !transport.isInterrupted()) {
                    if (!transport.isAutoRetry()) {
                        transport.reconnect();
                        transport.restoreAfterFail();
                        transport.setCurrentDirectory(remoteDir);
                    }
                    Date date = new Date(file.lastModified());
                    transport.setFileTimestamp(remoteName, date);
                    if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[15] + remoteName + stringTable[2] + date.toString() + "");
                    }
                }
            } catch (TransferException ex) {
                try {
                    Date date = new Date(file.lastModified());
                    transport.setFileTimestamp(remoteName, date);
                    if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[15] + remoteName + stringTable[2] + date.toString() + "");
                    }
                } catch (TransferException ex2) {
                    if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[15] + remoteName + stringTable[16]);
                    }
                }
            }
        }
    }

    /**
     * Uploads the contents of a stream.
     *
     * @param in         Stream to send.
     * @param remoteName Remote file name.
     * @param append     True to append.
     */
    public synchronized void upload(InputStream in, String remoteName, boolean append) throws TransferException {
        transport.setLocalPath(null);
        transport.setTransferName(remoteName);
        int available;
        try {
            available = in.available();
        } catch (IOException ex) {
            available = -1;
        }
        try {
            transport.upload(in, remoteName, append, 0L, available, false);
        } finally {
            transport.setLocalPath(null);
            transport.setTransferName(null);
        }
    }

    /**
     * Uploads the contents of a stream.
     *
     * @param in         Stream to send.
     * @param remoteName Remote file name.
     */
    public synchronized void upload(InputStream in, String remoteName) throws TransferException {
        upload(in, remoteName, false);
    }

    /**
     * Uploads a local file under its own name.
     *
     * @param file   Local file.
     * @param append True to append.
     */
    public synchronized void upload(File file, boolean append) throws TransferException {
        upload(file, file.getName(), append);
    }

    /**
     * Uploads a local file.
     *
     * @param file       Local file.
     * @param remoteName Remote file name.
     */
    public synchronized void upload(File file, String remoteName) throws TransferException {
        upload(file, remoteName, false);
    }

    /**
     * Uploads a local file under its own name.
     *
     * @param file Local file.
     */
    public synchronized void upload(File file) throws TransferException {
        upload(file, false);
    }

    /**
     * Uploads a local file under a temporary name built from the suffix and
     * renames it to its own name afterwards. Without a suffix the file is
     * uploaded directly.
     *
     * @param suffix Suffix of the temporary name.
     * @param file   Local file.
     */
    public synchronized void uploadWithSuffix(String suffix, File file) throws TransferException {
        if (!TextUtil.hasText(suffix)) {
            upload(file, false);
            return;
        }
        String tempName;
        if (suffix.startsWith("")) {
            tempName = file.getName() + suffix;
        } else {
            tempName = file.getName() + "" + suffix;
        }
        String remoteDir = getRemoteDir();
        upload(file, tempName);
        if (!isAutoRetry()) {
            reconnect();
            restoreAfterFail();
            changeRemoteDir(remoteDir);
        }
        if (!transport.isInterrupted()) {
            String name = file.getName();
            try {
                removeFileEntry(name);
            } catch (TransferException ex) {
            }
            moveFile(tempName, name);
        }
    }

    /**
     * Uploads a file from the local directory.
     *
     * @param localName  Local file name.
     * @param remoteName Remote file name.
     * @param append     True to append.
     */
    public synchronized void upload(String localName, String remoteName, boolean append) throws TransferException {
        upload(new File(getLocalDir(), localName), remoteName, append);
    }

    /**
     * Uploads a file from the local directory.
     *
     * @param localName  Local file name.
     * @param remoteName Remote file name.
     */
    public synchronized void upload(String localName, String remoteName) throws TransferException {
        upload(localName, remoteName, false);
    }

    /**
     * Uploads a file from the local directory under its own name.
     *
     * @param fileName File name.
     * @param append   True to append.
     */
    public synchronized void upload(String fileName, boolean append) throws TransferException {
        upload(fileName, fileName, append);
    }

    /**
     * Uploads a file from the local directory under its own name.
     *
     * @param fileName File name.
     */
    public synchronized void upload(String fileName) throws TransferException {
        upload(fileName, false);
    }

    /**
     * Uploads bytes to the remote server.
     *
     * @param data       Data to send.
     * @param remoteName Remote file name.
     * @param append     True to append.
     */
    public synchronized void upload(byte[] data, String remoteName, boolean append) throws TransferException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        transport.setTransferName(remoteName);
        try {
            transport.upload(in, remoteName, append, 0L, data.length, false);
        } finally {
            transport.setTransferName(null);
            closeQuietly(in);
        }
    }

    /**
     * Uploads bytes to the remote server.
     *
     * @param data       Data to send.
     * @param remoteName Remote file name.
     */
    public synchronized void upload(byte[] data, String remoteName) throws TransferException {
        upload(data, remoteName, false);
    }

    /**
     * Uploads a local directory tree.
     *
     * @param dir Local directory.
     */
    public synchronized void uploadDir(File dir) throws TransferException {
        uploadDir(dir, null);
    }

    /**
     * Uploads a local directory tree; files are uploaded through
     * uploadWithSuffix. The original remote and local paths are restored
     * afterwards.
     *
     * @param dir    Local directory.
     * @param suffix Suffix of the temporary names.
     */
    public synchronized void uploadDir(File dir, String suffix) throws TransferException {
        TransferException error = null;
        String remoteDir = getRemoteDir();
        if (!dir.exists()) {
            throw new TransferException(stringTable[6] + dir.getAbsolutePath() + stringTable[5]);
        }
        try {
            createRemoteDir(dir.getName());
        } catch (TransferException ex) {
        }
        changeRemoteDir(dir.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(dir);
        try {
            Enumeration en = listLocal();
            while (en.hasMoreElements()) {
                if (transport.isInterrupted()) {
                    break;
                }
                File file = (File) en.nextElement();
                if (file.isFile()) {
                    uploadWithSuffix(suffix, file);
                } else if (!isRootFile(file)) {
                    uploadDir(file, suffix);
                }
            }
        } catch (TransferException ex) {
            error = ex;
        } finally {
            changeRemoteDir(remoteDir);
            setLocalDir(originalLocalDir);
            try {
                if (isVerbose() && !isInterrupted()) {
                    if (!isAutoRetry()) {
                        reconnect();
                        restoreAfterFail();
                    }
                    Date date = new Date(dir.lastModified());
                    setModifiedDate(dir.getName(), date);
                    if (transport.isDebug()) {
                        transport.getLogStream().println(stringTable[7] + dir.getName() + stringTable[2] + date.toString() + "");
                    }
                }
            } catch (Exception ex) {
                if (transport.isDebug()) {
                    transport.getLogStream().println(stringTable[7] + dir.getName() + stringTable[4]);
                }
            }
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * Uploads a local directory tree with a number of retries.
     *
     * @param dir        Local directory.
     * @param retries    Number of allowable retries.
     * @param doChecksum Flag determining whether checksum should occur.
     */
    public synchronized void uploadDirWithRetry(File dir, int retries, boolean doChecksum) throws TransferException {
        uploadDirWithRetry(dir, retries, 0, doChecksum, null);
    }

    /**
     * Uploads a local directory tree with a number of retries.
     *
     * @param dir        Local directory.
     * @param retries    Number of allowable retries.
     * @param retryDelay Delay between retries in seconds.
     * @param doChecksum Flag determining whether checksum should occur.
     * @param suffix     Suffix of the temporary names.
     */
    public synchronized void uploadDirWithRetry(File dir, int retries, int retryDelay, boolean doChecksum, String suffix) throws TransferException {
        String remoteDir = getRemoteDir();
        if (!dir.exists()) {
            throw new TransferException(RemoteFile.stringTable[6] + dir.getAbsolutePath() + RemoteFile.stringTable[5]);
        }
        boolean retryOk = false;
        try {
            createRemoteDir(dir.getName());
        } catch (TransferException ex) {
        }
        changeRemoteDir(dir.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(dir);
        Vector files = PathUtil.listFiles(dir);
        String completeRemoteDir = getRemoteDir();
        createRemoteTree(PathUtil.listDirectories(dir), dir);
        for (int index = 0; index <= retries; index++) {
            if (transport.isInterrupted()) {
                return;
            }
            try {
                uploadFileList(completeRemoteDir, doChecksum, suffix, files, dir);
                retryOk = true;
            } catch (Exception e) {
                if (index >= retries) {
                    throw new TransferException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex) {
                }
                clearTransfers();
                reconnect();
            }
            if (retryOk) {
                changeRemoteDir(remoteDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * Uploads a local directory tree with a number of retries using several
     * threads.
     *
     * @param dir         Local directory.
     * @param retries     Number of allowable retries.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param suffix      Suffix of the temporary names.
     * @param threadCount Number of threads.
     */
    public synchronized void uploadDirWithRetry(File dir, int retries, boolean doChecksum, String suffix, int threadCount) throws TransferException {
        uploadDirWithRetry(dir, retries, 0, doChecksum, suffix, threadCount);
    }

    /**
     * Uploads a local directory tree with a number of retries using several
     * threads. Zero or one thread falls back to the single threaded variant.
     *
     * @param dir         Local directory.
     * @param retries     Number of allowable retries.
     * @param retryDelay  Delay between retries in seconds.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param suffix      Suffix of the temporary names.
     * @param threadCount Number of threads.
     */
    public synchronized void uploadDirWithRetry(File dir, int retries, int retryDelay, boolean doChecksum, String suffix, int threadCount) throws TransferException {
        if (threadCount == 0) {
            uploadDirWithRetry(dir, retries, retryDelay, doChecksum, suffix);
            return;
        }
        if (threadCount == 1) {
            uploadDirWithRetry(dir, retries, retryDelay, doChecksum, suffix);
            return;
        }
        if (threadCount < 0) {
            throw new TransferException(RemoteFile.stringTable[9] + threadCount + RemoteFile.stringTable[8]);
        }
        String remoteDir = getRemoteDir();
        if (!dir.exists()) {
            throw new TransferException(RemoteFile.stringTable[6] + dir.getAbsolutePath() + RemoteFile.stringTable[5]);
        }
        boolean retryOk = false;
        try {
            createRemoteDir(dir.getName());
        } catch (TransferException ex) {
        }
        changeRemoteDir(dir.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(dir);
        Vector files = PathUtil.listFiles(dir);
        String completeRemoteDir = getRemoteDir();
        createRemoteTree(PathUtil.listDirectories(dir), dir);
        for (int index = 0; index <= retries; index++) {
            if (transport.isInterrupted()) {
                return;
            }
            try {
                startFileThreads(completeRemoteDir, doChecksum, suffix, files, dir, threadCount);
                retryOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                cancelAllFileThreads();
                if (index >= retries) {
                    throw new TransferException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex) {
                }
                clearTransfers();
                reconnect();
            }
            if (retryOk) {
                changeRemoteDir(remoteDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * Distributes the local files round robin over a number of upload
     * threads, starts them and waits until all of them have finished.
     *
     * @param remoteDir   Remote directory of the transfer.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param suffix      Suffix of the temporary names.
     * @param fileEntries Local file paths.
     * @param baseDir     Local base directory.
     * @param threadCount Number of threads.
     */
    private void startFileThreads(String remoteDir, boolean doChecksum, String suffix, Vector fileEntries, File baseDir, int threadCount) throws TransferException, IOException {
        fileThreads.clear();
        fileThreadsByPath.clear();
        int totalLength = fileEntries.size();

        Vector groups = new Vector();
        for (int index = 0; index < threadCount; index++) {
            groups.add(new Vector());
        }

        int threadNum = 0;
        for (int index = 0; index < totalLength; index++) {
            if (threadNum >= groups.size()) {
                threadNum = 0;
            }
            Vector group = (Vector) groups.get(threadNum);
            group.add(fileEntries.get(index));
            groups.setElementAt(group, threadNum++);
        }

        for (int index = 0; index < groups.size(); index++) {
            Vector group = (Vector) groups.get(index);
            if (group.size() != 0) {
                FileUploadThread fileThread = new FileUploadThread(this, this, suffix, group, remoteDir, baseDir, doChecksum);
                fileThreads.add(fileThread);
                for (int pathIndex = 0; pathIndex < group.size(); pathIndex++) {
                    fileThreadsByPath.put(group.get(pathIndex).toString(), fileThread);
                }
            }
        }

        for (int index = 0; index < fileThreads.size(); index++) {
            ((FileUploadThread) fileThreads.get(index)).start();
        }

        String errorMessage = null;
        boolean hasException = false;
        for (int index = 0; index < fileThreads.size(); index++) {
            FileUploadThread fileThread = (FileUploadThread) fileThreads.get(index);
            if (fileThread.hasFailed()) {
                hasException = true;
                errorMessage = fileThread.getErrorMessage();
            }
            if (isInterrupted()) {
                cancelAllFileThreads();
                break;
            }
            if (fileThread.isRunning()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
                // Check the same thread again.
                index--;
            }
        }

        if (hasException) {
            throw new TransferException(errorMessage);
        }
    }

    /**
     * Cancels the file thread handling the given path.
     *
     * @param path Path handled by the thread.
     */
    public void cancelFileThread(String path) {
        fileThreadsByPath.get(path).cancel();
    }

    /**
     * Cancels all file threads.
     */
    public void cancelAllFileThreads() {
        for (int index = 0; index < fileThreads.size(); index++) {
            ((FileUploadThread) fileThreads.get(index)).closeSession();
        }
    }

    /**
     * Uploads the listed local files one after another, optionally verifying
     * their checksums.
     *
     * @param remoteDir   Remote directory of the transfer.
     * @param doChecksum  Flag determining whether checksum should occur.
     * @param suffix      Suffix of the temporary names.
     * @param fileEntries Local file paths.
     * @param baseDir     Local base directory.
     */
    private void uploadFileList(String remoteDir, boolean doChecksum, String suffix, Vector fileEntries, File baseDir) throws TransferException, IOException {
        while (fileEntries.size() > 0) {
            if (transport.isInterrupted()) {
                return;
            }
            changeRemoteDir(remoteDir);
            String entryPath = (String) fileEntries.elementAt(0);
            File localFile = new File(entryPath);
            String relativeDir = PathUtil.relativeDir(baseDir, localFile);
            if (relativeDir != null && !relativeDir.equals("")) {
                createRemotePath(relativeDir);
            }
            if (localFile.isFile()) {
                uploadWithSuffix(suffix, localFile);
                if (localFile.length() > 0 && doChecksum && exists(RemoteFile.stringTable[11])) {
                    String remoteFolder = getRemoteDir();
                    if (!remoteFolder.endsWith("")) {
                        if (!remoteFolder.endsWith("")) {
                            remoteFolder = remoteFolder + "";
                        }
                    }
                    if (!uploadFile(localFile, remoteFolder + localFile.getName())) {
                        throw new TransferException(RemoteFile.stringTable[10]);
                    }
                }
            }
            fileEntries.remove(entryPath);
        }
    }

    /**
     * Reads the contents of a local file as a String.
     *
     * @param filename The filename to read.
     * @return The string read as a result.
     */
    public synchronized String readFileText(String filename) throws TransferException {
        return readText(filename, true);
    }

    /**
     * Reads the contents of a local file as a String.
     *
     * @param fileName    Name of the local file to read.
     * @param includeName True to pass the file name on to the transport.
     * @return String The string which was read.
     */
    public synchronized String readText(String fileName, boolean includeName) throws TransferException {
        File f = new File(fileName);
        return readFileText(f, includeName);
    }

    /**
     * Reads the contents of a local file as a String.
     *
     * @param file The local file to read.
     * @return The data read.
     */
    public synchronized String readFileText(File file) throws TransferException {
        return readFileText(file, true);
    }

    /**
     * Reads the contents of a local file as a String.
     *
     * @param file        The local file to read.
     * @param includeName True to pass the file name on to the transport.
     * @return The data read.
     */
    public synchronized String readFileText(File file, boolean includeName) throws TransferException {
        InputStream istr = openFileInput(file);
        if (includeName) {
            return readStream(istr, file.getName());
        }
        return readStream(istr, null);
    }

    /**
     * Reads the contents of a stream through the transport.
     *
     * @param inStream Stream to read from.
     * @param fileName Name passed to the transport.
     * @return String The string which was read.
     */
    public synchronized String readStream(InputStream inStream, String fileName) throws TransferException {
        transport.setTransferName(fileName);

        try {
            return transport.readText(inStream, fileName);
        } finally {
            closeQuietly(inStream);
            transport.setTransferName(null);
        }
    }

    /**
     * Returns true if the entry represents the default entity of a directory.
     *
     * @param entry The listing entry.
     * @return True if the entry is a root entry.
     */
    private static boolean isRootEntry(ListingEntry entry) {
        String pathName = entry.getFilename();
        return pathName.equals("") || pathName.equals(RemoteFile.ROOT_PATH);
    }

    /**
     * Returns true if the file represents the default entity of a directory.
     *
     * @param file The java file object to evaluate.
     * @return True if the file is a root entry.
     */
    private static boolean isRootFile(File file) {
        String pathName = file.getName();
        return pathName.equals("") || pathName.equals(RemoteFile.ROOT_PATH);
    }

    /**
     * Returns the base name of a path.
     *
     * @param path The path to extract base name from.
     * @return The base name of path.
     */
    private static String baseName(String path) {
        String fileName = path.trim();
        if (fileName.equals("") || fileName.equals("")) {
            return fileName;
        }
        if (fileName.endsWith("") || fileName.endsWith("")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        if (fileName.indexOf("") != -1) {
            return fileName.substring(fileName.lastIndexOf("") + 1);
        }
        if (fileName.indexOf("") != -1) {
            return fileName.substring(fileName.lastIndexOf("") + 1);
        }
        return fileName;
    }


    /**
     * Opens a FileInputStream to given file.
     *
     * @param localFile Local file to read from.
     * @return FileInputStream associated with above file.
     */
    private static InputStream openFileInput(File localFile) throws TransferException {
        try {
            return new FileInputStream(localFile);
        } catch (FileNotFoundException ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Checks whether a file resolves to a location inside a directory.
     *
     * @param dir  The directory.
     * @param file The file to evaluate.
     * @return True if the file is the directory itself or lies below it.
     */
    private static boolean isWithin(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (path.equals(base)) {
                return true;
            }
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Checks whether a remote directory contains nothing but root entries.
     *
     * @param dirEntry Remote directory to evaluate.
     * @return true if the directory is empty.
     */
    private boolean isRetryOk(ListingEntry dirEntry) throws TransferException {
        boolean isEmpty = true;
        String lastPath = getRemoteDir();
        changeRemoteDir(dirEntry.getFilename());

        Enumeration e = listCurrent();
        while (e.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) e.nextElement();
            if (isRootEntry(entry)) {
                continue;
            }
            isEmpty = false;
            break;
        }

        changeRemoteDir(lastPath);
        return isEmpty;
    }

    /**
     * Opens a FileOutputStream to given file.
     *
     * @param localFile Local file to write.
     * @return OutputStream associated with above file.
     */
    private static OutputStream openFileOutput(File localFile) throws TransferException {
        try {
            return new FileOutputStream(localFile);
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Collects the paths of all empty remote directories below the current
     * remote directory.
     *
     * @param path Path prefix for the collected names.
     * @return Vector of names.
     */
    private Vector collectNames(String path) throws TransferException {
        Vector files = new Vector();
        Enumeration e = listCurrent();
        if (!path.endsWith("")) {
            if (!path.endsWith("")) {
                path = path + "";
            }
        }

        while (e.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) e.nextElement();
            if (entry.isDirectory() && !isRootEntry(entry)) {
                if (isRetryOk(entry)) {
                    files.add(path + entry.getFilename());
                } else {
                    String currentDirName = getRemoteDir();
                    changeRemoteDir(entry.getFilename());
                    files.addAll(collectNames(path + entry.getFilename()));
                    changeRemoteDir(currentDirName);
                }
            }
        }
        return files;
    }

    /**
     * Gets the number of files below a remote path.
     *
     * @param remotePath The folder to count entries in.
     * @return the number of entries.
     */
    public synchronized int countEntries(String remotePath) {
        int numResult = 0;

        try {
            String remoteDir = getRemoteDir();
            changeRemoteDir(remotePath);
            numResult = folderEntries("").size();
            changeRemoteDir(remoteDir);
            return numResult;
        } catch (TransferException ex) {
            return numResult;
        }
    }

    /**
     * Gives the total size of all the files below a remote path.
     *
     * @param remotePath Remote directory to get size.
     * @return the size summed up so far if an error occurs.
     */
    public synchronized long totalSize(String remotePath) {
        long totalSize = 0;
        try {
            String remoteDir = getRemoteDir();
            changeRemoteDir(remotePath);
            Vector allFiles = folderEntries("");
            for (int index = 0; index < allFiles.size(); index++) {
                totalSize += getFileSize(allFiles.elementAt(index).toString());
            }
            changeRemoteDir(remoteDir);
            return totalSize;
        } catch (TransferException ex) {
            return totalSize;
        }
    }

    /**
     * Gets the paths of all files below the current remote directory.
     *
     * @param path Passed on to recursive calls.
     * @return Vector of file paths.
     */
    public synchronized Vector folderEntries(String path) throws TransferException {
        Enumeration en = listCurrent();
        Vector filesList = new Vector();
        String currentDirName = getRemoteDir();
        if (!currentDirName.endsWith("")) {
            if (!currentDirName.endsWith("")) {
                currentDirName = currentDirName + "";
            }
        }
        while (en.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) en.nextElement();
            if (entry.isDirectory()) {
                if (!isRootEntry(entry)) {
                    String lastDir = getRemoteDir();
                    changeRemoteDir(entry.getFilename());
                    filesList.addAll(folderEntries(currentDirName));
                    changeRemoteDir(lastDir);
                }
            } else {
                filesList.add(currentDirName + entry.getFilename());
            }
        }
        return filesList;
    }

    /**
     * Same as folderEntries, but returns the listing entries.
     *
     * @param path Passed on to recursive calls.
     * @return Vector of listing entries.
     */
    public synchronized Vector<ListingEntry> listingEntries(String path) throws TransferException {
        Enumeration en = listCurrent();
        Vector filesList = new Vector();
        String currentDirName = getRemoteDir();
        if (!currentDirName.endsWith("")) {
            if (!currentDirName.endsWith("")) {
                currentDirName = currentDirName + "";
            }
        }
        while (en.hasMoreElements()) {
            ListingEntry entry = (ListingEntry) en.nextElement();
            if (entry.isDirectory()) {
                if (!isRootEntry(entry)) {
                    String lastDir = getRemoteDir();
                    changeRemoteDir(entry.getFilename());
                    filesList.addAll(listingEntries(currentDirName));
                    changeRemoteDir(lastDir);
                }
            } else {
                filesList.add(entry);
            }
        }
        return filesList;
    }

    private static void closeQuietly(InputStream istr) {
        if (istr == null) {
            return;
        }
        try {
            istr.close();
        } catch (IOException ex) {
            // close state doesnt matter.
        }
    }

    private static void closeQuietly(OutputStream ostr) {
        if (ostr == null) {
            return;
        }
        try {
            ostr.close();
        } catch (IOException ex) {
            // close state doesnt matter.
        }
    }

    private static void closeQuietly(RandomAccessFile ostr) {
        if (ostr == null) {
            return;
        }
        try {
            ostr.close();
        } catch (Exception ex) {
            // close state doesnt matter.
        }
    }

    /**
     * Creates the remote directories matching the given local directories.
     *
     * @param entityPaths Local directory paths.
     * @param localDir    Root directory of local location.
     */
    private void createRemoteTree(Vector entityPaths, File localDir) throws TransferException {
        try {
            Enumeration en = entityPaths.elements();
            String currentDirName = getRemoteDir();
            if (!currentDirName.endsWith("")) {
                if (!currentDirName.endsWith("")) {
                    currentDirName = currentDirName + "";
                }
            }

            while (en.hasMoreElements()) {
                String elementPath = (String) en.nextElement();
                createRemotePath(PathUtil.relativePath(localDir, new File(elementPath), false));
                changeRemoteDir(currentDirName);
            }
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage());
        }

    }

    /**
     * Creates the local directories matching the given remote paths.
     *
     * @param entityPaths List of complete path names.
     * @param localDir    Root path used to build the relative paths.
     */
    private void downloadTree(Vector entityPaths, File localDir) throws TransferException {
        Enumeration en = entityPaths.elements();
        while (en.hasMoreElements()) {
            String elementPath = (String) en.nextElement();
            File entityFile = new File(elementPath);
            String relativePath;
            try {
                relativePath = PathUtil.relativePath(localDir, entityFile, false);
            } catch (IOException ex) {
                throw new TransferException(ex.getMessage());
            }
            if (relativePath != null && !relativePath.equals("")) {
                createLocalDir(relativePath);
            }
        }
    }

    /**
     * Creates a remote path, changing into each of its directories.
     *
     * @param remoteName Path to make on the remote side.
     */
    private void createRemotePath(String remoteName) throws TransferException {
        File local = new File(remoteName);

        // If we have a parent directory, make sure it exists on the server.
        if (local.getParent() != null) {
            createRemotePath(local.getParent());
        }

        String fileName = local.getName();
        try {
            if (fileName != null && !fileName.equals("")) {
                createRemoteDir(fileName);
            }
        } catch (TransferException ex) {
        }
        changeRemoteDir(fileName);
    }

    /**
     * Computes the checksum of a stream.
     *
     * @param inStream Stream to read.
     * @return Checksum as a hexadecimal string.
     */
    private String checksumOf(InputStream inStream) throws TransferException {
        try {
            Checksum checkSum = new Checksum();
            long localSum = checkSum.compute(inStream, inStream.available());
            return Long.toHexString(localSum);
        } catch (Exception ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Computes the checksum of a local file.
     *
     * @param localFile File to compute the checksum of.
     * @return Checksum as a hexadecimal string.
     */
    public String checksumFile(File localFile) throws TransferException {
        FileInputStream istr = null;
        try {
            istr = new FileInputStream(localFile);
            return checksumOf(istr);
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        } finally {
            StreamUtil.closeQuietly(istr);
        }
    }

    /**
     * Retrieves the checksum of a remote file from the server.
     *
     * @param remoteName Remote file name.
     * @return Checksum reported by the server.
     */
    public String getRemoteChecksum(String remoteName) throws TransferException {
        if (exists(stringTable[11])) {
            String command = stringTable[21] + remoteName;
            String data;
            try {
                data = retrieveLine(command);
            } catch (TransferException ex) {
                int whiteSpaceIndex = command.indexOf(" ");
                String argument = command.substring(whiteSpaceIndex + 1, command.length());
                if (argument.indexOf(" ") == -1) {
                    throw ex;
                }
                // Retries with a modified argument when it contains spaces.
                data = retrieveLine(command.substring(0, whiteSpaceIndex + 1) + "" +
                        command.substring(whiteSpaceIndex + 1, command.length()) + "");
            }

            StringTokenizer tokens = new StringTokenizer(data);
            // skip the first token
            tokens.nextToken();
            // the checksum
            return tokens.nextToken();
        }
        throw new TransferException(stringTable[20]);
    }

    /**
     * Compares checksum of local stream with the checksum of a remote file.
     *
     * @param inStream   The source data.
     * @param remoteName Remote file name.
     * @return True if checksum are equal.
     */
    private boolean compareChecksum(InputStream inStream, String remoteName) throws TransferException {
        try {
            String checksum1 = checksumOf(inStream);
            String checksum2 = getRemoteChecksum(remoteName);
            return checksum1.equalsIgnoreCase(checksum2);
        } catch (Exception ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Creates the missing parent directories of a local file.
     *
     * @param localFile Local file.
     */
    private void createLocalDirPath(File localFile) {
        String rootPath = localFile.getParent();
        File rootDir = new File(rootPath);

        boolean exists = rootDir.exists();
        if (!Flags.skip) {
            if (!exists) {
                //  Create the parent directories first.
                createLocalDirPath(rootDir);
                rootDir.mkdir();
            }
        }
    }

    /**
     * Sets the local directory to the current working directory.
     */
    private void initLocalDir() {
        synchronized (this) {
            File pathGuess = new File("");
            String localPath = "";
            try {
                localPath = pathGuess.getCanonicalPath();

                localPath = localPath.replace('\\', '/');
            } catch (IOException e) {
            }
            localDir = new File(localPath);

        }
    }

    private NameFilter filterFor(String filterString) throws TransferException {
        try {
            if (TextUtil.hasText(filterString)) {
                return filterFactory.create(filterString);
            }
            return new AcceptAllFilter();
        } catch (Exception e) {
            throw new TransferException(e.getMessage(), e);
        }
    }

    static FtpTransport getTransport(RemoteFile remoteFile) {
        return remoteFile.transport;
    }

    static void createRemotePath(RemoteFile remoteFile, String remoteName) throws TransferException {
        remoteFile.createRemotePath(remoteName);
    }
}
