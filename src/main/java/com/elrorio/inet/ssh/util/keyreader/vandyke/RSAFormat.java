package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke RSA private keys ("ssh-rsa": n, e, d, iqmp, p, q).
 */
public class RSAFormat extends VanDykeFormat {

    /**
     * The fields are parsed by the OpenSSH RSA reader, in the order that reader expects.
     */
    public RSAFormat() {
        super(new com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat());
    }
}
