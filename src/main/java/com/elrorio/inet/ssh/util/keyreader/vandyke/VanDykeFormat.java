package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.OpenSSHFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;

/**
 * VanDyke (SecureCRT) private key files, read in their plainest form: an
 * RFC 4716 style "---- BEGIN SSH2 PRIVATE KEY ----" armour, whose "Name:
 * value" headers are skipped, around a Base64 body that holds the key type
 * and the private key fields in SSH encoding, as OpenSSH's private section
 * has them. Encrypted bodies are not read.
 */
public abstract class VanDykeFormat implements KeyPairFormat {

    private final OpenSSHFormat keyReader;

    protected VanDykeFormat(OpenSSHFormat keyReader) {
        this.keyReader = keyReader;
    }

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        try {
            InputStream in = new ByteArrayInputStream(bytes);
            String line = ReadUtil.readLine(in);
            // The first line must match exactly. Trailing spaces or any other armour, such as an
            // encrypted one, are rejected.
            if (line == null || !line.equals("---- BEGIN SSH2 PRIVATE KEY ----")) {
                throw new FormatException("not a VanDyke private key file");
            }
            StringBuilder body = new StringBuilder();
            for (line = ReadUtil.readLine(in); line != null && !line.startsWith("---- END "); line = ReadUtil.readLine(in)) {
                // A header ending in a backslash also swallows the lines after it, up to one
                // without a backslash. None of these lines reaches the body.
                boolean header = line.indexOf(':') >= 0;
                while (header && line.endsWith("\\")) line = ReadUtil.readLine(in);
                if (!header) body.append(line.trim());
            }

            InputStream key = new ByteArrayInputStream(Base64.getDecoder().decode(body.toString()));
            // The key type must equal the reader's type exactly. The rest of the stream is handed
            // to the OpenSSH reader unchanged.
            String keyType = SshString.readValue(key, "US-ASCII");
            if (!keyType.equals(keyReader.getKeyType())) throw new FormatException("not a " + keyReader.getKeyType() + " key");
            return keyReader.readKey(key).createKeyPair();
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            throw new FormatException(e.toString());
        }
    }
}
