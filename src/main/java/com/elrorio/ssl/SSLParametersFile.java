/*
 * Stores SslContextFactory2 settings as a properties file, through a PropertiesStorage over the
 * given stream resource. Read and write permission checks are delegated to that storage. Writing
 * maps provider, algorithm and key store type to three property keys. Reading maps them back and
 * substitutes defaults for absent keys.
 */
package com.elrorio.ssl;

import com.elrorio.util.Marker;
import com.elrorio.util.stream.PropertiesStorage;
import com.elrorio.util.stream.Storage;
import com.elrorio.d.stream.StreamResource;

import java.io.IOException;
import java.util.Properties;

@Marker
public class SSLParametersFile implements Storage<SslContextFactory2> {

  private static final String PROVIDER = "";

  private static final String ALGORITHM = "";

  private static final String KEYSTORE_PROVIDER = "";

  private final Storage<Properties> base;

  public SSLParametersFile(StreamResource resource) {
    base = new PropertiesStorage(resource);
  }

  public boolean writeAllowed() {
    return base.writeAllowed();
  }

  public boolean readAllowed() {
    return base.readAllowed();
  }

  public void write(SslContextFactory2 settings) throws IOException {
    Properties properties = new Properties();
    // Provider and algorithm are set unconditionally, and Properties rejects null values, so both
    // must be non-null here.
    properties.setProperty(PROVIDER, settings.provider);
    properties.setProperty(ALGORITHM, settings.algorithm);
    // The store entry is left out when null, so a later read falls back to
    // SslContextFactory2.DEFAULT_STORE.
    if (settings.store != null) properties.setProperty(KEYSTORE_PROVIDER, settings.store);

    base.write(properties);
  }

  public SslContextFactory2 read() throws IOException {
    Properties properties = base.read();
    // Algorithm is passed first and provider second. Both are trimmed and default to empty
    // strings, while the key store value is used as stored, without trimming.
    return new SslContextFactory2(properties.getProperty(ALGORITHM, "").trim(),
                             properties.getProperty(PROVIDER, "").trim(),
                             properties.getProperty(KEYSTORE_PROVIDER, SslContextFactory2.DEFAULT_STORE));
  }

  @Override
  public String toString() {
    return "" + base + "}";
  }
}
