/*
 * Declares everything a RemoteFile may ask of its transport: connecting and logging in, sending
 * commands, moving file data as whole uploads and downloads or as streams, listing, renaming and
 * deleting remote entries, and settings for ports, timeouts, retries, proxy, encoding and logging.
 * The interface fixes only signatures, so the order of calls and how settings take effect rest
 * with the implementation. The connect, login, send, transfer and listing methods declare
 * FtpException, while the accessors for timeout, port, proxy and logging settings do not.
 */
package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The transport that a RemoteFile drives: the FTP operations of FtpClient
 * and the connection settings held by AbstractFtpClient.
 */
public interface FtpTransport {

  void setOwner(RemoteFile owner);

  String getHost();

  void setHost(String host);

  int getPort();

  void setPort(int port);

  String getUsername();

  void setUsername(String username);

  void setPassword(String password);

  void setAccount(String account);

  void setTimeout(int timeout);

  void setLogStream(PrintStream logStream);

  /**
   * Listeners are EntryVisitor instances; each event class in this package calls one of their
   * methods from dispatch, such as onCommand or onProgress, and skips a null visitor.
   */
  void addListener(EntryVisitor listener);

  void removeListener(EntryVisitor listener);


  void connect() throws FtpException;

  /**
   * Both connect overloads and login declare FtpException, so callers must catch or pass it on for
   * each; disconnect declares none.
   */
  void connect(boolean auth) throws FtpException;

  void login() throws FtpException;

  void disconnect();

  boolean isConnected();

  String sendCommandUnchecked(String cmd) throws FtpException;

  String sendCommand(String cmd) throws FtpException;

  boolean isCommandSupported(String command);

  /**
   * startPos and dataSize are long, so offsets and sizes above Integer.MAX_VALUE fit, unlike the
   * int length that Checksum.compute takes.
   */
  OutputStream getOutputStream(String remoteFile, boolean append, long startPos) throws FtpException;

  String upload(InputStream inputStream, String fileName) throws FtpException;

  /**
   * The fuller upload overload adds append, startPos, dataSize and unique to the two-argument
   * form; both return a String.
   */
  String upload(InputStream inputStream, String fileName, boolean append, long startPos, long dataSize, boolean unique) throws FtpException;

  InputStream getInputStream(String fileName, long startPos) throws FtpException;

  void download(OutputStream outputStream, String fileName, long startPos) throws FtpException;

  long getFileSize(String fileName) throws FtpException;

  Date getFileTimestamp(String fileName) throws FtpException;

  /**
   * setFileTimestamp and setFileTimestampLocal take the same String and Date arguments and differ
   * only in name here.
   */
  void setFileTimestamp(String string, Date d1) throws FtpException;

  void setFileTimestampLocal(String string, Date d1) throws FtpException;

  void deleteFile(String file) throws FtpException;

  void renameFile(String oldName, String newName) throws FtpException;

  String getDirListingAsString(String options) throws FtpException;

  /**
   * Listing methods return raw Vectors, so callers cast each element themselves; getFileInfo alone
   * returns a typed ListingEntry.
   */
  Vector getDirListing(String options) throws FtpException;

  ListingEntry getFileInfo(String fileItem) throws FtpException;

  Vector listFiles(String directory, String matcher) throws FtpException;

  Vector listFiles(String string) throws FtpException;

  Vector getSupportedCommands() throws FtpException;

  Vector getNameListing(String options) throws FtpException;

  String getCurrentDirectory() throws FtpException;

  void setCurrentDirectory(String dirName) throws FtpException;

  void changeToParentDirectory() throws FtpException;

  void setErrorOnSizeFailure(boolean on);

  boolean isErrorOnSizeFailure();

  void makeDirectory(String dirName) throws FtpException;

  void deleteDirectory(String directoryStr, boolean recursive) throws FtpException;

  String getServerType() throws FtpException;

  String noop() throws FtpException;

  int getTransferType();

  void setExtendedPassive(boolean use);

  boolean isExtendedPassive();

  boolean isExtendedPort();

  void setExtendedPort(boolean r);

  /**
   * setTransferType, unlike the other transfer-mode setters such as setPassive, declares
   * FtpException, while getTransferType returns the type as an int.
   */
  void setTransferType(int type) throws FtpException;

  boolean isPassive();

  void setPassive(boolean on);

  void setDataTimeout(int timeout);

  void setDataReadTimeout(int timeout);

  /**
   * setPassiveAddress declares FtpException but getPassiveAddress does not.
   */
  void setPassiveAddress(String virtualHost) throws FtpException;

  String getPassiveAddress();

  void setProtectDataChannel(boolean f);

  boolean isProtectDataChannel();

  int getResponseCode();

  int getRetryCount();

  void setConnectBeforeCommand(boolean on);

  boolean isConnectBeforeCommand();

  void setRetryCount(int size);

  int getMinPort();

  int getMaxPort();

  void setMinPort(int index);

  void setMaxPort(int index);

  void sendArgumentCommand(String command, String argument) throws FtpException;

  void readResponse() throws FtpException;

  boolean isVerbose();

  void setVerbose(boolean verbose);

  boolean isCaching();

  void setCaching(boolean caching);

  String getDataDir();

  void setFileTransferPath(String dataDir);

  void setKeepAlive(boolean keepAlive);

  boolean isAutoRetry();

  void setAutoRetry(boolean autoRetry);

  int getLimit();

  void setLimit(int limit);

  void setRetryDelay(int retryDelay);

  boolean isDebug();

  void setDebug(boolean debug);

  void setDebugLevel(String debugLevel);

  void setLogging(boolean logging);

  boolean isSafeMode();

  void setSafeMode(boolean safeMode);

  boolean isStrict();

  void setStrict(boolean strict);

  int getChunkSize();

  void setChunkSize(int chunkSize);

  void setAppend(boolean append);

  boolean isAutoDelete();

  void setAutoDelete(boolean autoDelete);

  boolean isMarker();

  void setMarker(boolean marker);

  String getRemoteDirMarker();

  void setRemoteDirMarker(String remoteDirMarker);

  void setPassiveLink(boolean passiveLink);

  void setTransferName(String transferName);

  void setLocalPath(String localPath);

  TimeZone getTimeZone();

  void setTimeZone(TimeZone timeZone);

  int getTimeout();

  int getBufferSize();

  void setBufferLimit(int bufferSize);

  String getPassword();

  PrintStream getLogStream();

  /**
   * setResume, unlike the other setters here, returns a boolean, so callers can test its outcome.
   */
  boolean setResume(boolean resume);

  String getMarker();

  boolean isAvailable();

  void interrupt();

  boolean isInterrupted();

  void resetState();

  void clearTransfers();

  int getEntryCount();

  Vector listEntries() throws FtpException;

  boolean exists(String remoteName) throws FtpException;

  void setFileOption(String fileName, boolean value) throws FtpException;

  void reconnect() throws FtpException;

  void restoreAfterFail() throws FtpException;

  void sendAbort() throws FtpException;

  String readText(InputStream is, String fileName) throws FtpException;

  String getResponse();

  String getAccount();

  String getEncoding();

  void setEncoding(String encoding);

  boolean getAuto();

  void setAuto(boolean autoDetectType);

  /**
   * setProxy, setProxyCredentials and setProxyType take, by name, the same five values as the
   * proxy parameters of FtpConnection's second connect; SocketConnection reads a proxyType of
   * "HTTP" in any case as an HTTP proxy and any other value as SOCKS.
   */
  void setProxy(String proxyHost, int proxyPort);

  String getProxyHost();

  int getProxyPort();

  void setProxyCredentials(String proxyUsername, String proxyPassword);

  String getProxyUsername();

  String getProxyPassword();

  void setProxyType(String proxyType);

  String getProxyType();

  /**
   * The listener list is a raw Vector here, so its element type is not checked, while addListener
   * and removeListener take EntryVisitor.
   */
  Vector getListeners();

  void setListeners(Vector listeners);

  boolean isKeepAlive();

  int getConnectionType();

  void setConnectionType(int connectionType);

  int getLinger();

  void setLinger(int linger);

  boolean getCompression();

  void setCompression(boolean compression);

  String getListingCommand();

  void setListingCommand(String listingCommand);

  String getDataAddress();

  void setDataAddress(String dataAddress);
}
