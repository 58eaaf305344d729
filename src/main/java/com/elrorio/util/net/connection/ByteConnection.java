package com.elrorio.util.net.connection;

/** A connection that carries bytes. */
public interface ByteConnection extends Connection {

    /** @return the next byte, or -1 at the end of the stream */
    int readByte() throws TransferException;

    /** @return the number of bytes read, or -1 at the end of the stream */
    int readBytes(byte[] buffer, int offset, int length) throws TransferException;

    void writeByte(byte b) throws TransferException;

    /**
     * MessageConnection.send calls flush right after this, inside its send lock.
     */
    void writeBytes(byte[] buffer, int offset, int length) throws TransferException;

    void flush() throws TransferException;
}
