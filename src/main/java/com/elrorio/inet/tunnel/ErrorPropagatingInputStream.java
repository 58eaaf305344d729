/*
 * Wraps an input stream so that a failure in a transfer run by this object surfaces to whoever
 * reads from it. run drives the owner's transfer with this object as its listener, and any
 * Throwable it throws is logged as a warning and kept in a volatile field. The read, skip,
 * available and reset calls first check that field, and once it is set they throw it, converted to
 * an IOException, instead of touching the source. close shuts the source without propagating its
 * errors and then notifies the owner.
 */
package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.ProgressListener;
import com.elrorio.inet.transfer.Transferable;
import com.elrorio.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

class ErrorPropagatingInputStream extends InputStream implements Runnable, ProgressListener {

    final TunnelPeer owner;
    private final InputStream source;
    /**
     * Written by run when the transfer fails and read by callers of the stream methods; volatile
     * so a write on the transfer's thread is seen by a reading thread without locking.
     */
    private volatile Throwable error;

    ErrorPropagatingInputStream(TunnelPeer owner, InputStream source) {
        this.owner = owner;
        this.source = source;
    }

    /**
     * Catches every Throwable, errors included, so the failure is logged and stored for readers
     * rather than propagating out of run.
     */
    public void run() {
        try {
            TunnelPeer.getTransfer(owner).transfer(this);
        } catch (Throwable x) {
            logError(x);
            error = x;
        }
    }

    /**
     * Progress reports from the transfer are discarded.
     */
    public void progress(Transferable data, long amount) {
        return;
    }

    public int read() throws IOException {
        // Checked before each delegation, so a stored transfer failure stops reading on the next
        // call even while the source still has data.
        rethrowError();
        return source.read();
    }

    public int read(byte[] data) throws IOException {
        rethrowError();
        return source.read(data);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        rethrowError();
        return source.read(data, offset, length);
    }

    public long skip(long amount) throws IOException {
        rethrowError();
        return source.skip(amount);
    }

    public int available() throws IOException {
        rethrowError();
        return source.available();
    }

    /**
     * Closes the source quietly so that a close failure does not keep the owner from being
     * notified; a stored transfer failure is not rethrown here.
     */
    public void close() throws IOException {
        StreamUtil.closeQuietly(source);
        TunnelPeer.onStreamClosed(owner);
    }

    /**
     * Unlike reset, mark does not check for a stored failure, as its signature cannot throw
     * IOException.
     */
    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    public void reset() throws IOException {
        rethrowError();
        source.reset();
    }

    public boolean markSupported() {
        return source.markSupported();
    }

    /**
     * Returns normally while no failure is stored; otherwise throws the stored Throwable converted
     * to an IOException by StreamUtil.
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
