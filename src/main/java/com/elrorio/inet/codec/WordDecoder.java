package com.elrorio.inet.codec;

/**
 * Decodes the text of an RFC 2047 encoded word.
 */
public interface WordDecoder {

    /**
     * Returns the decoded bytes; bad input is thrown as an exception.
     */
    byte[] decode(char[] text) throws Exception;
}
