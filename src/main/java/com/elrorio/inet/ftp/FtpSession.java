package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Abstract class implementing common functionality of a file transfer
 * session.
 */
public abstract class FtpSession {
    protected static final boolean DEFAULT_ENABLED = false;
    protected static final int DEFAULT_TIMEOUT = 30 * 1000;
    protected static final int DEFAULT_PORT = 21;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final int NO_LIMIT = -1;
    private static final int DEFAULT_PROXY_PORT = 1080;
    protected static final int SFTP_PORT = 22;
// {obf.start}
    private static final String DEFAULT_SYSTEM_TYPE = "".intern();
// {obf.end}
    private TimeZone timeZone;
    protected String banner;
    private boolean strictMode;
    protected String gatewayHost;
    protected String gatewayUser;
    protected String proxyHost;
    protected int proxyPort;
    protected String systemType;

    private boolean active;
    protected boolean secureMode;

    protected volatile boolean cancelRequested;
    protected int timeout;
    protected int bufferSize;
    protected int transferLimit;
    protected boolean resumeEnabled;

    protected String host;
    protected String username;

    protected String systemMessage;
    protected String encoding;

    protected String lastReply;
    protected int statusCode;

    protected String remoteDirectory;
    protected String serverInfo;

    protected boolean binaryMode;

    protected String password;
    protected String account;

    protected boolean logEnabled;
    protected PrintStream logStream;

    /**
     * Creates a session with default settings.
     */
    public FtpSession() {
        listeners = new Vector();
        handler = null;
        timeout = DEFAULT_TIMEOUT;
        resumeEnabled = DEFAULT_ENABLED;
        transferLimit = NO_LIMIT;
        bufferSize = DEFAULT_BUFFER_SIZE;
        host = null;
        username = null;
        statusCode = 0;
        lastReply = null;
        remoteDirectory = null;
        serverInfo = null;
        banner = null;
        cancelRequested = false;
        password = null;
        account = null;
        logEnabled = DEFAULT_ENABLED;
        logStream = System.out;
        binaryMode = false;
        systemMessage = null;
        encoding = null;
        secureMode = false;
        gatewayHost = null;
        gatewayUser = null;
        proxyHost = null;
        proxyPort = DEFAULT_PROXY_PORT;
        systemType = DEFAULT_SYSTEM_TYPE;
        active = false;
        strictMode = false;
        timeZone = TimeZone.getTimeZone(TEXTS[4]);
    }

    public synchronized void setHandler(RemoteFile handler) {
        if (handler == null)
            throw new NullPointerException();
        this.handler = handler;
    }

    public synchronized void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return the time zone of this session.
     */
    public synchronized TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized void setStrictMode(boolean value) {
        strictMode = value;
    }

    public synchronized boolean isStrictMode() {
        return strictMode;
    }

    /**
     * Sets the active flag.
     *
     * @param value new value of the active flag
     */
    public synchronized void setActive(boolean value) {
        active = value;
    }

    /**
     * @return the active flag
     */
    public synchronized boolean isActive() {
        return active;
    }

    /**
     * Sets the secure mode flag.
     *
     * @param value new value of the secure mode flag.
     */
    public synchronized void setSecureMode(boolean value) {
        secureMode = value;
    }

    /**
     * @return the secure mode flag.
     */
    public synchronized boolean isSecureMode() {
        return secureMode;
    }

    /**
     * @return the currently specified server host.
     */
    public synchronized String getHost() {
        return host;
    }

    /**
     * @return string with information about the server.
     */
    public synchronized String getServerInfo() {
        return serverInfo;
    }

    /**
     * Sets the binary mode flag.
     *
     * @param value if {@code true} binary transfer mode is set
     */
    public synchronized void setBinaryMode(boolean value) {
        binaryMode = value;
    }

    /**
     * Sets the server host to establish a connection with.
     *
     * @param value name of server to establish a connection with.
     */
    public synchronized void setHost(String value) {
        host = value;
    }

    /**
     * Sets information about the server.
     *
     * @param value string with information about the server.
     */
    public synchronized void setServerInfo(String value) {
        serverInfo = value;
    }

    /**
     * Retrieves the stored status code.
     *
     * @return status code.
     */
    public synchronized int getStatusCode() {
        return statusCode;
    }

    /**
     * Sets the status code.
     *
     * @param value status code.
     */
    public synchronized void setStatusCode(int value) {
        statusCode = value;
    }

    /**
     * Retrieves the stored reply text.
     *
     * @return a reply text.
     */
    public synchronized String getLastReply() {
        return lastReply;
    }

    /**
     * Sets the reply text.
     *
     * @param value reply text.
     */
    public synchronized void setLastReply(String value) {
        lastReply = value;
    }

    /**
     * Sets the passive mode flag.
     *
     * @param value if {@code true} passive mode is enabled.
     */
    public abstract void setPassiveMode(boolean value);

    /**
     * @return {@code true} if passive mode is enabled.
     */
    public abstract boolean isPassiveMode();

    /**
     * Sets the ASCII transfer mode flag.
     *
     * @param value if {@code true} ASCII transfer mode will be used.
     */
    public abstract void setAsciiMode(boolean value);

    /**
     * @return {@code true} if ASCII transfer mode is on.
     */
    public abstract boolean isAsciiMode();

    /**
     * @return the stored remote directory name.
     */
    public synchronized String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Sets the remote directory name.
     *
     * @param value name of the remote directory
     */
    public synchronized void setRemoteDirectory(String value) {
        remoteDirectory = value;
    }

    /**
     * @return the timeout.
     */
    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Sets up the timeout value. Non-positive values are stored as <tt>0</tt>.
     *
     * @param value timeout in milliseconds
     */
    public synchronized void setTimeout(int value) {
        timeout = (BaseEntry.debugMode || value > 0 ? value : 0);
    }

    /**
     * Sets up the transfer limit value.
     *
     * @param value transfer limit.
     */
    public synchronized void setTransferLimit(int value) {
        transferLimit = value;
    }

    /**
     * @return the transfer limit.
     */
    public synchronized int getTransferLimit() {
        return transferLimit;
    }

    /**
     * Sets the resume flag.
     *
     * @param value if {@code true} resuming is enabled
     */
    public synchronized void setResumeEnabled(boolean value) {
        resumeEnabled = value;
    }

    /**
     * @return the resume flag.
     */
    public synchronized boolean isResumeEnabled(boolean value) {
        return resumeEnabled;
    }

    public synchronized String getServerMessage() {
        return getSystemMessage();
    }

    /**
     * Sets up the server's message.
     *
     * @param value server message
     */
    public synchronized void setServerMessage(String value) {
        setSystemMessage(value);
    }

    /**
     * Sets the compression flag.
     *
     * @param value if {@code true} compression is enabled.
     */
    public abstract void setCompressionEnabled(boolean value);

    /**
     * @return compression state.
     */
    public abstract boolean isCompressionEnabled();

    /**
     * Returns whether cancellation has been requested.
     *
     * @return {@code true} if <code>requestCancel</code> has been
     *         called.
     */
    public boolean isCancelRequested() {
        return cancelRequested;
    }

    /**
     * Requests the cancellation of operations on this session.
     */
    public void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Clears the cancellation request.
     */
    public void clearCancel() {
        cancelRequested = false;
    }

    /**
     * Connects to the host using parameters specified earlier.
     *
     * @throws TransferException if connecting fails.
     */
    public abstract void connect() throws TransferException;

    /**
     * Sets up the port to be used for data connections.
     *
     * @param value data port.
     */
    public abstract void setDataPort(int value);

    /**
     * @return currently specified data port.
     */
    public abstract int getDataPort();

    /**
     * setDataSecure
     *
     * @param value boolean
     */
    public abstract void setDataSecure(boolean value);

    /**
     * isDataSecure
     *
     * @return boolean
     */
    public abstract boolean isDataSecure();

    /**
     * @return the last reply code.
     */
    public abstract int getReplyCode();

    /**
     * @return the last error code.
     */
    public abstract int getErrorCode();

    /**
     * Sets the connect timeout.
     *
     * @param value connect timeout.
     */
    public abstract void setConnectTimeout(int value);

    /**
     * Sets the retry count.
     *
     * @param value number of retries.
     */
    public abstract void setRetryCount(int value);

    /**
     * Sets the directory recursion option.
     *
     * @param value if {@code true} recursion is enabled.
     */
    public abstract void setRecursive(boolean value) throws TransferException;

    /**
     * Disconnects from the remote host.
     *
     * @throws TransferException if disconnecting fails.
     */
    public abstract void disconnect() throws TransferException;

    /**
     * Logs in with the specified user name and password.
     *
     * @param username name of user to login with.
     * @param password password of user to login with.
     * @exception TransferException if login fails.
     */
    public abstract void login(String username, String password)
          throws TransferException;

    /**
     * Closes the connection to the remote host.
     */
    public abstract void close();

    /**
     * @return {@code true} if connected
     */
    public abstract boolean isConnected();

    /**
     * Resolves the supplied remote path.
     *
     * @param value path supplied by user
     * @return resolved path.
     */
    public abstract String resolvePath(String value) throws TransferException;

    /**
     * Returns the name a symbolic link points to.
     *
     * @param value link path.
     * @return string that the symbolic link points to.
     */
    public abstract String readLink(String value) throws TransferException;

    /**
     * Tests whether the supplied name is a directory.
     *
     * @param value file or directory name to test.
     * @return {@code true} if supplied value refers a directory.
     */
    public abstract boolean isDirectory(String value);

    /**
     * Stores an input stream on the server.
     *
     * @param is         stream from which data is read.
     * @param localName  name of the local file.
     * @param append     {@code true} if data should be appended.
     * @param startPoint starting point for stored data.
     * @param offset     offset value.
     * @param nameIsPath whether the name contains a path.
     * @return name of the stored remote file.
     */
    public abstract String storeStream(InputStream is, String localName,
                                       boolean append, long startPoint, long offset,
                                       boolean nameIsPath) throws TransferException;

    public abstract void retrieveStream(OutputStream output, String remoteFile,
                                        long offset) throws TransferException;

    /**
     * Opens an input stream on a remote file.
     *
     * @param fileName remote file name.
     * @param offset   offset value.
     * @return opened input stream.
     */
    public abstract InputStream openInputStream(
          String fileName, long offset) throws TransferException;

    /**
     * Opens an output stream on a remote file.
     *
     * @param fileName remote file name.
     * @param append   whether data should be appended.
     * @param offset   offset value.
     * @return opened output stream.
     */
    public abstract OutputStream openOutputStream(
          String fileName, boolean append, long offset) throws TransferException;

    /**
     * Stores a named stream.
     *
     * @param is        stream from which data is read.
     * @param localName name of the local file.
     * @return name of the stored remote file.
     */
    public abstract String storeNamedStream(InputStream is, String localName)
          throws TransferException;

    /**
     * getFileSize
     *
     * @param fileName String
     * @return long
     */
    public abstract long getFileSize(String fileName) throws TransferException;

    /**
     * getFileDate
     *
     * @param fileName String
     * @return Date
     */
    public abstract Date getFileDate(String fileName) throws TransferException;

    /**
     * setFileDate
     *
     * @param fileName String
     * @param date     Date
     */
    public abstract void setFileDate(String fileName, Date date) throws TransferException;

    /**
     * setRemoteDate
     *
     * @param fileName String
     * @param date     Date
     */
    public abstract void setRemoteDate(String fileName, Date date)
          throws TransferException;

    /**
     * Removes specified file from the remote server.
     *
     * @param value name of file to remove.
     */
    public abstract void deleteFile(String value) throws TransferException;

    /**
     * Renames a file on the remote server.
     *
     * @param val1 name of source file
     * @param val2 name of destination file
     */
    public abstract void rename(String val1, String val2) throws TransferException;

    /**
     * listNames
     *
     * @param filename String
     * @return Vector
     */
    public abstract Vector listNames(String filename) throws TransferException;

    /**
     * listFiles
     *
     * @param dir String
     * @return Vector
     */
    public abstract Vector listFiles(String dir) throws TransferException;

    /**
     * getCurrentDirectory
     *
     * @return String
     */
    public abstract String getCurrentDirectory() throws TransferException;

    /**
     * Changes the remote directory.
     *
     * @param directory name of directory to change to.
     */
    public abstract void changeDirectory(String directory) throws TransferException;

    /**
     * Changes to the parent directory of the current remote directory.
     */
    public abstract void changeToParentDirectory() throws TransferException;

    /**
     * makeDirectory
     *
     * @param directory String
     */
    public abstract void makeDirectory(String directory) throws TransferException;

    /**
     * changeMode
     *
     * @param directory String
     * @param mode      boolean
     */
    public abstract void changeMode(String directory, boolean mode) throws TransferException;

    /**
     * Returns the names listed for the given value joined into one string.
     *
     * @param value String
     * @return String
     */
    public synchronized String listAsString(String value) throws TransferException {
        StringBuffer result = new StringBuffer();
        Vector fileVector = listNames(value);
        for (int i = 0; i < fileVector.size(); i++) {
            result.append(fileVector.elementAt(i).toString()).append(TEXTS[5]);
        }
        return result.toString();
    }

    /**
     * getFileInfo
     *
     * @param name String
     * @return ListingEntry
     */
    public abstract ListingEntry getFileInfo(String name) throws TransferException;

    /**
     * listDetails
     *
     * @param value String
     * @return Vector
     */
    public abstract Vector listDetails(String value) throws TransferException;

    /**
     * findFiles
     *
     * @param directory String
     * @param filespec  String
     * @return Vector
     */
    public abstract Vector findFiles(String directory, String filespec) throws TransferException;

    /**
     * listCurrentDirectory
     *
     * @return Vector
     */
    public abstract Vector listCurrentDirectory() throws TransferException;

    /**
     * getServerFeatures
     *
     * @return String
     */
    public abstract String getServerFeatures() throws TransferException;

    /**
     * getPathSeparator.
     *
     * @return String
     */
    public abstract String getPathSeparator() throws TransferException;

    /**
     * @return the transfer type.
     */
    public abstract int getTransferType();

    /**
     * Sets the transfer type.
     *
     * @param mode transfer type to set.
     */
    public abstract void setTransferType(int mode) throws TransferException;

    /**
     * @return {@code true} if the current operation may be aborted.
     */
    public abstract boolean isAbortable();

    /**
     * Sets the logging flag.
     *
     * @param log logging flag.
     */
    public abstract void setLogging(boolean log);

    /**
     * Sets the charset.
     *
     * @param value charset name.
     */
    public abstract void setCharset(String value) throws TransferException;

    /**
     * @return server's help.
     */
    public abstract String getHelp();

    /**
     * Sets the prefer EPSV flag.
     *
     * @param value new value of the flag.
     */
    public abstract void setPreferEpsv(boolean value);

    /**
     * @return the prefer EPSV flag.
     */
    public abstract boolean isPreferEpsv();

    /**
     * @return the protocol version.
     */
    public abstract int getProtocolVersion();

    public synchronized int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the buffer size.
     *
     * @param size buffer size, must be positive.
     * @throws IllegalArgumentException if size is not positive.
     */
    public synchronized void setBufferSize(int size) {
        if (size > 0)
            bufferSize = size;
        else
            throw new IllegalArgumentException(TEXTS[3] + size);
    }

    public synchronized boolean isLogEnabled() {
        return logEnabled;
    }

    public synchronized void setLogEnabled(boolean value) {
        logEnabled = value;
    }

    public synchronized PrintStream getLogStream() {
        return logStream;
    }

    public synchronized void setLogStream(PrintStream value) {
        logStream = value;
    }

    /**
     * Adds a listener. The listener vector is copied before the change.
     *
     * @param listener object
     */
    public void addListener(EntryVisitor listener) {
        Vector newList = (Vector)listeners.clone();
        newList.addElement(listener);
        synchronized (this) {
            listeners = newList;
        }
    }

    /**
     * Removes a listener. The listener vector is copied before the change.
     *
     * @param value object
     */
    public void removeListener(EntryVisitor value) {
        Vector newList = (Vector)listeners.clone();
        newList.removeElement(value);
        synchronized (this) {
            listeners = newList;
        }
    }

    /**
     * @return the vector of registered listeners
     */
    public synchronized Vector getListeners() {
        return listeners;
    }

    /**
     * Replaces the vector of listeners.
     *
     * @param value vector containing the listeners.
     */
    public synchronized void setListeners(Vector value) {
        listeners = value;
    }

    public synchronized void setPassword(String value) {
        password = value;
    }

    public synchronized void setAccount(String value) {
        account = value;
    }

    /**
     * Dispatches an event to all listeners.
     *
     * @param value event to dispatch.
     */
    protected synchronized void fireEvent(BaseEntry value) {
        for (int i = 0; i < listeners.size(); i++) {
            value.dispatch((EntryVisitor)listeners.elementAt(i));
        }
    }

    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }

    protected synchronized InputStreamReader createReader(InputStream is)
          throws TransferException {
        try {
            return (encoding != null && encoding.length() > 0)
                  ? new InputStreamReader(is, encoding)
                  : new InputStreamReader(is);
        } catch (Exception ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    protected synchronized OutputStreamWriter createWriter(
          OutputStream os) throws TransferException {
        try {
            return (encoding != null && encoding.length() > 0)
                  ? new OutputStreamWriter(os, encoding)
                  : new OutputStreamWriter(os);
        } catch (UnsupportedEncodingException ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    protected synchronized void logLine(String value) {
        if (logEnabled) {
            String decodedValue;

            if (value == null) {
                return;
            }
            decodedValue = value.trim();
            if (decodedValue.length() == 0) {
                return;
            }

            // lines with this prefix are logged as a fixed text instead
            if (value.startsWith(TEXTS[1])) {
                logStream.println(TEXTS[0]);
                return;
            }
            logStream.println(value);
        }
    }

    /**
     * Skips given number of bytes in stream.
     *
     * @param is          stream to skip bytes from.
     * @param bytesToSkip number of bytes to skip.
     */
    protected void skipBytes(InputStream is, long bytesToSkip)
          throws TransferException {
        try {
            is.skipNBytes(bytesToSkip);
        } catch (IOException ex) {
            throw new TransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Deletes the files of a directory, handles its subdirectories through
     * <code>changeMode</code> and then returns to the previous directory.
     */
    protected synchronized void removeDirectory(String value)
          throws TransferException {
        String currentDirectory = getCurrentDirectory();
        changeDirectory(value);
        Vector dirContents = listNames("");
        for (int i = 0; i < dirContents.size(); i++) {
            ListingEntry fileEntry = (ListingEntry)dirContents.elementAt(i);
            String filename = fileEntry.getName();
            boolean isDirectory = fileEntry.isDirectory();
            if (!isDirectory) {
                deleteFile(filename);
            } else if (!filename.equals("") && !filename.equals(TEXTS[2])) {
                changeMode(filename, true);
            }
        }

        changeDirectory(currentDirectory);
        if (!value.equals("") && !value.equals(TEXTS[2])) {
            changeMode(value, false);
        }
    }

    /**
     * getSystemMessage
     *
     * @return String
     */
    public String getSystemMessage() {
        return systemMessage;
    }

    /**
     * Sets the system message.
     *
     * @param value String
     */
    public void setSystemMessage(String value) {
        systemMessage = value;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the encoding used for readers and writers. A null or empty value
     * selects the platform default.
     *
     * @param value String
     */
    public void setEncoding(String value) {
        encoding = value;
    }

    /**
     * getUsername
     *
     * @return String
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets user name for login.
     *
     * @param value String
     */
    public void setUsername(String value) {
        username = value;
    }

    /**
     * Sets the gateway host and user.
     *
     * @param value  gateway host
     * @param value1 gateway user
     */
    public void setGateway(String value, String value1) {
        gatewayHost = value;
        gatewayUser = value1;
    }

    /**
     * getGatewayHost
     *
     * @return String
     */
    public String getGatewayHost() {
        return gatewayHost;
    }

    /**
     * getGatewayUser
     *
     * @return String
     */
    public String getGatewayUser() {
        return gatewayUser;
    }

    /**
     * @return the proxy host name.
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * @return the proxy port.
     */
    public int getProxyPort() {
        return proxyPort;
    }


    /**
     * getSystemType
     *
     * @return String
     */
    public String getSystemType() {
        return systemType;
    }

    /**
     * Sets the proxy host and port.
     *
     * @param host proxy host
     * @param port proxy port
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets the system type.
     *
     * @param value String
     */
    public void setSystemType(String value) {
        systemType = value;
    }

    /**
     * Resets proxy, gateway and system type settings to their defaults.
     */
    public void resetDefaults() {
        setGateway(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setSystemType(DEFAULT_SYSTEM_TYPE);
    }

    /**
     * Initializes the connection.
     */
    public abstract void init() throws TransferException;

    /**
     * Sets the block size.
     *
     * @param value int
     */
    public abstract void setBlockSize(int value);

    /**
     * Sets the window size.
     *
     * @param value int
     */
    public abstract void setWindowSize(int value);

    private Vector listeners;
    protected RemoteFile handler;
// {obf.start}
    static {String[] textArray0 = new String[6];
      String string = "".intern();
      String[] textArray1 = textArray0;
      textArray0[0] = string;
      String[] textArray2 = textArray1;
      string = "".intern();
      String[] textArray3 = textArray2;
      textArray2[1] = string;
      String[] textArray4 = textArray3;
      string = "".intern();
      String[] textArray5 = textArray4;
      textArray4[2] = string;
      String[] textArray6 = textArray5;
      string = "".intern();
      String[] textArray7 = textArray6;
      textArray6[3] = string;
      String[] textArray8 = textArray7;
      string = "".intern();
      String[] textArray9 = textArray8;
      textArray8[4] = string;
      String[] textArray10 = textArray9;
      string = "".intern();
      String[] textArray = textArray10;
      textArray9[5] = string;
      TEXTS = textArray;
    }
// {obf.end}
    private static final String TEXTS[];
}
