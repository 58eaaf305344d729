/*
 * Rebuilds an RSA key pair from a decoded record: restoreKeyPair opens the record's key pair data,
 * takes one length-prefixed blob from it, and reads three multiple-precision integers from that
 * blob as e, d and n, in that order. The modulus forms the public spec with e and the private spec
 * with d, and both are wrapped in a KeyPairSpec under this format's algorithm name. After building
 * the spec, the method sets the shared SSHComFormat.controlFlag to the inverse of its value at
 * entry whenever the static ConfigFlags.state is non-zero, which ties it to DSAFormat, the class
 * that increments that counter.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String algorithm = decode("");

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record rec) throws IOException {
        boolean flag = SSHComFormat.controlFlag;
        DataReader keyDataReader = new DataReader(new ByteArrayInputStream(rec.getKeyPairData()));
        DataReader subReader = new DataReader(new ByteArrayInputStream(keyDataReader.readStringAsByteArray()));

        BigInteger e = subReader.readMpint();
        BigInteger d = subReader.readMpint();
        BigInteger n = subReader.readMpint();

        KeyPairSpec spec = new KeyPairSpec(algorithm,
                               new RSAPublicKeySpec(n, e),
                               new RSAPrivateKeySpec(n, d));
        if (ConfigFlags.state != 0) {
            SSHComFormat.controlFlag = !flag;
        }
        return spec;
    }
}
