/*
 * Passes each stream call straight to the wrapped source with no error checks, while run drives
 * the TunnelHost owner's transfer with this object as listener. A failure in that transfer is only
 * logged at WARNING; it is not stored or rethrown, so a reader sees only what the source itself
 * reports. close closes the source and then notifies the owner twice, first that input closed and
 * then that a stream closed.
 */
package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.ProgressListener;
import com.elrorio.inet.transfer.Transferable;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Input stream wrapper which runs the host's transfer and logs its failures.
 */
class TunnelInputStream extends InputStream implements Runnable, ProgressListener {

    final TunnelHost owner;
    private final InputStream source;

    TunnelInputStream(TunnelHost owner, InputStream source) {
        this.owner = owner;
        this.source = source;
    }

    /**
     * Catches every Throwable, errors included, so the failure ends in the log rather than
     * propagating out of run; nothing is kept for later reads.
     */
    public void run() {
        try {
            TunnelHost.getTransfer(owner).transfer(this);
        } catch (Throwable x) {
            logError(x);
        }
    }

    /**
     * Progress reports from the transfer are discarded.
     */
    public void progress(Transferable data, long amount) {
        return;
    }

    public int read() throws IOException {
        return source.read();
    }

    public int read(byte[] data) throws IOException {
        return source.read(data);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        return source.read(data, offset, length);
    }

    public long skip(long amount) throws IOException {
        return source.skip(amount);
    }

    public int available() throws IOException {
        return source.available();
    }

    /**
     * Both owner notifications come after source.close, so if that close throws neither runs.
     */
    public void close() throws IOException {
        source.close();
        TunnelHost.onInputClosed(owner);
        TunnelHost.onStreamClosed(owner);
    }

    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    public void reset() throws IOException {
        source.reset();
    }

    public boolean markSupported() {
        return source.markSupported();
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
