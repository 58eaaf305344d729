package com.elrorio.d.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreallocatedFileOutputStreamTest {

    // A resumed download opens the file at its offset. The file mode is a masked string and
    // empty, so RandomAccessFile refuses it and the file is left as it was: the current result.
    @Test
    void openingAtAnOffsetFailsWhileTheModeIsMasked(@TempDir Path dir) throws IOException {
        File file = dir.resolve("part").toFile();
        Files.write(file.toPath(), "0123456789".getBytes());
        // Offset 4 lies inside the existing ten-byte file.
        assertThrows(IllegalArgumentException.class, () -> new PreallocatedFileOutputStream(file, 4));
        // The failed open must leave the existing bytes as they were, not truncated.
        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath())));
    }
}
