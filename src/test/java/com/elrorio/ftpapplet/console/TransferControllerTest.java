package com.elrorio.ftpapplet.console;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;

class TransferControllerTest {

    @Test
    void theEnginesProgressAndEndMoveAFileFromTheRunningToTheCompletedTransfers() {
        FileTableModel running = new FileTableModel();
        FileTableModel completed = new FileTableModel();
        // The two null arguments are not used on the progress and completion path this test
        // drives.
        TransferController controller = new TransferController(null, running, completed, null);
        // Progress for a file not yet listed adds its row to running: column 1 is the local path,
        // column 3 is "done of total" from the 5 and 10 given.
        controller.fileProgress(new ProgressEvent("/r/f", "/l/f", 5, 10, 1));
        assertEquals("/l/f", running.getValueAt(0, 1));
        assertEquals("5 of 10", running.getValueAt(0, 3));
        // Completion takes the row out of running and adds it to completed, where column 2 is the
        // remote path.
        controller.fileCompleted(new TransferCompletedEvent("/r/f", "/l/f", 1, 0, 0, 10, 1, null));
        assertEquals(0, running.getRowCount());
        assertEquals("/r/f", completed.getValueAt(0, 2));
    }
}
