package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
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
  protected volatile boolean aborted;

  protected RemoteFile owner;

  private String dataAddress;
  private String localCharset;
  private String remoteCharset;
  private TimeZone timeZone = TimeZone.getTimeZone("GMT");
  private PrintStream logStream;
  private Vector listeners = new Vector();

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

  public void addListener(EntryVisitor listener) {
    Vector newList = (Vector) listeners.clone();
    newList.addElement(listener);
    synchronized (this) {
      listeners = newList;
    }
  }

  public void removeListener(EntryVisitor listener) {
    Vector newList = (Vector) listeners.clone();
    newList.removeElement(listener);
    synchronized (this) {
      listeners = newList;
    }
  }

  protected synchronized void fireEvent(BaseEntry event) {
    for (int i = 0; i < listeners.size(); i++) {
      event.dispatch((EntryVisitor) listeners.elementAt(i));
    }
  }

  protected synchronized boolean hasProgressListeners() {
    return listeners.size() > 0;
  }

  protected synchronized void log(String line) {
    if (logStream != null && line != null && line.trim().length() > 0) {
      logStream.println(line);
    }
  }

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
    try {
      if (startPos > 0) is.skip(startPos);
    } catch (IOException ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  /**
   * Deletes the files of the directory, its subdirectories in turn, then the directory.
   */
  protected synchronized void deleteDirectoryTree(String directory) throws FtpException {
    String current = getCurrentDirectory();
    setCurrentDirectory(directory);
    Vector contents = getDirListing("");
    for (int i = 0; i < contents.size(); i++) {
      ListingEntry entry = (ListingEntry) contents.elementAt(i);
      String name = entry.getName();
      if (!entry.isDirectory()) {
        deleteFile(name);
      } else if (!name.equals(".") && !name.equals("..")) {
        deleteDirectory(name, true);
      }
    }
    setCurrentDirectory(current);
    deleteDirectory(directory, false);
  }

  protected String getDataAddress() {
    return dataAddress;
  }

  protected TimeZone getTimeZone() {
    return timeZone;
  }

  protected String getLocalCharset() {
    return localCharset;
  }

  protected String getRemoteCharset() {
    return remoteCharset;
  }
}
