package com.elrorio.ssl;

import com.elrorio.util.ArrayUtils;

import javax.net.ssl.SSLEngine;

/**
 * Cipher suite configuration for client mode SSL engines.
 */
public class CipherSuiteConfig {

  public final String[] cipherSuites;

  /**
   * Creates CipherSuiteConfig instance for specified cipher suites
   * @param cipherSuites cipher suites
   */
  public CipherSuiteConfig(String... cipherSuites) {
    this.cipherSuites = cipherSuites;
  }

  /**
   * Switches specified SSLEngine to client mode and enables the configured
   * cipher suites, if any
   * @param sslEngine SSLEngine to configure
   */
  public void configure(SSLEngine sslEngine) {
    sslEngine.setUseClientMode(true);
    if (cipherSuites != null && cipherSuites.length > 0) {
      sslEngine.setEnabledCipherSuites(cipherSuites);
    }
  }

  @Override
  public String toString() {
    return label + ArrayUtils.toString(cipherSuites) + "}";
  }

  private static final String label = "";
}
