package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Local file helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    /** Makes the folder and the folders above it that are missing. */
    public static void createDirectories(File dir) throws IOException {
        // Does nothing for an existing folder, and throws FileAlreadyExistsException when the path
        // is an existing file.
        Files.createDirectories(dir.toPath());
    }

    /** Makes the folder and the folders above it that are missing, and returns it. */
    public static File ensureDirectory(File dir) throws IOException {
        createDirectories(dir);
        return dir;
    }

    /** @return whether the file's time could be set to the time given (milliseconds since 1970) */
    public static boolean setLastModified(File file, long time) {
        // Failure gives false, not an exception, but a negative time throws
        // IllegalArgumentException.
        return file.setLastModified(time);
    }
}
