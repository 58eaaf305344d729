package com.elrorio.ftpapplet;

import java.io.File;

/** Files that the program leaves behind only while it runs, such as the log console's temporary file. */
public final class PendingDeletes {

    private PendingDeletes() {
    }

    /** The file is deleted when the program ends. */
    public static void scheduleDelete(File file) {
        // The file is deleted only when the virtual machine ends normally, not when it is killed.
        file.deleteOnExit();
    }
}
