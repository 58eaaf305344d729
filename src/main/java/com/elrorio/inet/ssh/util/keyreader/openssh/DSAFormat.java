package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * OpenSSH DSA private keys ("ssh-dss"; PEM type "DSA PRIVATE KEY", OpenSSL's sequence).
 */
public class DSAFormat extends OpenSSHFormat {

    public String getKeyType() {
        return "ssh-dss";
    }

    protected String getPemType() {
        return "DSA PRIVATE KEY";
    }

    // p, q, g, y, x
    public KeyPairSpec readKey(InputStream in) throws IOException {
        BigInteger p = SshMpint.readBigIntegerFrom(in);
        BigInteger q = SshMpint.readBigIntegerFrom(in);
        BigInteger g = SshMpint.readBigIntegerFrom(in);
        BigInteger y = SshMpint.readBigIntegerFrom(in);
        BigInteger x = SshMpint.readBigIntegerFrom(in);
        return createSpec(p, q, g, y, x);
    }

    // version, p, q, g, y, x
    protected KeyPairSpec readKey(ASN1Sequence sequence) {
        BigInteger[] v = new BigInteger[6];
        for (int i = 0; i < v.length; i++) {
            v[i] = ASN1Integer.getInstance(sequence.getObjectAt(i)).getValue();
        }
        return createSpec(v[1], v[2], v[3], v[4], v[5]);
    }

    /** The key pair spec of a DSA key given by its domain parameters and its public and private values. */
    public static KeyPairSpec createSpec(BigInteger p, BigInteger q, BigInteger g, BigInteger y, BigInteger x) {
        return new KeyPairSpec("DSA", new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
