package com.elrorio.inet.ssh.util.keyreader.vandyke;

/**
 * VanDyke DSA private keys ("ssh-dss": p, q, g, y, x).
 */
public class DSAFormat extends VanDykeFormat {

    /**
     * The fields are parsed by the OpenSSH DSA reader, in the order that reader expects.
     */
    public DSAFormat() {
        super(new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat());
    }
}
