package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyMaterial;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.HexCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * PuTTY private key files (.ppk) of versions 2 and 3, unencrypted or
 * encrypted with aes256-cbc: version 2 derives the key with SHA-1 and
 * authenticates with HMAC-SHA1, version 3 derives key, IV and MAC key with
 * Argon2 and authenticates with HMAC-SHA-256.
 */
public abstract class PuTTYFormat implements KeyPairFormat {

    private static final String CIPHER = "aes256-cbc";

    private final CipherFactory cipherFactory = new CipherFactory();

    /** The SSH name of the key type, e.g. "ssh-rsa". */
    protected abstract String getKeyType();

    /** Reads the key from its public blob (after the key type) and its private blob. */
    protected abstract KeyPairSpec readKey(InputStream publicBlob, InputStream privateBlob) throws IOException;

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        try {
            Map<String, String> fields = readFields(bytes);
            int version = fields.containsKey("PuTTY-User-Key-File-3") ? 3 : 2;
            String keyType = fields.get("PuTTY-User-Key-File-" + version);
            if (!getKeyType().equals(keyType)) throw new FormatException("not a PuTTY " + getKeyType() + " key");
            String encryption = fields.get("Encryption");
            if (!encryption.equals(CIPHER) && !encryption.equals("none")) {
                throw new FormatException("unsupported encryption: " + encryption);
            }
            boolean encrypted = encryption.equals(CIPHER);
            byte[] publicBlob = Base64.getDecoder().decode(fields.get("Public-Lines"));
            byte[] privateBlob = Base64.getDecoder().decode(fields.get("Private-Lines"));
            byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);

            byte[] macKey;
            if (version == 3) {
                macKey = new byte[0];
                if (encrypted) {
                    byte[] derived = argon2(fields, pass, 32 + 16 + 32);
                    privateBlob = decrypt(privateBlob, Arrays.copyOf(derived, 32), Arrays.copyOfRange(derived, 32, 48));
                    macKey = Arrays.copyOfRange(derived, 48, 80);
                }
            } else {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                if (encrypted) {
                    byte[] key = new byte[40];
                    for (int i = 0; i < 2; i++) {
                        sha1.update(new byte[] { 0, 0, 0, (byte) i });
                        System.arraycopy(sha1.digest(pass), 0, key, i * 20, 20);
                    }
                    privateBlob = decrypt(privateBlob, Arrays.copyOf(key, 32), new byte[0]);
                }
                sha1.update("putty-private-key-file-mac-key".getBytes(StandardCharsets.US_ASCII));
                macKey = sha1.digest(encrypted ? pass : new byte[0]);
            }
            ByteArrayOutputStream macData = new ByteArrayOutputStream();
            SshString.writeValue(keyType, "US-ASCII", macData);
            SshString.writeValue(encryption, "US-ASCII", macData);
            SshString.writeValue(fields.get("Comment"), "UTF-8", macData);
            SshString.writeValue(publicBlob, macData);
            SshString.writeValue(privateBlob, macData);
            HMac mac = new HMac(version == 3 ? (Digest) new SHA256Digest() : new SHA1Digest());
            mac.init(new KeyParameter(macKey));
            mac.update(macData.toByteArray(), 0, macData.size());
            byte[] expected = new byte[mac.getMacSize()];
            mac.doFinal(expected, 0);
            if (!HexCodec.toHexString(expected, "").equalsIgnoreCase(fields.get("Private-MAC"))) {
                throw new FormatException("wrong passphrase or corrupt key file");
            }

            InputStream publicIn = new ByteArrayInputStream(publicBlob);
            SshString.readValue(publicIn); // the key type, as in the header
            return readKey(publicIn, new ByteArrayInputStream(privateBlob)).createKeyPair();
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new FormatException(e.toString());
        }
    }

    // "Name: value" lines; the value of "Xxx-Lines: n" is the n lines that follow it, joined
    private static Map<String, String> readFields(byte[] bytes) throws IOException, FormatException {
        Map<String, String> fields = new HashMap<String, String>();
        InputStream in = new ByteArrayInputStream(bytes);
        for (String line = ReadUtil.readLine(in); line != null; line = ReadUtil.readLine(in)) {
            int colon = line.indexOf(": ");
            if (colon < 0) throw new FormatException("not a PuTTY key file");
            String name = line.substring(0, colon);
            String value = line.substring(colon + 2);
            if (name.endsWith("-Lines")) {
                StringBuilder lines = new StringBuilder();
                for (int i = Integer.parseInt(value); i > 0; i--) lines.append(ReadUtil.readLine(in));
                value = lines.toString();
            }
            fields.put(name, value);
        }
        return fields;
    }

    private static byte[] argon2(Map<String, String> fields, byte[] pass, int length) throws FormatException {
        String kdf = fields.get("Key-Derivation");
        int type = kdf.equals("Argon2id") ? Argon2Parameters.ARGON2_id
                 : kdf.equals("Argon2i") ? Argon2Parameters.ARGON2_i
                 : kdf.equals("Argon2d") ? Argon2Parameters.ARGON2_d : -1;
        if (type < 0) throw new FormatException("unsupported key derivation: " + kdf);
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        generator.init(new Argon2Parameters.Builder(type)
                           .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                           .withMemoryAsKB(Integer.parseInt(fields.get("Argon2-Memory")))
                           .withIterations(Integer.parseInt(fields.get("Argon2-Passes")))
                           .withParallelism(Integer.parseInt(fields.get("Argon2-Parallelism")))
                           .withSalt(HexCodec.fromHexString(fields.get("Argon2-Salt"), ""))
                           .build());
        byte[] derived = new byte[length];
        generator.generateBytes(pass, derived);
        return derived;
    }

    private byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        return cipherFactory.createDecipher(CIPHER, new KeyMaterial(key, iv)).doFinal(data);
    }
}
