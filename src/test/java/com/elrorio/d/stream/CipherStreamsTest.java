package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class CipherStreamsTest {

    // The transformation format is a masked string and empty, so no cipher can be made:
    // each wrap fails with StreamCipherException, the current result.
    @Test
    void wrappingFailsWhileTheTransformationIsMasked() {
        CipherStreams streams = new CipherStreams("AES", new byte[16]);
        // Empty streams suffice: the failure is expected from the wrapping call alone.
        assertThrows(StreamCipherException.class, () -> streams.encryptInput(new ByteArrayInputStream(new byte[0])));
        assertThrows(StreamCipherException.class, () -> streams.decryptInput(new ByteArrayInputStream(new byte[0])));
        assertThrows(StreamCipherException.class, () -> streams.encryptOutput(new ByteArrayOutputStream()));
        assertThrows(StreamCipherException.class, () -> streams.decryptOutput(new ByteArrayOutputStream()));
    }
}
