package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Level2;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents configuration for an <code>Transport</code> instance.
 */
public class TransportConfiguration {
  private Level2 loggerLevel = Level2.FOUR;
  private PrintStream loggerStream = System.out;
  private boolean checkMac = true;
  private boolean checkServerKeySignature = true;
  private String banner = "";
  private String protocolVersion = strings[1];
  private String softVersion = strings[0];
  private String comments = "";
  private final Map keys = Collections.synchronizedMap(new HashMap());
  private AlgorithmFactory algorithmFactory = null;
  private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();

  /**
   * Default constructor.
   */
  public TransportConfiguration() {
    algorithmFactory = AlgorithmFactory.defaultFactory();
  }

  /**
   * Retrieves a <code>Level2</code> instance representing logging level.
   *
   * @return an <code>Level2</code> instance representing logging level.
   */
  public Level2 getLoggerLevel() {
    return loggerLevel;
  }

  /**
   * Sets a <code>Level2</code> instance representing logging level.
   *
   * @param loggerLevel logging level to be set.
   */
  public void setLoggerLevel(Level2 loggerLevel) {
    Preconditions.checkNotNull(loggerLevel);
    this.loggerLevel = loggerLevel;
  }

  /**
   * Retrieves a <code>PrintStream</code> instance to be used for logging.
   *
   * @return a <code>PrintStream</code> instance to be used for logging.
   */
  public PrintStream getLoggerStream() {
    return loggerStream;
  }

  /**
   * Sets a <code>PrintStream</code> instance to be used for logging.
   *
   * @param loggerStream a <code>PrintStream</code> instance to be set.
   */
  public void setLoggerStream(PrintStream loggerStream) {
    Preconditions.checkNotNull(loggerStream);
    this.loggerStream = loggerStream;
  }

  /**
   * Creates a <code>SshLogger</code> instance based on current profile's
   * logger settings.
   *
   * @return <code>SshLogger</code> instance.
   */
  public SshLogger createLogger() {
    return new SshLogger(loggerLevel, loggerStream);
  }

  /**
   * Return <code>true</code> if mac checking is done, <code>false</code>
   * otherwise.
   *
   * @return <code>true</code> if mac checking is done, <code>false</code>
   * otherwise.
   */
  public boolean checkMac() {
    return checkMac;
  }

  /**
   * Sets mac check.
   *
   * @param checkMac a <code>boolean</code> indicating if mac must be checked or
   * not.
   */
  public void checkMac(boolean checkMac) {
    this.checkMac = checkMac;
  }

  /**
   * Returns a <code>boolean</code> indicating if server's key signature must
   * be checked.
   *
   * @return a <code>boolean</code> indicating if server's key signature must
   * be checked.
   */
  public boolean checkServerKeySignature() {
    return checkServerKeySignature;
  }

  /**
   * Sets key signature check.
   *
   * @param checkServerKeySignature a <code>boolean</code> indicating if server
   * key signature must be checked or not.
   */
  public void checkServerKeySignature(boolean checkServerKeySignature) {
    this.checkServerKeySignature = checkServerKeySignature;
  }

  /**
   * Gets the banner to be used at initial handshake.
   *
   * @return <code>String</code> banner.
   */
  public String getBanner() {
    return banner;
  }

  /**
   * Sets the banner to be used at initial handshake.
   *
   * @param banner <code>String</code> banner.
   */
  public void setBanner(String banner) {
    this.banner = banner;
  }

  /**
   * Gets the protocol version to be used at initial handshake.
   *
   * @return <code>String<code> protocol version.
   */
  public String getProtocolVersion() {
    return protocolVersion;
  }

  /**
   * Sets the protocol version to be used at initial handshake.
   *
   * @param protocolVersion <code>String<code> protocol version to be set.
   */
  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  /**
   * Gets the software version to be used at initial handshake.
   *
   * @return <code>String<code> software version.
   */
  public String getSoftVersion() {
    return softVersion;
  }

  /**
   * Sets the software version to be used at initial handshake.
   *
   * @param softVersion <code>String</code> software version to be set.
   */
  public void setSoftVersion(String softVersion) {
    this.softVersion = softVersion;
  }

  /**
   * Gets the comments to be used at initial handshake.
   *
   * @return <code>String</code> comments to be used at initial handshake.
   */
  public String getComments() {
    return comments;
  }

  /**
   * Sets the comments that will be used at initial handshake.
   *
   * @param comments <code>String</code> comments to be set.
   */
  public void setComments(String comments) {
    this.comments = comments;
  }

  /**
   * Creates a protocol version instance based on given banner elements from
   * this profile.
   *
   * @return <code>ProtocolVersion</code> instance.
   */
  public ProtocolVersion createProtocolVersion() {
    return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
  }

  /**
   * Returns associative array with keys.
   *
   * @return associative array with keys.
   */
  public Map getKeys() {
    return new HashMap(keys);

  }

  /**
   * Returns the <code>AlgorithmFactory</code> used by this
   * configuration.
   *
   * @return the <code>AlgorithmFactory</code> instance used by
   * this configuration.
   */
  public AlgorithmFactory getAlgorithmFactory() {
    return algorithmFactory;
  }

  /**
   * Sets the <code>AlgorithmFactory</code> used by this
   * configuration.
   *
   * @param algorithmFactory an <code>AlgorithmFactory</code> instance to be
   * used by this configuration.
   */
  public void setAlgorithmFactory(AlgorithmFactory algorithmFactory) {
    Preconditions.checkNotNull(algorithmFactory);
    this.algorithmFactory = algorithmFactory;
  }

  /**
   * Gets current <code>HostKeyVerifier</code> instance for this configuration.
   *
   * @return current <code>HostKeyVerifier</code> instance for this
   * configuration.
   */
  public HostKeyVerifier getHostKeyVerifier() {
    return hostKeyVerifier;
  }

  /**
   * Sets <code>HostKeyVerifier</code> instance for this configuration.
   *
   * @param hostKeyVerifier a <code>HostKeyVerifier</code> instance to be used
   * by this configuration.
   */
  public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
    Preconditions.checkNotNull(hostKeyVerifier);
    this.hostKeyVerifier = hostKeyVerifier;
  }

  private static final String[] strings;
  static {
    char[] b = "".toCharArray();
    int n = b.length;
    char[] c = new char[n];
    int j = 0;
    for (int i = 0; i < n; i++) {
        switch (i % 5) {
        case 0: j = 0x40; break;
        case 1: j = 0x5; break;
        case 2: j = 0x61; break;
        case 3: j = 0x16; break;
        default: j = 0x51; break;
        };
        c[i] = (char)((int)b[i] ^ j);
    }
    strings = (new String[] { new String(c).intern(), new String(c).intern() });
  }
}
