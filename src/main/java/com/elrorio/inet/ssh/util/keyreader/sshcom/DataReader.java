/*
 * Reads big-endian values from a wrapped stream in the layout used by SSH.com key blobs: 4-byte
 * ints, length-prefixed byte strings, strings decoded with a fixed charset, and multiple-precision
 * integers whose prefix counts bits rather than bytes. Every call consumes bytes from the one
 * DataInputStream, so callers must read fields in exactly the order they were written. Bad lengths
 * in string and integer reads are turned into IOException with a shared message instead of
 * escaping as runtime errors.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String errorMessage = decode("");

    private static final String charsetName = decode("");

    /**
     * Wraps the caller's stream, and each read advances it; this class never closes it.
     */
    private final DataInputStream input;

    // XOR-decodes an embedded string constant
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public DataReader(InputStream input) {
        Preconditions.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative prefix makes the allocation throw NegativeArraySizeException and a huge
            // one can throw OutOfMemoryError, and both become IOException below; a prefix larger
            // than the bytes left makes readFully throw EOFException.
            byte[] result = new byte[input.readInt()];
            input.readFully(result);
            return result;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charsetName);
    }

    public BigInteger readMpint() throws IOException {
        // The prefix is a bit count rounded up to whole bytes: 1 to 8 bits give 1 byte, 9 give 2,
        // 0 gives 0, and a negative prefix such as -16 gives -1, which fails the allocation below.
        int length = (readInt() + 7) / 8;
        if (!SSHComFormat.controlFlag) {
            // With controlFlag clear, a zero-length integer reads no bytes and yields zero.
            if (length == 0) {
                return new BigInteger(new byte[1]);
            }
        }
        try {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            // BigInteger reads the bytes as two's complement, so magnitude bytes whose first byte
            // has the high bit set need a leading zero to stay positive.
            return new BigInteger(prependSignByte(bytes));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    private byte[] prependSignByte(byte[] bytes) {
        if (!SSHComFormat.controlFlag) {
            // Example: bytes {0x80} become {0x00, 0x80}, giving 128 instead of -128; bytes
            // starting below 0x80 are returned unchanged.
            if (bytes.length >= 1 && bytes[0] < 0) {
                byte[] result = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, result, 1, bytes.length);
                return result;
            }
        }
        return bytes;
    }
}
