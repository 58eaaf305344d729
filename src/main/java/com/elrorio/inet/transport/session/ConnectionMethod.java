package com.elrorio.inet.transport.session;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pipe that a protocol runs over once it is open: an input and an
 * output stream to the peer, such as the channel of an SSH subsystem or the
 * standard input and output of a server process.
 */
public interface ConnectionMethod extends Closeable {

    /**
     * What the peer writes; getOutputStream carries what the peer reads.
     */
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
