/*
 * Runs WorkerGroup and its workers against the S3 test server of S3Fixture. Each worker gets a new
 * S3FileTransfer from an anonymous TransferSession set up with the fixture's keys and endpoint. A
 * listener on each TransferContext records connection-check, progress and completion events into a
 * list that the tests poll. One test downloads four entries and expects the group to fail on the
 * local path check with nothing written. The other runs a worker that only sleeps, under a
 * ConnectionWatchdog, and checks that the watchdog reconnects after a disconnect and that an abort
 * ends both threads.
 */
package com.elrorio.transfer.worker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.b.a.WorkerListener;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.filetransfer.S3Fixture;
import com.elrorio.inet.ftp.TransferException;
import com.elrorio.listing.FileEntry;
import com.elrorio.transfer.TransferContext;
import com.elrorio.transfer.TransferSession;
import com.elrorio.transfer.event.ConnectionCheckedEvent;
import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;

/** The transfer engine over connections of its own to {@link S3Fixture}'s server. */
@Timeout(60)
class WorkerGroupTest {

    @TempDir
    Path local;

    /**
     * Worker and watchdog threads add events while the test thread reads the size, so a
     * copy-on-write list is used.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();

    private TransferContext context(int threads) {
        TransferContext context = new TransferContext(threads, false, 2, null, 2, 1, System.out);
        context.addListener(new WorkerListener() {
            public void connectionChecked(ConnectionCheckedEvent event) {
                heard.add(event);
            }

            public void fileProgress(ProgressEvent event) {
                heard.add(event);
            }

            public void fileCompleted(TransferCompletedEvent event) {
                heard.add(event);
            }
        });
        return context;
    }

    private final TransferSession s3 = new TransferSession() {
        public FileTransfer createTransfer() {
            S3FileTransfer transfer = new S3FileTransfer(S3Fixture.ACCESS_KEY, S3Fixture.SECRET_KEY);
            try {
                transfer.setHostname(S3Fixture.endpoint());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            return transfer;
        }

        public String getRemoteDir() {
            return "/";
        }
    };

    @Test
    void aDownloadStopsTheGroupAtTheFirstPathOutsideTheLocalFolder() throws Exception {
        // listing.PathUtil's separators are masked: normalizeSlashes puts a slash between every
        // two characters, so every local path leaves the local folder and is refused
        Vector tasks = new Vector();
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            // Four one-byte files in the remote root, all to be downloaded.
            tasks.add(new FileEntry(name, "/", 1, null, null, false));
        }
        WorkerGroup group = new WorkerGroup(Thread.currentThread().getThreadGroup(), "engine", s3, local.toFile(),
                tasks, 1, context(2));
        group.startAll();
        // waitForCompletion rethrows the group's first failure as a TransferException, whose cause
        // carries the path message.
        TransferException failed = assertThrows(TransferException.class, group::waitForCompletion);
        assertTrue(failed.getCause().getMessage().startsWith("Invalid local path: "), failed.getCause().getMessage());
        // The refusal comes before any file is created in the local folder.
        assertEquals(0, local.toFile().list().length);
    }

    @Test
    void theWatchdogConnectsAgainAndAnAbortStopsWorkerAndWatchdog() throws Exception {
        TransferContext context = context(0);
        // The task list is empty because the only worker is built by hand below.
        WorkerGroup group = new WorkerGroup(Thread.currentThread().getThreadGroup(), "engine", s3, local.toFile(),
                new Vector(), 1, context);
        // a worker busy with a long file, under a watchdog that checks every 200 ms
        TransferWorker worker = new TransferWorker(group, 0, 1, context, s3, local.toFile()) {
            public void run() {
                try {
                    // Sleeps instead of transferring so the worker just holds its connection; the
                    // interrupt from abort ends the sleep and the thread.
                    sleep(60000);
                } catch (InterruptedException stopped) {
                }
            }
        };
        // timeout is static, and the test relies on the constructor taking it up: 200 ms is set
        // only around this construction, then 60000 is restored for other watchdogs.
        ConnectionWatchdog.timeout = 200;
        ConnectionWatchdog watchdog = new ConnectionWatchdog(worker);
        ConnectionWatchdog.timeout = 60000;
        worker.start();
        watchdog.start();
        // Waits for two events and a live connection; there is no limit of its own here, as the
        // class-wide @Timeout(60) bounds the loop.
        while (heard.size() < 2 || !worker.transfer.isConnected()) {
            Thread.sleep(20);
        }
        // After cutting the connection, waits for two more checks and a live connection again,
        // which only the watchdog can bring about.
        worker.transfer.disconnect();
        int checks = heard.size();
        while (heard.size() < checks + 2 || !worker.transfer.isConnected()) {
            Thread.sleep(20);
        }
        assertInstanceOf(ConnectionCheckedEvent.class, heard.get(0));
        // abort must stop both threads; each join waits at most 2 s before the liveness check.
        group.abort();
        worker.join(2000);
        watchdog.join(2000);
        assertFalse(worker.isAlive() || watchdog.isAlive());
    }
}
