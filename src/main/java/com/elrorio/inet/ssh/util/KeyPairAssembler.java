/*
 * Turns private key data from bytes, a stream, a file or a string into a KeyPair by trying each
 * registered KeyPairFormat in turn. The constructor registers OpenSSH, PuTTY, ssh.com and VanDyke
 * readers for RSA and for DSA. The stream, file and string overloads all reduce their input to a
 * byte array and pass it to the byte-array overload, which is the only one that walks the format
 * list. Formats can be added or removed at run time, and addFormat allows each format only once.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {

    private static final int[] STRING_KEY = { 53, 2, 40, 77, 101 };

    private static final int BUFFER_SIZE      = 128;
    private static final String CHARSET_NAME  = decode("");
    private static final String NO_MATCH_MESSAGE = decode("");
    private static final String DUPLICATE_FORMAT_MESSAGE = decode("");

    /**
     * Order matters: restoreKeyPair returns the result of the first format that parses the data,
     * so earlier entries win when more than one format could read the same bytes.
     */
    private final List formats = new ArrayList();

    public KeyPairAssembler() {
        addFormat(new RSAFormat());
        addFormat(new DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
    }

    public boolean containsFormat(KeyPairFormat format) {
        Preconditions.checkNotNull(format);
        // Membership uses the formats' equals, so an equal but distinct instance counts as already
        // present.
        return formats.contains(format);
    }

    public void addFormat(KeyPairFormat format) {
        // Rejects a second equal format, so a list built only through addFormat holds no
        // duplicates.
        Preconditions.checkArgument(!containsFormat(format), DUPLICATE_FORMAT_MESSAGE);
        formats.add(format);
    }

    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        Preconditions.checkNotNull(bytes);
        Preconditions.checkNotNull((Object) passphrase);
        for (Iterator i = formats.iterator(); i.hasNext();) {
            KeyPairFormat format = (KeyPairFormat)i.next();
            // Any exception from a format, whatever its cause, is taken to mean "not this format",
            // and the next format is tried.
            try { return format.restoreKeyPair(bytes, passphrase); } catch (Exception e) { }
        }

        // Reached when the list is empty or when every format threw.
        throw new FormatException(NO_MATCH_MESSAGE);
    }

    public KeyPair restoreKeyPair(InputStream stream, String passphrase) 
                throws FormatException, IOException {

        Preconditions.checkNotNull(stream);
        Preconditions.checkNotNull((Object) passphrase);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[BUFFER_SIZE];

        // Reads in chunks of up to 128 bytes until end of stream; for example, a 300-byte key may
        // arrive as reads of 128, 128 and 44 bytes.
        int read = stream.read(buff);
        while (read != -1) {
            baos.write(buff, 0, read);
            read = stream.read(buff);
        }

        return restoreKeyPair(baos.toByteArray(), passphrase);
    }

    public KeyPair restoreKeyPair(File file, String passphrase) throws FormatException, IOException {
        FileInputStream stream = new FileInputStream(file);
        // The file stream is closed on every path, including when a FormatException or IOException
        // is thrown.
        try { return restoreKeyPair(stream, passphrase); } finally { StreamUtil.closeQuietly(stream); }
    }

    public KeyPair restoreKeyPair(String key, String passphrase) throws FormatException {
        try {
            // The string is encoded with the class's charset before parsing; an unsupported
            // charset surfaces as a FormatException carrying the encoding error's message.
            return restoreKeyPair(key.getBytes(CHARSET_NAME), passphrase);
        }
        catch (UnsupportedEncodingException e) { 
            throw new FormatException(e.getMessage());
        }
        catch (FormatException e) { 
            throw e;
        }
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ STRING_KEY[i % 5]);
        }
        return new String(chars).intern();
    }

}
