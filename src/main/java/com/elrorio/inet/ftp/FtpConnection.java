package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection that FtpClient uses for its control channel and for its data
 * channel: opened to a host directly or through a proxy, or by listening for
 * the server in active mode.
 */
public interface FtpConnection {

  void connect(String host, int port, int timeout, int receiveBufferSize, int sendBufferSize) throws FtpException;

  /**
   * Buffer sizes come here in send, receive order, the reverse of the direct overload.
   */
  void connect(String host, int port, int timeout, int sendBufferSize, int receiveBufferSize,
               String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) throws FtpException;

  void close();

  boolean isConnected();

  InputStream getInputStream() throws FtpException;

  OutputStream getOutputStream() throws FtpException;

  void setProtected(boolean on);

  /** @param host the name that the certificate of a protected connection must hold, or null for none */
  void setPeerName(String host);

  void setTimeout(int timeout);

  void setReadTimeout(int timeout);

  /**
   * Opens a local listening port in the given range for the server to connect to.
   */
  void listen(int minPort, int maxPort, int timeout) throws FtpException;

  /**
   * Takes the server's connection on the port that listen opened.
   */
  void accept(int timeout, int receiveBufferSize) throws FtpException;
}
