package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * Downloads a list of items ({@link com.elrorio.ftpapplet.console.TransferItem}) over as
 * many connections of their own as the session's thread count allows, each a
 * {@link DownloadWorker} that takes the next item from the common queue and that the
 * transfer list can stop while the task runs. Once all are done
 * the local pane is listed again, and an error dialog ({@link ErrorDialogTask}) follows
 * where an item failed.
 */
public class DownloadTask extends Thread {

    private final AppletSession session;
    private final Queue queue;
    volatile boolean hadError;

    public DownloadTask(AppletSession session, Vector items) {
        this.session = session;
        this.queue = new ConcurrentLinkedQueue(items);
    }

    /**
     * These accessors let the task's workers reach its queue and session. getListener and
     * getSession return the same session.
     */
    static Queue getQueue(DownloadTask task) {
        return task.queue;
    }

    static AppletSession getListener(DownloadTask task) {
        return task.session;
    }

    static AppletSession getSession(DownloadTask task) {
        return task.session;
    }

    @Override
    public void run() {
        // One connection per item up to the thread count, never fewer than one. For example, 4
        // threads with 2 items give 2, and an empty queue still gives 1.
        int count = Math.max(1, Math.min(session.getThreadCount(), queue.size()));
        Vector workers = new Vector();
        Vector<DownloadWorker> jobs = new Vector<DownloadWorker>();
        for (int i = 0; i < count; i++) {
            FileTransfer client = session.getTransfer().copy();
            try {
                client.connect();
            } catch (FileTransferException e) {
                // A connection that fails is counted as an error and is skipped. If all of them
                // fail, no worker runs and the items stay queued.
                hadError = true;
                session.logError(e.getMessage());
                continue;
            }
            DownloadWorker job = new DownloadWorker(this, client, null);
            // the transfer list stops the workers, or cancels the item of one
            session.getTransferController().addListener(job);
            jobs.add(job);
            Thread worker = new Thread(job);
            workers.add(worker);
            worker.start();
        }
        // Waits for every worker before the local pane is listed again.
        for (int i = 0; i < workers.size(); i++) {
            try {
                ((Thread) workers.get(i)).join();
            } catch (InterruptedException e) {
                // When interrupted, the task stops here: the listeners stay added and
                // transferComplete is not called.
                return;
            }
        }
        // Removed only after all workers have ended, so the transfer list can stop any of them
        // until then.
        for (DownloadWorker job : jobs) {
            session.getTransferController().removeListener(job);
        }
        session.transferComplete();
        // hadError is volatile because threads other than this one may set it.
        if (hadError) {
            // The dialog is built on the event thread.
            SwingUtilities.invokeLater(new ErrorDialogTask(this));
        }
    }
}
