/*
 * Holds an FTP client's connection, proxy, login and transfer options behind synchronized
 * accessors, together with its listener list, its log stream and an abort flag. Its helpers call
 * transport operations this class uses but does not define, such as connect, getDirListing,
 * deleteFile, deleteDirectory and sendCommandUnchecked, so a concrete subclass does the protocol
 * work while this class keeps the state. Listeners are kept copy-on-write, and events are
 * dispatched under the object's lock. The abort flag is raised by interrupt or sendAbort, possibly
 * from another thread, and lowered by resetState or restoreAfterFail before the next operation.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The connection settings, the listeners and the log that FtpClient builds on,
 * with the helpers its operations share (after FtpSession's).
 */
public abstract class AbstractFtpClient implements FtpTransport {

  protected String host;
  protected int port;
  protected int timeout;
  /**
   * Size in chars of the buffer readText reads with; it is 8192 until setBufferLimit changes it.
   */
  protected int bufferSize = 8192;
  protected int receiveBufferSize;
  protected int sendBufferSize;

  protected String proxyHost;
  protected int proxyPort;
  protected String proxyUsername;
  protected String proxyPassword;
  protected String proxyType;

  protected String username;
  protected String password;
  protected String account;
  protected String encoding;

  protected boolean autoDetectType;
  protected boolean autoConfigure;
  protected String transferMode;
  protected String currentFile;
  /**
   * Volatile because interrupt and sendAbort write it without taking the monitor, so one thread
   * can flag an abort while another holds the lock. isAvailable and isInterrupted read it the same
   * way.
   */
  protected volatile boolean aborted;

  protected RemoteFile owner;

  private String dataAddress;
  private String localCharset;
  private String remoteCharset;
  /**
   * Defaults to GMT until setTimeZone is called.
   */
  private TimeZone timeZone = TimeZone.getTimeZone("GMT");
  private PrintStream logStream;
  /**
   * Never changed in place once published: addListener and removeListener swap in a modified
   * clone, so fireEvent and getListeners always see a fixed list.
   */
  private Vector listeners = new Vector();
  private boolean verbose;
  private boolean caching;
  private String dataDir;
  private boolean keepAlive;
  private boolean autoRetry;
  private int limit;
  private int retryDelay;
  private boolean debug;
  private String debugLevel;
  private boolean logging;
  private boolean safeMode;
  private boolean strict;
  private int chunkSize;
  private boolean append;
  private boolean autoDelete;
  private boolean marker;
  private String remoteDirMarker;
  private boolean passiveLink;
  private String transferName;
  private String localPath;
  private int entryCount;
  private boolean resume;
  private int connectionType;
  private int linger;
  private boolean compression;
  private String listingCommand;

  public synchronized void setOwner(RemoteFile owner) {
    this.owner = owner;
  }

  public synchronized String getHost() {
    return host;
  }

  public synchronized void setHost(String host) {
    this.host = host;
  }

  public synchronized int getPort() {
    return port;
  }

  public synchronized void setPort(int port) {
    this.port = port;
  }

  public synchronized String getUsername() {
    return username;
  }

  public synchronized void setUsername(String username) {
    this.username = username;
  }

  public synchronized void setPassword(String password) {
    this.password = password;
  }

  public synchronized void setAccount(String account) {
    this.account = account;
  }

  public synchronized void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public synchronized void setLogStream(PrintStream logStream) {
    this.logStream = logStream;
  }

  /**
   * Clones the current list and adds to the clone outside the lock, then publishes the clone under
   * the lock. A listener added twice appears twice and is called twice.
   */
  public void addListener(EntryVisitor listener) {
    Vector newList = (Vector) listeners.clone();
    newList.addElement(listener);
    synchronized (this) {
      listeners = newList;
    }
  }

  /**
   * Removes only the first occurrence, as Vector.removeElement does; a listener that was never
   * added leaves an equal copy in place.
   */
  public void removeListener(EntryVisitor listener) {
    Vector newList = (Vector) listeners.clone();
    newList.removeElement(listener);
    synchronized (this) {
      listeners = newList;
    }
  }

  /**
   * Calls dispatch on the event once per listener in list order, so the event picks which listener
   * method runs. The lock is held throughout, and a listener that throws stops the rest from being
   * called.
   */
  protected synchronized void fireEvent(BaseEntry event) {
    for (int i = 0; i < listeners.size(); i++) {
      event.dispatch((EntryVisitor) listeners.elementAt(i));
    }
  }

  protected synchronized boolean hasProgressListeners() {
    return listeners.size() > 0;
  }

  /**
   * Writes nothing when no stream is set or the line is null, empty or whitespace only.
   */
  protected synchronized void log(String line) {
    if (logStream != null && line != null && line.trim().length() > 0) {
      logStream.println(line);
    }
  }

  /**
   * A null or empty encoding gives the platform default charset. An unknown charset name raises
   * UnsupportedEncodingException, an IOException, which comes out as an FtpException with it as
   * the cause.
   */
  protected synchronized InputStreamReader createReader(InputStream is) throws FtpException {
    try {
      return (encoding != null && encoding.length() > 0) ? new InputStreamReader(is, encoding) : new InputStreamReader(is);
    } catch (IOException ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  /**
   * Skips the first <code>startPos</code> bytes of the stream to upload.
   */
  protected void seek(InputStream is, long startPos) throws FtpException {
    // InputStream.skip may skip fewer bytes than asked, even none, before the end, so the loop
    // repeats. On a zero result, one read tells the end from a stall: -1 ends the loop with fewer
    // bytes skipped than asked, and anything else counts as one byte. For example, startPos 10
    // with skip giving 6 and then 0 reads one byte and carries on with 3 left. A startPos of 0 or
    // below skips nothing.
    try {
      long remaining = startPos;
      while (remaining > 0) {
        long skipped = is.skip(remaining);
        if (skipped <= 0) {
          if (is.read() == -1) break;
          skipped = 1;
        }
        remaining -= skipped;
      }
    } catch (IOException ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  /**
   * Deletes the files of the directory, its subdirectories in turn, then the directory.
   */
  protected synchronized void deleteDirectoryTree(String directory) throws FtpException {
    // Remembers the working directory, because the listing and the deletes below work by names
    // relative to the directory entered next.
    String current = getCurrentDirectory();
    setCurrentDirectory(directory);
    // An empty argument lists the working directory, which is the one just entered.
    Vector contents = getDirListing("");
    for (int i = 0; i < contents.size(); i++) {
      ListingEntry entry = (ListingEntry) contents.elementAt(i);
      String name = entry.getName();
      // Anything the listing does not report as a directory is deleted as a file.
      if (!entry.isDirectory()) {
        deleteFile(name);
      } else if (!name.equals(".") && !name.equals("..")) {
        deleteDirectory(name, true);
      }
    }
    // Steps back out before removing the directory itself, so the directory name resolves as it
    // did when the method was called. If any delete throws, the exception leaves the working
    // directory inside the tree.
    setCurrentDirectory(current);
    deleteDirectory(directory, false);
  }

  public synchronized String getDataAddress() {
    return dataAddress;
  }

  public synchronized void setDataAddress(String dataAddress) {
    this.dataAddress = dataAddress;
  }

  public synchronized TimeZone getTimeZone() {
    return timeZone;
  }

  public synchronized void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  protected String getLocalCharset() {
    return localCharset;
  }

  protected String getRemoteCharset() {
    return remoteCharset;
  }

  public synchronized boolean isVerbose() {
    return verbose;
  }

  public synchronized void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  public synchronized boolean isCaching() {
    return caching;
  }

  public synchronized void setCaching(boolean caching) {
    this.caching = caching;
  }

  public synchronized String getDataDir() {
    return dataDir;
  }

  public synchronized void setFileTransferPath(String dataDir) {
    this.dataDir = dataDir;
  }

  public synchronized void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  public synchronized boolean isAutoRetry() {
    return autoRetry;
  }

  public synchronized void setAutoRetry(boolean autoRetry) {
    this.autoRetry = autoRetry;
  }

  public synchronized int getLimit() {
    return limit;
  }

  public synchronized void setLimit(int limit) {
    this.limit = limit;
  }

  public synchronized void setRetryDelay(int retryDelay) {
    this.retryDelay = retryDelay;
  }

  public synchronized boolean isDebug() {
    return debug;
  }

  public synchronized void setDebug(boolean debug) {
    this.debug = debug;
  }

  public synchronized void setDebugLevel(String debugLevel) {
    this.debugLevel = debugLevel;
  }

  public synchronized void setLogging(boolean logging) {
    this.logging = logging;
  }

  public synchronized boolean isSafeMode() {
    return safeMode;
  }

  public synchronized void setSafeMode(boolean safeMode) {
    this.safeMode = safeMode;
  }

  public synchronized boolean isStrict() {
    return strict;
  }

  public synchronized void setStrict(boolean strict) {
    this.strict = strict;
  }

  public synchronized int getChunkSize() {
    return chunkSize;
  }

  public synchronized void setChunkSize(int chunkSize) {
    this.chunkSize = chunkSize;
  }

  public synchronized void setAppend(boolean append) {
    this.append = append;
  }

  public synchronized boolean isAutoDelete() {
    return autoDelete;
  }

  public synchronized void setAutoDelete(boolean autoDelete) {
    this.autoDelete = autoDelete;
  }

  public synchronized boolean isMarker() {
    return marker;
  }

  public synchronized void setMarker(boolean marker) {
    this.marker = marker;
  }

  public synchronized String getRemoteDirMarker() {
    return remoteDirMarker;
  }

  public synchronized void setRemoteDirMarker(String remoteDirMarker) {
    this.remoteDirMarker = remoteDirMarker;
  }

  public synchronized void setPassiveLink(boolean passiveLink) {
    this.passiveLink = passiveLink;
  }

  public synchronized void setTransferName(String transferName) {
    this.transferName = transferName;
  }

  public synchronized void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public synchronized int getTimeout() {
    return timeout;
  }

  public synchronized int getBufferSize() {
    return bufferSize;
  }

  /**
   * Changes bufferSize, so only later readText calls use the new size.
   */
  public synchronized void setBufferLimit(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public synchronized String getPassword() {
    return password;
  }

  public synchronized PrintStream getLogStream() {
    return logStream;
  }

  /**
   * Returns the value it has just stored, so the result always equals the argument.
   */
  public synchronized boolean setResume(boolean resume) {
    this.resume = resume;
    return this.resume;
  }

  /**
   * Yields remoteDirMarker only while the marker switch is on; otherwise it returns null, even
   * when a marker text is set.
   */
  public synchronized String getMarker() {
    return marker ? remoteDirMarker : null;
  }

  /**
   * Returns false once aborted, even while the connection is up, until resetState or
   * restoreAfterFail clears the flag.
   */
  public boolean isAvailable() {
    return isConnected() && !aborted;
  }

  /**
   * Not synchronized, so another thread can raise the flag while this client's lock is held.
   */
  public void interrupt() {
    aborted = true;
  }

  public boolean isInterrupted() {
    return aborted;
  }

  public synchronized void resetState() {
    aborted = false;
  }

  public synchronized void clearTransfers() {
    transferName = null;
    localPath = null;
  }

  public synchronized int getEntryCount() {
    return entryCount;
  }

  /**
   * Stores the size of this listing for getEntryCount, which reads 0 before the first listing.
   */
  public synchronized Vector listEntries() throws FtpException {
    Vector entries = getDirListing("");
    entryCount = entries.size();
    return entries;
  }

  /**
   * Relies on getFileInfo returning null for a missing entry; any exception it throws passes
   * straight through.
   */
  public boolean exists(String remoteName) throws FtpException {
    return getFileInfo(remoteName) != null;
  }

  /**
   * true deletes fileName through deleteDirectory(fileName, true); false deletes it as a file.
   */
  public synchronized void setFileOption(String fileName, boolean value) throws FtpException {
    if (value) {
      deleteDirectory(fileName, true);
    } else {
      deleteFile(fileName);
    }
  }

  /**
   * Synchronized, so no other locked call runs between the disconnect and the new connect. If
   * disconnect throws, connect is not tried.
   */
  public synchronized void reconnect() throws FtpException {
    disconnect();
    connect();
  }

  /**
   * Clears the abort flag and sends the current transfer type again, so the next transfer runs in
   * the type that was set before the failure.
   */
  public synchronized void restoreAfterFail() throws FtpException {
    aborted = false;
    setTransferType(getTransferType());
  }

  /**
   * Sets the flag before sending ABOR, so code checking isInterrupted sees it first. The reply is
   * not checked here, and the method takes no lock, so it can run while another call holds the
   * lock.
   */
  public void sendAbort() throws FtpException {
    aborted = true;
    sendCommandUnchecked("ABOR");
  }

  /**
   * Reads the whole stream into memory, bufferSize chars at a time, decoding with the client's
   * encoding. The stream is left open for the caller, and read errors come out as FtpIOException.
   */
  public String readText(InputStream is, String fileName) throws FtpException {
    StringBuffer text = new StringBuffer();
    try {
      Reader reader = createReader(is);
      char[] buffer = new char[bufferSize];
      int count;
      while ((count = reader.read(buffer)) != -1) {
        text.append(buffer, 0, count);
      }
    } catch (IOException e) {
      throw new FtpIOException(e.getMessage(), e);
    }
    return text.toString();
  }

  public synchronized String getAccount() {
    return account;
  }

  public synchronized String getEncoding() {
    return encoding;
  }

  public synchronized void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public synchronized boolean getAuto() {
    return autoDetectType;
  }

  public synchronized void setAuto(boolean autoDetectType) {
    this.autoDetectType = autoDetectType;
  }

  public synchronized void setProxy(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public synchronized String getProxyHost() {
    return proxyHost;
  }

  public synchronized int getProxyPort() {
    return proxyPort;
  }

  public synchronized void setProxyCredentials(String proxyUsername, String proxyPassword) {
    this.proxyUsername = proxyUsername;
    this.proxyPassword = proxyPassword;
  }

  public synchronized String getProxyUsername() {
    return proxyUsername;
  }

  public synchronized String getProxyPassword() {
    return proxyPassword;
  }

  public synchronized void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  public synchronized String getProxyType() {
    return proxyType;
  }

  /**
   * Returns the vector itself, not a copy; because add and remove swap in new vectors, it keeps
   * the listeners of this moment.
   */
  public synchronized Vector getListeners() {
    return listeners;
  }

  /**
   * Stores a copy, so later changes to the caller's vector do not reach fireEvent.
   */
  public synchronized void setListeners(Vector listeners) {
    this.listeners = (Vector) listeners.clone();
  }

  public synchronized boolean isKeepAlive() {
    return keepAlive;
  }

  public synchronized int getConnectionType() {
    return connectionType;
  }

  public synchronized void setConnectionType(int connectionType) {
    this.connectionType = connectionType;
  }

  public synchronized int getLinger() {
    return linger;
  }

  public synchronized void setLinger(int linger) {
    this.linger = linger;
  }

  public synchronized boolean getCompression() {
    return compression;
  }

  public synchronized void setCompression(boolean compression) {
    this.compression = compression;
  }

  public synchronized String getListingCommand() {
    return listingCommand;
  }

  public synchronized void setListingCommand(String listingCommand) {
    this.listingCommand = listingCommand;
  }
}
