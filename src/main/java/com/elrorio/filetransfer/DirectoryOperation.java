package com.elrorio.filetransfer;

import com.elrorio.util.Clock;
import com.elrorio.util.Timeout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Moves the files of a folder one by one, each with up to {@code attempts} tries while the attempt
 * period lasts; with a concurrency level, that many copies of the transfer share the files, each on a
 * thread and connection of its own. A file's transfer can be stopped, or all of them.
 *
 * @param <F> what names one file of the operation
 */
abstract class DirectoryOperation<F> implements TransferAction {

    final TransferMode mode;
    final boolean resume;
    final boolean preserveTimestamp;
    private final int attempts;
    private final Timeout attemptPeriod;
    private final Integer concurrencyLevel;
    private final Map<F, FileTransfer> running = new ConcurrentHashMap<>();
    private volatile boolean aborted;

    DirectoryOperation(TransferMode mode, boolean resume, boolean preserveTimestamp, int attempts,
                       Timeout attemptPeriod, Integer concurrencyLevel) {
        this.mode = mode;
        this.resume = resume;
        this.preserveTimestamp = preserveTimestamp;
        this.attempts = attempts;
        this.attemptPeriod = attemptPeriod;
        this.concurrencyLevel = concurrencyLevel;
    }

    /** Makes the folders and lists the files to move. */
    abstract List<F> prepare(FileTransfer transfer) throws FileTransferException;

    abstract void transferFile(FileTransfer transfer, F file) throws FileTransferException;

    public void applyTo(FileTransfer transfer) throws FileTransferException {
        // Clearing the flag lets a stopped operation run again, but an abortAll made before this
        // call is forgotten.
        aborted = false;
        // Workers poll one shared concurrent queue, so each file goes to exactly one of them.
        Queue<F> files = new ConcurrentLinkedQueue<>(prepare(transfer));
        // Without a concurrency level, the caller's own connection does every file on this thread.
        if (concurrencyLevel == null) {
            work(transfer, files);
            return;
        }
        final List<FileTransferException> failures = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < concurrencyLevel; i++) {
            // Each thread connects its own copy, and the caller's transfer moves no files.
            final FileTransfer copy = transfer.copy();
            Thread thread = new Thread(() -> {
                try {
                    copy.connect();
                    try {
                        work(copy, files);
                    } finally {
                        copy.disconnect();
                    }
                } catch (FileTransferException e) {
                    // The threads share failures, hence the lock. Only the first failure is
                    // thrown, after the joins.
                    synchronized (failures) {
                        failures.add(e);
                    }
                }
            }, "directory-transfer-" + i);
            threads.add(thread);
            thread.start();
        }
        // After an interrupt the flag is set again, so later joins return at once. Threads still
        // running are only asked to stop.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                abortAll();
                Thread.currentThread().interrupt();
            }
        }
        if (!failures.isEmpty()) {
            throw failures.get(0);
        }
    }

    /** Stops every file's transfer; the files not started are left. */
    public void abortAll() {
        aborted = true;
        for (FileTransfer transfer : running.values()) {
            transfer.interrupt();
        }
    }

    /** Stops the transfer of one file. */
    void abortFile(F file) {
        FileTransfer transfer = running.get(file);
        if (transfer != null) {
            transfer.interrupt();
        }
    }

    private void work(FileTransfer transfer, Queue<F> files) throws FileTransferException {
        F file;
        // aborted is checked before each file, so after abortAll no new file starts.
        while (!aborted && (file = files.poll()) != null) {
            // Each file gets its own attempt period, counted from its first try.
            long deadline = Clock.deadline(attemptPeriod.toMillis());
            // The file stays registered while it runs, so abortFile and abortAll can reach its
            // connection.
            running.put(file, transfer);
            try {
                for (int attempt = 1; ; attempt++) {
                    try {
                        transferFile(transfer, file);
                        break;
                    } catch (FileTransferException e) {
                        // Retries stop on abort, on an interrupted transfer, after the last
                        // attempt, or once the period has run out. attempts 3 gives up to three
                        // tries, and 0 or 1 gives one.
                        if (aborted || transfer.interrupted() || attempt >= attempts || Clock.isExpired(deadline)) {
                            throw e;
                        }
                    }
                }
            } finally {
                running.remove(file);
                // This runs after every file, whether it succeeded or failed.
                transfer.reset();
            }
        }
    }

    static String join(String directory, String name) {
        // An empty directory means the top, so there is no leading slash. join("", "a") gives "a",
        // and join("d", "a") gives "d/a".
        return directory.isEmpty() ? name : directory + "/" + name;
    }
}
