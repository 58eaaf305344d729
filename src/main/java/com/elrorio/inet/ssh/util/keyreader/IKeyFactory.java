package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Supplies the secret key and the initialization vector that a key file is
 * encrypted with.
 */
public interface IKeyFactory {

    /**
     * @param algorithm the JCA name of the cipher's key algorithm
     * @param keyLength the key length in bytes
     */
    Key createKey(String algorithm, int keyLength);

    byte[] createIv(int length);
}
