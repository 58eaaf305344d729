/*
 * Builds SSLContext instances from key material and an SslContextFactory2, which supplies the key
 * manager factory, the trust manager factory and the context for a protocol. A shared settings
 * object starts from SslContextFactory2.createDefault in the static initializer, and loadSettings
 * can replace it from a properties file. The createSslContext overloads take their settings as an
 * argument instead. Each overload wraps setup failures in SslSetupException, and the overloads
 * differ in where key and trust managers come from.
 */
package com.elrorio.ssl;

import com.elrorio.keystore.KeyStores;
import com.elrorio.d.stream.FileSource;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {

  /**
   * Mutable shared state, replaced by loadSettings only after a successful read; no
   * createSslContext overload here reads it.
   */
  public static SslContextFactory2 settings;

  private static final String[] labels = {"", "", "", ""};

  public static void loadSettings(String path) {
    loadSettings(new File(path));
  }

  public static void loadSettings(File file) {
    try {
      SSLParametersFile parametersFile = new SSLParametersFile(new FileSource(file));
      // An unreadable file leaves the current settings untouched and reports nothing.
      if (!parametersFile.readAllowed()) return;
      settings = parametersFile.read();
    } catch (Exception e) {
      // Any failure, including a malformed file, is logged as a warning and keeps the previous
      // settings, so no exception reaches the caller.
      Logger.getLogger(labels[1]).log(Level.WARNING, labels[0], e);
    }
  }

  public static SSLContext createSslContext(String protocol,
                                            PrivateKey privateKey,
                                            Certificate[] publicCertificate,
                                            Certificate[] caCertificates,
                                            SslContextFactory2 settings,
                                            boolean trustAll) throws SslSetupException {
    try {
      // The private key, its chain and the CA certificates go into a key store obtained through
      // KeyStores, using the type named by settings.store.
      KeyStore keyStore = createKeyStore(labels[2],
                                         privateKey,
                                         publicCertificate,
                                         caCertificates,
                                         settings.store);
      // The empty password here matches the empty char array the key entry was stored under, so
      // the key manager factory can recover the key.
      return createSslContext(protocol, keyStore, "", settings, trustAll);
    } catch (SslSetupException e) {
      // An SslSetupException from the nested call is rethrown as is, so it is not wrapped twice.
      throw e;
    } catch (Exception e) {
      throw new SslSetupException(e);
    }
  }

  public static SSLContext createSslContext(String protocol,
                                            KeyStore keyStore,
                                            String password,
                                            SslContextFactory2 settings,
                                            boolean trustAll) throws SslSetupException {
    try {
      KeyManagerFactory keyManagerFactory = settings.createKeyManagerFactory();
      // A null password is treated as an empty one rather than passed through.
      char[] passwordChars = password == null ? new char[0] : password.toCharArray();
      keyManagerFactory.init(keyStore, passwordChars);
      KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

      TrustManager[] trustManagers = SslContextFactory.trustManagers;
      // Unless trustAll is set, trust decisions come from the certificates held in the same key
      // store that supplies the key.
      if (!trustAll) {
        TrustManagerFactory tmf = settings.createTrustManagerFactory();
        tmf.init(keyStore);
        trustManagers = tmf.getTrustManagers();
      }

      SSLContext sslContext = settings.createSslContext(protocol);
      sslContext.init(keyManagers, trustManagers, new SecureRandom());
      return sslContext;
    } catch (Exception e) {
      throw new SslSetupException(e);
    }
  }

  public static SSLContext createSslContext(String protocol,
                                            KeyStore keyStore,
                                            String password,
                                            SslContextFactory2 settings)
          throws SslSetupException {
    try {
      KeyManagerFactory keyManagerFactory = settings.createKeyManagerFactory();
      char[] passwordChars = password == null ? new char[0] : password.toCharArray();
      keyManagerFactory.init(keyStore, passwordChars);
      KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

      // Falls back to the platform's default trust managers unless the key store qualifies for trust checks
      TrustManager[] trustManagers = null;
      if (KeyStores.hasCertificates(keyStore)) {
        TrustManagerFactory tmf = settings.createTrustManagerFactory();
        tmf.init(keyStore);
        trustManagers = tmf.getTrustManagers();
      }

      SSLContext sslContext = settings.createSslContext(protocol);
      sslContext.init(keyManagers, trustManagers, new SecureRandom());
      return sslContext;
    } catch (Exception e) {
      throw new SslSetupException(e);
    }
  }

  public static SSLContext createSslContext(String protocol, SslContextFactory2 settings)
          throws SslSetupException {
    try {
      SSLContext sslContext = settings.createSslContext(protocol);
      // Null key and trust managers make SSLContext.init search the installed security providers
      // for default factories.
      sslContext.init(null, null, new SecureRandom());
      return sslContext;
    } catch (Exception e) {
      throw new SslSetupException(e);
    }
  }

  private static KeyStore createKeyStore(String alias,
                                         PrivateKey privateKey,
                                         Certificate[] publicCertificate,
                                         Certificate[] caCertificates,
                                         String keyStoreType) throws Exception {
    KeyStore keyStore = KeyStores.loadKeyStore(labels[3], "", keyStoreType);
    // A private key entry needs its certificate chain, so publicCertificate is required here; the
    // entry is protected with an empty password.
    keyStore.setKeyEntry(alias, privateKey, new char[0], publicCertificate);
    KeyStores.addCertificates(keyStore, caCertificates);
    return keyStore;
  }

  /**
   * The class holds only static helpers, so it is not instantiated.
   */
  private SslContextFactory() {}

  static {
    // Runs once when the class is loaded, so the shared settings hold defaults until loadSettings
    // replaces them.
    settings = SslContextFactory2.createDefault();
  }

  /**
   * A single array shared by every context built with trustAll set, in place of trust managers
   * derived from a key store.
   */
  private static final TrustManager[] trustManagers = {new AcceptAllTrustManager()};
}
