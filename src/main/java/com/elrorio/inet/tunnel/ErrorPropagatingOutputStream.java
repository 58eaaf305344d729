/*
 * Wraps an output stream so that a failure in a transfer run by this object surfaces to whoever
 * writes to it. run drives the owner's transfer with this object as listener, stores any Throwable
 * in a volatile field after logging it, and sets finished when the transfer ends either way. write
 * and flush throw that stored failure as an IOException before touching the sink. close flushes
 * and closes the sink without propagating errors, then polls finished before it notifies the
 * owner.
 */
package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.ProgressListener;
import com.elrorio.inet.transfer.Transferable;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

class ErrorPropagatingOutputStream extends OutputStream implements Runnable, ProgressListener {

    final TunnelPeer owner;
    private final OutputStream sink;
    /**
     * Cleared when run starts and set in its finally block, so it becomes true whether the
     * transfer returns or throws; close polls it.
     */
    private volatile boolean finished;
    /**
     * Volatile so a failure stored on the transfer's thread is seen by writer threads without
     * locking.
     */
    private volatile Throwable error;

    ErrorPropagatingOutputStream(TunnelPeer owner, OutputStream sink) {
        this.owner = owner;
        this.sink = sink;
    }

    public void run() {
        finished = false;
        try {
            TunnelPeer.getTransfer(owner).transfer(this);
        } catch (Throwable x) {
            logError(x);
            error = x;
        } finally {
            // Without this finally block, a throwing transfer would leave finished false and the
            // wait in close would never end.
            finished = true;
        }
    }

    /**
     * Progress reports from the transfer are discarded.
     */
    public void progress(Transferable data, long amount) {
        return;
    }

    public void write(int data) throws IOException {
        rethrowError();
        sink.write(data);
    }

    public void write(byte[] data) throws IOException {
        rethrowError();
        sink.write(data);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        rethrowError();
        sink.write(data, offset, length);
    }

    public void flush() throws IOException {
        rethrowError();
        sink.flush();
    }

    /**
     * Close never throws for flush or close failures: flushQuietly logs flush errors and
     * closeQuietly drops close errors, and a stored transfer failure is not rethrown here either.
     */
    public void close() throws IOException {
        flushQuietly();
        StreamUtil.closeQuietly(sink);
        awaitFinished();
        TunnelPeer.onStreamClosed(owner);
    }

    /**
     * Flush failures are only logged; they are neither stored in error nor rethrown.
     */
    private void flushQuietly() {
        try {
            sink.flush();
        } catch (IOException x) {
            logError(x);
        }
    }

    /**
     * Returns normally while no failure is stored; otherwise throws it converted to an IOException
     * by StreamUtil.
     */
    private void rethrowError() throws IOException {
        Throwable pending = error;
        // with a nonzero control flag the null check is skipped
        if (TunnelPeer.controlFlag == 0) {
            if (pending == null) {
                return;
            }
            pending = error;
        }
        throw StreamUtil.toIOException(pending);
    }

    /**
     * Sleeps the pause from TunnelPeer.getPollDelay between checks of finished; the flag is read
     * once before the loop, and with it zero there is no timeout, so a transfer that never returns
     * blocks close.
     */
    private void awaitFinished() {
        int flag = TunnelPeer.controlFlag;
        // with a nonzero control flag at most one pause is taken
        while (!finished) {
            TunnelPeer.getPollDelay().sleep();
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Logs at WARNING through the owner's logger, returning early when that level is disabled.
     */
    private void logError(Throwable x) {
        Logger logger = TunnelPeer.getLogger(owner);
        // with a nonzero control flag the level check is skipped
        if (TunnelPeer.controlFlag == 0) {
            if (!logger.isLoggable(Level.WARNING)) {
                return;
            }
            logger = TunnelPeer.getLogger(owner);
        }
        logger.log(Level.WARNING, logMessage, x);
    }

    private static final String logMessage = "";

}
