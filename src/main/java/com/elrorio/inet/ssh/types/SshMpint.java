package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The SSH <code>mpint</code> type (RFC 4251, section 5): a string holding the
 * two's complement value, most significant first, in the fewest octets; zero
 * is the empty string.
 */
public final class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] value = SshString.readValue(in);
        if (value.length == 0) {
            return BigInteger.ZERO;
        }
        return new BigInteger(value);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        if (value.signum() == 0) {
            SshString.writeValue(new byte[0], out);
        } else {
            SshString.writeValue(value.toByteArray(), out);
        }
    }
}
