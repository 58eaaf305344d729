package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * PuTTY DSA private keys: public blob p, q, g, y; private blob x.
 */
public class DSAFormat extends PuTTYFormat {

    protected String getKeyType() {
        return "ssh-dss";
    }

    protected KeyPairSpec readKey(InputStream publicBlob, InputStream privateBlob) throws IOException {
        BigInteger p = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger q = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger g = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger y = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger x = SshMpint.readBigIntegerFrom(privateBlob);
        return com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat.createSpec(p, q, g, y, x);
    }
}
