/*
 * The version-2 tunnel. It passes its version to TunnelFileService and wraps each stream
 * transfer's pipe in error-propagating streams, so the reader or writer sees a failure. Its
 * package-private static accessors let same-package code read the owner's transfer and logger, end
 * its stream, and share its poll delay.
 */
package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.Transferable;
import com.elrorio.inet.tunnel.protocol.Credentials;
import com.elrorio.util.Rate;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.security.ConnectionProtector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * The tunnel of protocol version 2, tried first. Its streams pass a failure of the transfer on to
 * the reader or writer.
 */
public class TunnelPeer extends TunnelFileService {

    // Opaque flag: an obfuscator's, never assigned.
    public static int controlFlag;

    /**
     * Sent in HELLO. open() fails with IndexRangeException if the server's version range leaves
     * out 2.
     */
    static final int VERSION = 2;

    TunnelPeer(int mode, Credentials credentials, ConnectionProtector connectionProtector,
               String dataProtectionAlgorithm, int dataProtectionKeyLength, Logger logger,
               Rate downloadRate, Rate uploadRate, boolean useCongestionControl,
               ConnectionDescriptor connectionDescriptor) {
        super(VERSION, mode, credentials, connectionProtector, dataProtectionAlgorithm, dataProtectionKeyLength,
                logger, downloadRate, uploadRate, useCongestionControl, connectionDescriptor);
    }

    /** @return a tunnel, not yet open, to the server that the descriptor names */
    public static TunnelFileService create(int mode, Credentials credentials, ConnectionProtector connectionProtector,
                                           String dataProtectionAlgorithm, int dataProtectionKeyLength, Logger logger,
                                           Rate downloadRate, Rate uploadRate, boolean useCongestionControl,
                                           ConnectionDescriptor connectionDescriptor) {
        return new TunnelPeer(mode, credentials, connectionProtector, dataProtectionAlgorithm,
                dataProtectionKeyLength, logger, downloadRate, uploadRate, useCongestionControl, connectionDescriptor);
    }

    /**
     * Null while no stream is open, because streamClosed() clears it.
     */
    static Transferable getTransfer(TunnelPeer owner) {
        return owner.transfer;
    }

    static Logger getLogger(TunnelPeer owner) {
        return owner.logger;
    }

    /**
     * Returns at once if no transfer is open. Otherwise it joins the stream thread and reads the
     * server's last reply.
     */
    static void onStreamClosed(TunnelPeer owner) throws IOException {
        owner.streamClosed();
    }

    /**
     * The same 10 ms delay for every tunnel.
     */
    static PollDelay getPollDelay() {
        return pollDelay();
    }

    /**
     * startStream casts the result to Runnable and runs it on a daemon thread, so it must
     * implement Runnable.
     */
    InputStream newInputStream(InputStream source) {
        return new ErrorPropagatingInputStream(this, source);
    }

    /**
     * This also must be Runnable, for the same cast in getOutputStream.
     */
    OutputStream newOutputStream(OutputStream sink) {
        return new ErrorPropagatingOutputStream(this, sink);
    }
}
