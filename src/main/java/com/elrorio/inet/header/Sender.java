package com.elrorio.inet.header;

/**
 * Receives the bytes of a MIME entity that is being sent.
 */
public interface Sender {

    /**
     * MimeBody calls this once per send, with the body alone or the whole entity.
     */
    void send(byte[] data) throws HeaderException;
}
