package com.elrorio.util.stream;

import java.io.ByteArrayOutputStream;

/** A byte buffer that is written to and then read out whole ({@link #toByteArray()}) and emptied ({@link #reset()}). */
public class ByteBufferStream extends ByteArrayOutputStream {
}
