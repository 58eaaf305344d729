package com.elrorio.d.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Something that can be read from and written to as a stream, such as a file. */
public interface StreamResource {

    boolean readAllowed();

    boolean writeAllowed();

    /**
     * The caller closes the stream it gets.
     */
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
