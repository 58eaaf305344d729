package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair, with the JCA
 * algorithm name that turns them into keys.
 */
public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicSpec;
    private final KeySpec privateSpec;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        Preconditions.checkNotNull((Object) algorithm);
        Preconditions.checkNotNull(publicSpec);
        Preconditions.checkNotNull(privateSpec);
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public KeyPair createKeyPair() throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicSpec), factory.generatePrivate(privateSpec));
    }
}
