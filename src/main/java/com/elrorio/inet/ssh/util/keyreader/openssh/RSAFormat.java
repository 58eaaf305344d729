package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * OpenSSH RSA private keys ("ssh-rsa"; PEM type "RSA PRIVATE KEY", PKCS #1).
 */
public class RSAFormat extends OpenSSHFormat {

    public String getKeyType() {
        return "ssh-rsa";
    }

    protected String getPemType() {
        return "RSA PRIVATE KEY";
    }

    // n, e, d, iqmp, p, q
    public KeyPairSpec readKey(InputStream in) throws IOException {
        BigInteger n = SshMpint.readBigIntegerFrom(in);
        BigInteger e = SshMpint.readBigIntegerFrom(in);
        BigInteger d = SshMpint.readBigIntegerFrom(in);
        BigInteger iqmp = SshMpint.readBigIntegerFrom(in);
        BigInteger p = SshMpint.readBigIntegerFrom(in);
        BigInteger q = SshMpint.readBigIntegerFrom(in);
        return createSpec(n, e, d, p, q, iqmp);
    }

    // version, n, e, d, p, q, d mod (p-1), d mod (q-1), iqmp
    protected KeyPairSpec readKey(ASN1Sequence sequence) {
        BigInteger[] v = new BigInteger[9];
        for (int i = 0; i < v.length; i++) {
            v[i] = ASN1Integer.getInstance(sequence.getObjectAt(i)).getValue();
        }
        return createSpec(v[1], v[2], v[3], v[4], v[5], v[8]);
    }

    /** The key pair spec of an RSA key given by its modulus, exponents, primes and CRT coefficient. */
    public static KeyPairSpec createSpec(BigInteger n, BigInteger e, BigInteger d,
                                         BigInteger p, BigInteger q, BigInteger iqmp) {
        BigInteger one = BigInteger.ONE;
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(n, e),
                               new RSAPrivateCrtKeySpec(n, e, d, p, q,
                                                        d.mod(p.subtract(one)), d.mod(q.subtract(one)), iqmp));
    }
}
