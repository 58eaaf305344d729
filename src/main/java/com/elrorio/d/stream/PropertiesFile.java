/*
 * Loads and saves a Properties object through a StreamResource, optionally passing entries through
 * a StringCipher. write encodes first and then stores, while read loads first and then decodes,
 * and both close their stream in a finally block. With a cipher present, a clone is transformed,
 * so the caller's object stays untouched, and the key set is narrowed by a KeyFilter before
 * EncodeAction or DecodeAction rewrites entries. Without a cipher, the same Properties object
 * passes straight through.
 */
package com.elrorio.d.stream;

import com.elrorio.util.Lists;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;
import com.elrorio.collect.ArrayConverter;
import com.elrorio.collect.FilteredIterator;
import com.elrorio.crypto2.StringCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class PropertiesFile implements Store<Properties> {

    // properties
    protected final StreamResource source;
    /**
     * Key names from the constructor, held as a list; toString shows them.
     */
    protected final List<String> keys;
    /**
     * May be null, in which case values are stored and loaded unchanged.
     */
    protected final StringCipher transformer;

    public PropertiesFile(StreamResource source, StringCipher transformer, String... keys) {
        Preconditions.checkNotNull(source);
        this.source = source;
        this.keys = Lists.toList(keys);
        this.transformer = transformer;
    }

    public PropertiesFile(StreamResource source) {
        // Passes a null cipher and no keys, so this store reads and writes properties as they are.
        this(source, null);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    // Store implementation

    public void write(Properties p) throws IOException {
        p = encodeProperties(p);
        OutputStream stream = source.getOutputStream();
        try {
            p.store(stream, "");
        } finally {
            StreamUtil.closeQuietly(stream);
        }
    }

    public Properties read() throws IOException {
        Properties p = new Properties();
        InputStream stream = source.getInputStream();
        try {
            p.load(stream);
            // Decoding happens before the finally block, so a decode failure still closes the
            // stream.
            p = decodeProperties(p);
            return p;
        } finally {
            StreamUtil.closeQuietly(stream);
        }
    }

    // other methods

    public StreamResource getSource() {
        return source;
    }

    // Object overrides

    @Override
    public String toString() {
        return strings[1] + source + strings[0] + keys + "";
    }

    // helper methods

    protected Properties encodeProperties(Properties p) throws IOException {
        if (transformer == null) {
            return p;
        }
        try {
            // Works on a clone so the caller's object is never changed; the iterator walks the
            // original's key set while the action writes into the clone, so the collection being
            // iterated is not modified.
            Properties encoded = (Properties) p.clone();
            ArrayConverter.forEach(FilteredIterator.filter(p.keySet().iterator(), new KeyFilter(this, null)), new EncodeAction(this, encoded, null));
            return encoded;
        } catch (Exception e) {
            // Any failure from the filter, the actions or the cipher is converted by
            // StreamUtil.toIOException and rethrown.
            throw StreamUtil.toIOException(e);
        }
    }

    protected Properties decodeProperties(Properties p) throws IOException {
        if (transformer == null) {
            return p;
        }
        try {
            Properties decoded = (Properties) p.clone();
            ArrayConverter.forEach(FilteredIterator.filter(p.keySet().iterator(), new KeyFilter(this, null)), new DecodeAction(this, decoded, null));
            return decoded;
        } catch (Exception e) {
            throw StreamUtil.toIOException(e);
        }
    }

    private static final String[] strings;

    // decodes the toString fragments
    static {
        String[] values = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 94; break;
                case 1: key = 56; break;
                case 2: key = 115; break;
                case 3: key = 78; break;
                default: key = 112; break;
            }
            chars[i] ^= key;
        }
        values[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 94; break;
                case 1: key = 56; break;
                case 2: key = 115; break;
                case 3: key = 78; break;
                default: key = 112; break;
            }
            chars[i] ^= key;
        }
        values[1] = new String(chars).intern();
        strings = values;
    }
}
