package com.elrorio.ssl;

import com.elrorio.util.Checks;
import com.elrorio.util.Marker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A {@link javax.net.SocketFactory} that will provide TLS related
 * sockets, without having to worry about certificate validation.
 * Internally this will use a {@link javax.net.ssl.SSLContext} initialized
 * with an {@link AcceptAllTrustManager}.
 * <p>
 * Simple usage:
 * <pre>
 *  SocketFactory factory = new NullTrustSocketFactory();
 *  SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
 *  socket.startHandshake();
 *  SSLSession session = socket.getSession();
 * </pre>
 * </p>
 */
@Marker
public class NullTrustSocketFactory extends SocketFactory {

  private static final String protocol = "";

  /**
   * @return a new socket factory that accepts any certificate
   */
  public static SocketFactory getDefault() {
    try {
      SSLContext context = createContext();
      SSLSocketFactory base = context.getSocketFactory();
      return new NullTrustSocketFactory(base);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static SSLContext createContext()
          throws NoSuchAlgorithmException, KeyManagementException {
    SSLContext sslContext = SSLContext.getInstance(protocol);
    sslContext.init(new KeyManager[0],
                    new TrustManager[]{new AcceptAllTrustManager()},
                    new SecureRandom());
    return sslContext;
  }

  private final SSLSocketFactory base;

  /**
   * Creates a <code>NullTrustSocketFactory</code> based on the default
   * provider and security protocol
   * @throws NoSuchAlgorithmException if no suitable security algorithm is available
   * @throws KeyManagementException if SSL context initialization fails
   */
  public NullTrustSocketFactory()
          throws NoSuchAlgorithmException, KeyManagementException {
    this(createContext().getSocketFactory());
  }

  /**
   * Creates a <code>NullTrustSocketFactory</code> based on specified Socket Factory.
   * @param base the javax.net.ssl.SSLSocketFactory to use
   */
  public NullTrustSocketFactory(SSLSocketFactory base) {
    Checks.notNull(base);
    this.base = base;
  }

  /**
   * Creates a socket based on specified parameters.
   * @return Socket
   * @throws IOException if socket creation fails
   */
  @Override
  public Socket createSocket()
          throws IOException {
    return base.createSocket();
  }

  /**
   * Creates a socket based on specified parameters.
   * @return Socket
   * @throws IOException if socket creation fails
   */
  @Override
  public Socket createSocket(String s, int i)
          throws IOException {
    return base.createSocket(s, i);
  }

  /**
   * Creates a socket based on specified parameters.
   * @return Socket
   * @throws IOException if socket creation fails
   */
  @Override
  public Socket createSocket(String s, int i, InetAddress inetAddress, int i1)
          throws IOException {
    return base.createSocket(s, i, inetAddress, i1);
  }

  /**
   * Creates a socket based on specified parameters.
   * @return Socket
   * @throws IOException if socket creation fails
   */
  @Override
  public Socket createSocket(InetAddress inetAddress, int i)
          throws IOException {
    return base.createSocket(inetAddress, i);
  }

  /**
   * Creates a socket based on specified parameters.
   * @return Socket
   * @throws IOException if socket creation fails
   */
  @Override
  public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1)
          throws IOException {
    return base.createSocket(inetAddress, i, inetAddress1, i1);
  }
}
