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
 * The tunnel of protocol version 1, which older servers speak. Its streams log a failed transfer and
 * leave the reader or writer to find out from the data; closing its output stream ends the upload.
 */
public class TunnelHost extends TunnelFileService {

    static final int VERSION = 1;

    private volatile TunnelOutputStream output;

    TunnelHost(int mode, Credentials credentials, ConnectionProtector connectionProtector,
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
        return new TunnelHost(mode, credentials, connectionProtector, dataProtectionAlgorithm,
                dataProtectionKeyLength, logger, downloadRate, uploadRate, useCongestionControl, connectionDescriptor);
    }

    static Transferable getTransfer(TunnelHost owner) {
        return owner.transfer;
    }

    static Logger getLogger(TunnelHost owner) {
        return owner.logger;
    }

    static void onInputClosed(TunnelHost owner) {
        owner.inputClosed();
    }

    static void onOutputClosed(TunnelHost owner) {
        owner.output = null;
    }

    static void onStreamClosed(TunnelHost owner) throws IOException {
        owner.streamClosed();
    }

    static PollDelay getPollDelay() {
        return pollDelay();
    }

    /** Ends the upload of the open output stream, as closing it does. */
    public void closeOutput() throws IOException {
        TunnelOutputStream stream = output;
        if (stream != null) {
            stream.finish();
        }
    }

    InputStream newInputStream(InputStream source) {
        return new TunnelInputStream(this, source);
    }

    OutputStream newOutputStream(OutputStream sink) {
        output = new TunnelOutputStream(this, sink);
        return output;
    }
}
