/*
 * Turns an ssh.com private key file into a KeyPair. readRecord checks the armour line, gathers the
 * headers and the Base64 body, checks the magic number and pulls out the key type, the cipher name
 * and the key data. restoreKeyPair then checks the key type, decrypts the record with the
 * passphrase and hands it to the subclass's parser, whose spec builds the pair. Any failure on the
 * way comes out as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * ssh.com (SSH Communications Security) private key files: a
 * "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----" armour with "Name: value"
 * headers around a Base64 body, which holds the magic number, the key type,
 * the cipher and the key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    /**
     * Compared with the first int of the decoded body; any other value rejects the file.
     */
    private static final int MAGIC = 0x3f6ff9eb;

    /** An obfuscator's switch: nothing sets it, so it stays false. */
    public static boolean controlFlag;

    /** The name that the ssh.com key type of this format contains. */
    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record rec) throws IOException;

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        try {
            Record rec = readRecord(bytes);
            // This is a case-insensitive substring match: a subclass name "rsa" accepts any key
            // type containing "RSA" anywhere.
            if (rec.getAlgorithm().toLowerCase().indexOf(getAlgorithm().toLowerCase()) < 0) {
                throw new FormatException("not an ssh.com key of this type: " + rec.getAlgorithm());
            }
            rec = rec.decrypt(new CipherFactory(), new KeyFactory(passphrase));
            return restoreKeyPair(rec).createKeyPair();
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // Only the exception's text is kept; the cause is not chained, so the stack trace ends
            // here.
            throw new FormatException(e.toString());
        }
    }

    private static Record readRecord(byte[] bytes) throws IOException, FormatException {
        InputStream in = new ByteArrayInputStream(bytes);
        String line = ReadUtil.readLine(in);
        if (line == null || !line.startsWith("---- BEGIN SSH2 ")) throw new FormatException("not an ssh.com key file");

        Map comments = new HashMap();
        StringBuilder body = new StringBuilder();
        // Reads lines up to the END line or the end of input. Lines with a colon are headers, and
        // the rest are Base64 text joined with their spaces trimmed.
        for (line = ReadUtil.readLine(in); line != null && !line.startsWith("---- END "); line = ReadUtil.readLine(in)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                body.append(line.trim());
                continue;
            }
            String value = line.substring(colon + 1).trim();
            // A value ending in a backslash continues on the next line, so "abc\" followed by
            // "def" gives "abcdef". A later header with the same name replaces the earlier one.
            while (value.endsWith("\\")) {
                value = value.substring(0, value.length() - 1) + ReadUtil.readLine(in).trim();
            }
            comments.put(line.substring(0, colon), value);
        }

        DataReader reader = new DataReader(new ByteArrayInputStream(Base64.getDecoder().decode(body.toString())));
        if (reader.readInt() != MAGIC) throw new FormatException("bad ssh.com key magic number");
        reader.readInt(); // total length
        String algorithm = reader.readString();
        String encryptionAlgorithm = reader.readString();
        return new Record(algorithm, encryptionAlgorithm, comments, reader.readStringAsByteArray());
    }
}
