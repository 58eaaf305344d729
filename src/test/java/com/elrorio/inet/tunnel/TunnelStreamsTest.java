/*
 * Checks which tunnel streams pass a failed transfer on to their reader or writer. A TunnelPeer
 * and a TunnelHost are built with the same arguments, and their transfer is swapped for a lambda
 * that always throws IOException("lost"). Each stream's run is then called on the test thread over
 * in-memory data. The peer's ErrorPropagating streams must rethrow the failure, while the host's
 * TunnelInputStream still returns its data.
 */
package com.elrorio.inet.tunnel;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.tunnel.protocol.Credentials;
import com.elrorio.net.Endpoint;
import com.elrorio.util.Rate;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.security.ConnectionProtector;

import java.io.*;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class TunnelStreamsTest {

    @Test
    void onlyThePeersStreamsPassTheTransferFailureOn() throws Exception {
        Credentials user = new Credentials("u", "p");
        Logger log = Logger.getLogger("test");
        Rate rate = Rate.of(8000);
        ConnectionDescriptor target = new ConnectionDescriptor(new Endpoint("127.0.0.1", 1), 2000);
        TunnelPeer peer = (TunnelPeer) TunnelPeer.create(0, user, ConnectionProtector.NONE, "", 16, log, rate, rate, true, target);
        // Replaces the transfer field directly, so run meets the failure at once.
        peer.transfer = listener -> { throw new IOException("lost"); };
        ErrorPropagatingInputStream in = new ErrorPropagatingInputStream(peer, new ByteArrayInputStream(new byte[] {1}));
        // The IOException from transfer is kept by the stream, and the next read throws it with
        // the message "lost" although a byte is waiting.
        in.run();
        assertEquals("lost", assertThrows(IOException.class, in::read).getMessage());
        ErrorPropagatingOutputStream out = new ErrorPropagatingOutputStream(peer, new ByteArrayOutputStream());
        out.run();
        // The output stream does the same: after run has failed, write throws.
        assertThrows(IOException.class, () -> out.write(1));

        TunnelHost host = (TunnelHost) TunnelHost.create(0, user, ConnectionProtector.NONE, "", 16, log, rate, rate, true, target);
        host.transfer = peer.transfer;
        TunnelInputStream plain = new TunnelInputStream(host, new ByteArrayInputStream(new byte[] {1}));
        plain.run(); // logs the failure only
        // The same failure does not reach this reader: the buffered byte 1 comes back.
        assertEquals(1, plain.read());
    }
}
