/*
 * Reads a KeyStore by trying each configured KeyStoreReader in order against the StreamResource
 * and returning the first result, and writes by storing the KeyStore into the resource's output
 * stream under the same password. Each read attempt opens its own input stream through readFrom
 * and closes it afterwards. Permission checks go to the resource, and withResource builds a copy
 * bound to another resource with the same password and readers.
 */
package com.elrorio.keystore.io;

import com.elrorio.d.stream.KeyStoreReader;
import com.elrorio.d.stream.KeyStoreSource;
import com.elrorio.d.stream.StreamResource;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

/**
 * @noinspection ALL
 */
public class FailoverKeyStoreSource implements KeyStoreSource<KeyStore> {

    private final StreamResource streamResource;

    private final String                       password;
    private final KeyStoreReader<KeyStore>[] readers;

    /**
     * Resource and password must be non-null; the readers array is kept as given, and an empty one
     * makes every read fail.
     */
    public FailoverKeyStoreSource(final StreamResource streamResource, final String password, final KeyStoreReader<KeyStore>... readers) {
        Preconditions.checkNotNull(streamResource);
        this.streamResource = streamResource;
        Preconditions.checkNotNull((Object) password);
        this.password = password;
        this.readers = readers;
    }

    @Override
    public boolean writeAllowed() {
        return streamResource.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return streamResource.readAllowed();
    }

    @Override
    public void write(final KeyStore value) throws IOException {
        OutputStream outputStream = streamResource.getOutputStream();
        try {
            // Any failure from store, including an unloaded KeyStore, becomes an IOException; the
            // stream is closed whether or not storing succeeded.
            value.store(outputStream, password.toCharArray());
        }
        catch (Exception e) {
            throw StreamUtil.toIOException(e);
        }
        finally {
            StreamUtil.closeQuietly(outputStream);
        }
    }

    @Override
    public KeyStore read() throws IOException {
        boolean flag = SourceState.flag;
        // Order matters: with readers A then B, if A throws, B gets a freshly opened stream, and
        // the first success wins.
        for (KeyStoreReader<KeyStore> reader : readers) {
            KeyStore keyStore;
            try {
                keyStore = readFrom(reader);
            }
            catch (Exception e) {
                // A failing reader is normally skipped; when the flag read at entry is set, the
                // first failure ends the search.
                if (flag) {
                    break;
                }
                continue;
            }

            if (ConfigFlags.VALUE != 0) {
                SourceState.flag = !flag;
            }

            return keyStore;
        }

        // Reached when there are no readers or none succeeded; the reader exceptions are not
        // attached.
        throw new IOException(LABELS[3]);
    }

    @Override
    public KeyStoreSource<KeyStore> withResource(final StreamResource streamResource) {
        return new FailoverKeyStoreSource(streamResource, password, readers);
    }

    @Override
    public String toString() {
        boolean flag = SourceState.flag;
        // Labels are joined around the resource and reader list in the order 0, 2, 1.
        String string = LABELS[0] +
                this.streamResource +
                LABELS[2] +
                LABELS[1] +
                Arrays.asList(readers) +
                '}';

        if (flag) {
            ConfigFlags.VALUE++;
        }

        return string;
    }

    /**
     * Filled once in the static initializer; index 3 is the read failure message, the rest frame
     * toString.
     */
    private static final String[] LABELS;

    private KeyStore readFrom(final KeyStoreReader<KeyStore> reader) throws Exception {
        // A new stream per attempt means bytes consumed by an earlier failing reader never affect
        // the next one.
        InputStream inputStream = streamResource.getInputStream();
        try {
            return reader.read(inputStream);
        }
        finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    // Decodes an XOR-masked string literal.
    private static String intern(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        LABELS = new String[4];
        LABELS[0] = intern("".toCharArray());
        LABELS[1] = intern("".toCharArray());
        LABELS[2] = intern("".toCharArray());
        LABELS[3] = intern("".toCharArray());
    }
}
