/*
 * Rebuilds a DSA key pair from a decoded record: restoreKeyPair opens the record's key pair data,
 * takes one length-prefixed blob from it, and reads six multiple-precision integers in turn from
 * that blob with DataReader. The first integer is dropped, and the next five, taken as p, q, g, y
 * and x, feed both a public and a private DSA key spec, which are wrapped in a KeyPairSpec under
 * this format's algorithm name. The shared SSHComFormat.controlFlag is read once at entry, and
 * when it is set the method increments the static ConfigFlags.state before returning.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String algorithm = decode("");

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 115;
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
        // The key pair data holds one length-prefixed string whose bytes are parsed on their own,
        // so a prefix longer than the data fails here with an IOException from DataReader.
        DataReader subReader = new DataReader(new ByteArrayInputStream(keyDataReader.readStringAsByteArray()));

        // The leading integer is read only to move past it; its value is discarded.
        subReader.readMpint();
        BigInteger p = subReader.readMpint();
        BigInteger q = subReader.readMpint();
        BigInteger g = subReader.readMpint();
        BigInteger y = subReader.readMpint();
        BigInteger x = subReader.readMpint();

        KeyPairSpec spec = new KeyPairSpec(algorithm,
                               new DSAPublicKeySpec(y, p, g, q),
                               new DSAPrivateKeySpec(x, p, g, q));
        if (flag) {
            ConfigFlags.state++;
        }
        return spec;
    }
}
