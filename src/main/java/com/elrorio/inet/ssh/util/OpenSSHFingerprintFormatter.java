/*
 * Fingerprints a key as the MD5 digest of its bytes, written in hex with ':' as the separator.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.crypto.Md5Digest;
import com.elrorio.util.HexCodec;

public class OpenSSHFingerprintFormatter implements KeyFingerprintFormatter {

    public String format(byte[] key) {
        return HexCodec.toHexString(Md5Digest.create().digest(key), ":");
    }

}
