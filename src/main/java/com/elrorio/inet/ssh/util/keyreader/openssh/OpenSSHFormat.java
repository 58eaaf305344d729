package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyMaterial;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.HexCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.generators.BCrypt;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * OpenSSH private key files: the legacy PEM form ("-----BEGIN RSA PRIVATE
 * KEY-----", encrypted as "Proc-Type: 4,ENCRYPTED" with a "DEK-Info" header)
 * and the "openssh-key-v1" form ("-----BEGIN OPENSSH PRIVATE KEY-----",
 * bcrypt-pbkdf key derivation when encrypted).
 */
public abstract class OpenSSHFormat implements KeyPairFormat {

    private static final String NEW_FORMAT_TYPE = "OPENSSH PRIVATE KEY";
    private static final byte[] NEW_FORMAT_MAGIC = "openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII);

    private final CipherFactory cipherFactory = new CipherFactory();

    /** The SSH name of the key type, e.g. "ssh-rsa". */
    public abstract String getKeyType();

    /** The PEM type of the legacy form, e.g. "RSA PRIVATE KEY". */
    protected abstract String getPemType();

    /** Reads the key from the fields that follow the key type in the SSH encoding of a private key. */
    public abstract KeyPairSpec readKey(InputStream in) throws IOException;

    /** Reads the key from the ASN.1 sequence of the legacy PEM form. */
    protected abstract KeyPairSpec readKey(ASN1Sequence sequence);

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        try {
            PemObject pem = new PemReader(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.US_ASCII)).readPemObject();
            if (pem == null) throw new FormatException("no PEM block");
            byte[] pass = passphrase.getBytes(StandardCharsets.UTF_8);
            KeyPairSpec spec;
            if (pem.getType().equals(NEW_FORMAT_TYPE)) {
                spec = readNewFormat(pem.getContent(), pass);
            } else if (pem.getType().equals(getPemType())) {
                byte[] content = decryptPem(pem, pass);
                spec = readKey(ASN1Sequence.getInstance(new ASN1InputStream(content).readObject()));
            } else {
                throw new FormatException("not an OpenSSH " + getKeyType() + " key: " + pem.getType());
            }
            return spec.createKeyPair();
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new FormatException(e.toString());
        }
    }

    private byte[] decryptPem(PemObject pem, byte[] pass) throws GeneralSecurityException {
        String dekInfo = null;
        for (Iterator i = pem.getHeaders().iterator(); i.hasNext();) {
            PemHeader header = (PemHeader) i.next();
            if (header.getName().equals("DEK-Info")) dekInfo = header.getValue();
        }
        if (dekInfo == null) return pem.getContent();

        String cipherName = dekInfo.substring(0, dekInfo.indexOf(','));
        byte[] iv = HexCodec.fromHexString(dekInfo.substring(dekInfo.indexOf(',') + 1), "");
        // EVP_BytesToKey with MD5, salted with the first 8 bytes of the IV
        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(pass, Arrays.copyOf(iv, 8));
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(cipherFactory.getKeyLength(cipherName) * 8)).getKey();
        return cipherFactory.createDecipher(cipherName, new KeyMaterial(key, iv)).doFinal(pem.getContent());
    }

    private KeyPairSpec readNewFormat(byte[] content, byte[] pass) throws IOException, GeneralSecurityException, FormatException {
        if (!Arrays.equals(Arrays.copyOf(content, NEW_FORMAT_MAGIC.length), NEW_FORMAT_MAGIC)) {
            throw new FormatException("not an openssh-key-v1 key");
        }
        InputStream in = new ByteArrayInputStream(content, NEW_FORMAT_MAGIC.length, content.length);
        String cipherName = SshString.readValue(in, "US-ASCII");
        String kdfName = SshString.readValue(in, "US-ASCII");
        InputStream kdfOptions = new ByteArrayInputStream(SshString.readValue(in));
        if (SshUint32.readIntFrom(in) != 1) throw new FormatException("not a single key");
        SshString.readValue(in); // the public key, which the private section repeats
        byte[] section = SshString.readValue(in);

        if (!cipherName.equals("none")) {
            if (!kdfName.equals("bcrypt")) throw new FormatException("unsupported key derivation: " + kdfName);
            byte[] salt = SshString.readValue(kdfOptions);
            int rounds = SshUint32.readIntFrom(kdfOptions);
            int keyLength = cipherFactory.getKeyLength(cipherName);
            byte[] derived = BCrypt.pbkdfGenerate(pass, salt, rounds, keyLength + cipherFactory.getIvLength(cipherName));
            section = cipherFactory.createDecipher(cipherName,
                          new KeyMaterial(Arrays.copyOf(derived, keyLength), Arrays.copyOfRange(derived, keyLength, derived.length)))
                          .doFinal(section);
        }

        InputStream sectionIn = new ByteArrayInputStream(section);
        if (SshUint32.readIntFrom(sectionIn) != SshUint32.readIntFrom(sectionIn)) {
            throw new FormatException("wrong passphrase");
        }
        String keyType = SshString.readValue(sectionIn, "US-ASCII");
        if (!keyType.equals(getKeyType())) throw new FormatException("not a " + getKeyType() + " key: " + keyType);
        return readKey(sectionIn);
    }
}
