/*
 * Forwards writes and flushes straight to the sink while run drives the TunnelHost owner's
 * transfer with this object as listener, logging any failure and setting finished when it ends.
 * finish ends the upload: it flushes and closes the sink, polls until the transfer is done, and
 * tells the owner that output and then a stream closed, with the flushed flag making later calls
 * return at once. close instead closes the sink itself and hands off to owner.closeOutput.
 */
package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.ProgressListener;
import com.elrorio.inet.transfer.Transferable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Output stream wrapper which runs the host's transfer and logs its failures.
 */
class TunnelOutputStream extends OutputStream implements Runnable, ProgressListener {

    final TunnelHost owner;
    private final OutputStream sink;
    /**
     * Cleared when run starts and set in its finally block, so it becomes true whether the
     * transfer returns or throws; awaitFinished polls it.
     */
    private volatile boolean finished;
    /**
     * Set at the end of finish; once true, later finish calls do nothing.
     */
    private volatile boolean flushed;

    TunnelOutputStream(TunnelHost owner, OutputStream sink) {
        this.owner = owner;
        this.sink = sink;
    }

    public void run() {
        finished = false;
        try {
            TunnelHost.getTransfer(owner).transfer(this);
        } catch (Throwable x) {
            logError(x);
        } finally {
            finished = true;
        }
    }

    public void progress(Transferable data, long amount) {
        return;
    }

    public void write(int data) throws IOException {
        sink.write(data);
    }

    public void write(byte[] data) throws IOException {
        sink.write(data);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        sink.write(data, offset, length);
    }

    public void flush() throws IOException {
        sink.flush();
    }

    /** Ends the upload, once: the sink is closed and the transfer awaited. */
    void finish() throws IOException {
        if (TunnelPeer.controlFlag == 0) {
            if (flushed) {
                return;
            }
            // The owner hears of the close only after the sink is shut and the transfer waited on;
            // if flush or close throws, flushed stays false, so a later finish call tries the
            // whole sequence again.
            sink.flush();
            sink.close();
            awaitFinished();
            TunnelHost.onOutputClosed(owner);
            TunnelHost.onStreamClosed(owner);
        }
        flushed = true;
    }

    /**
     * If sink.close throws, owner.closeOutput is not called.
     */
    public void close() throws IOException {
        sink.close();
        owner.closeOutput();
    }

    /**
     * Sleeps the pause from TunnelHost.getPollDelay between checks of finished; with the flag zero
     * there is no timeout, so a transfer that never returns blocks finish.
     */
    private void awaitFinished() {
        int flag = TunnelPeer.controlFlag;
        // with a nonzero control flag at most one pause is taken
        while (!finished) {
            TunnelHost.getPollDelay().sleep();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Logs at WARNING through the owner's logger, returning early when that level is disabled.
     */
    private void logError(Throwable x) {
        Logger logger = TunnelHost.getLogger(owner);
        // with a nonzero control flag the level check is skipped
        if (TunnelPeer.controlFlag == 0) {
            if (!logger.isLoggable(Level.WARNING)) {
                return;
            }
            logger = TunnelHost.getLogger(owner);
        }
        logger.log(Level.WARNING, logMessage, x);
    }

    private static final String logMessage = "";

}
