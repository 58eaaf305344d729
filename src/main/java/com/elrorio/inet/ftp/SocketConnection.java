/*
 * Implements FtpConnection on java.net sockets: connect opens an outgoing socket, directly or
 * through a proxy, while listen then accept wait on the first free port of a range for one
 * incoming socket. Both paths pass the socket through secure, which applies the read timeout and,
 * with protection on, wraps it in TLS and handshakes before storing it. The values from
 * setProtected, setPeerName and setReadTimeout act only on sockets opened or accepted afterwards.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * FtpConnection over a plain TCP socket: connects to the host, directly or
 * through a SOCKS or HTTP proxy, or listens on a local port and accepts the
 * server's connection. A protected connection is layered with TLS.
 */
public class SocketConnection implements FtpConnection {

  private Socket socket;
  private ServerSocket serverSocket;
  private boolean protectedChannel;
  private String peerName;
  private int connectTimeout;
  private int readTimeout;

  public Socket getSocket() {
    return socket;
  }

  public ServerSocket getServerSocket() {
    return serverSocket;
  }

  /**
   * This overload takes receive before send, the proxy overload send before receive; both hand
   * them to open in receive, send order.
   */
  public void connect(String host, int port, int timeout, int receiveBufferSize, int sendBufferSize) throws FtpException {
    open(new Socket(), host, port, timeout, receiveBufferSize, sendBufferSize);
  }

  public void connect(String host, int port, int timeout, int sendBufferSize, int receiveBufferSize,
                      String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) throws FtpException {
    // Any proxyType but "HTTP" in any case, null included, selects SOCKS.
    Proxy.Type type = "HTTP".equalsIgnoreCase(proxyType) ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
    open(new Socket(new Proxy(type, new InetSocketAddress(proxyHost, proxyPort))), host, port, timeout, receiveBufferSize, sendBufferSize);
  }

  private void open(Socket s, String host, int port, int timeout, int receiveBufferSize, int sendBufferSize) throws FtpException {
    try {
      // Sizes of zero or less keep the platform defaults; they are set before connect so they
      // apply to the new connection.
      if (receiveBufferSize > 0) s.setReceiveBufferSize(receiveBufferSize);
      if (sendBufferSize > 0) s.setSendBufferSize(sendBufferSize);
      // A timeout of zero or less falls back to the value from setTimeout; if that is zero too,
      // connect waits without limit.
      s.connect(new InetSocketAddress(host, port), timeout > 0 ? timeout : connectTimeout);
      socket = secure(s);
    } catch (IOException e) {
      closeQuietly(s);
      throw new FtpIOException(e.getMessage(), e);
    }
  }

  private Socket secure(Socket s) throws IOException {
    if (readTimeout > 0) s.setSoTimeout(readTimeout);
    if (!protectedChannel) return s;
    // autoClose is true, so closing the TLS socket also closes the plain one; without a peer name
    // the numeric address is given as the host.
    SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
        .createSocket(s, peerName != null ? peerName : s.getInetAddress().getHostAddress(), s.getPort(), true);
    // The certificate's host name is checked against peerName only when one is set; otherwise no
    // endpoint identification is configured.
    if (peerName != null) {
      SSLParameters params = ssl.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      ssl.setSSLParameters(params);
    }
    ssl.startHandshake();
    return ssl;
  }

  public void listen(int minPort, int maxPort, int timeout) throws FtpException {
    close();
    IOException last = null;
    // Example: listen(5000, 4000) tries only 5000, and listen(0, 0) binds port 0, which lets the
    // system pick a free port.
    int low = minPort > 0 ? minPort : 0;
    int high = maxPort >= low ? maxPort : low;
    for (int p = low; p <= high; p++) {
      try {
        serverSocket = new ServerSocket(p);
        if (timeout > 0) serverSocket.setSoTimeout(timeout);
        return;
      } catch (IOException e) {
        last = e;
      }
    }
    // low never exceeds high, so the loop runs at least once and last is set once every port has
    // failed.
    throw new FtpIOException(last.getMessage(), last);
  }

  public void accept(int timeout, int receiveBufferSize) throws FtpException {
    try {
      if (timeout > 0) serverSocket.setSoTimeout(timeout);
      if (receiveBufferSize > 0) serverSocket.setReceiveBufferSize(receiveBufferSize);
      // Needs a prior listen; the server socket is closed after this single accept, whether it
      // succeeds or fails.
      socket = secure(serverSocket.accept());
    } catch (IOException e) {
      throw new FtpIOException(e.getMessage(), e);
    } finally {
      closeQuietly(serverSocket);
    }
  }

  public void close() {
    closeQuietly(socket);
    closeQuietly(serverSocket);
    socket = null;
  }

  public boolean isConnected() {
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  public InputStream getInputStream() throws FtpException {
    try {
      return socket.getInputStream();
    } catch (Exception e) {
      throw new FtpIOException(String.valueOf(e.getMessage()), e);
    }
  }

  public OutputStream getOutputStream() throws FtpException {
    try {
      return socket.getOutputStream();
    } catch (Exception e) {
      throw new FtpIOException(String.valueOf(e.getMessage()), e);
    }
  }

  public void setProtected(boolean on) {
    protectedChannel = on;
  }

  public void setPeerName(String host) {
    peerName = host;
  }

  public void setTimeout(int timeout) {
    connectTimeout = timeout;
  }

  public void setReadTimeout(int timeout) {
    readTimeout = timeout;
  }

  private static void closeQuietly(java.io.Closeable c) {
    try {
      if (c != null) c.close();
    } catch (IOException ignored) {
    }
  }
}
