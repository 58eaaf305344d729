/*
 * Reads a PuTTY RSA key from its two blobs, each value an SSH mpint read in turn. The public blob
 * gives e then n, and the private blob gives d, p, q and iqmp. The OpenSSH RSA reader's factory
 * then builds the key pair spec.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * PuTTY RSA private keys: public blob e, n; private blob d, p, q, iqmp.
 */
public class RSAFormat extends PuTTYFormat {

    protected String getKeyType() {
        return "ssh-rsa";
    }

    protected KeyPairSpec readKey(InputStream publicBlob, InputStream privateBlob) throws IOException {
        BigInteger e = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger n = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger d = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger p = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger q = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger iqmp = SshMpint.readBigIntegerFrom(privateBlob);
        // createSpec takes n before e, the reverse of the order in the public blob.
        return com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat.createSpec(n, e, d, p, q, iqmp);
    }
}
