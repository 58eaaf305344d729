/*
 * Checks that an Endpoint built from a host and port turns into a socket address that a real
 * socket can connect to, and that equality and hash codes follow host and port whether the
 * Endpoint comes from a string, an InetAddress, a URL or a copy.
 */
package com.elrorio.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.jupiter.api.Test;

class EndpointTest {

    @Test
    void socketAddressReachesTheServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port on loopback, and both sockets close at the end of the try
        // block.
        try (ServerSocket server = new ServerSocket(0, 1, loopback); Socket socket = new Socket()) {
            Endpoint endpoint = new Endpoint("127.0.0.1", server.getLocalPort());
            // The 5000 ms timeout keeps a wrong address from hanging the test.
            socket.connect(endpoint.toSocketAddress(), 5000);
            assertEquals(loopback, endpoint.resolveAddress());
            assertEquals(server.getLocalPort(), socket.getPort());
        }
    }

    @Test
    void equalByHostAndPort() throws Exception {
        // The host and port 2121 are taken from the URL.
        Endpoint endpoint = Endpoint.fromUrl(new URL("ftp://127.0.0.1:2121/dir"));
        Endpoint same = new Endpoint(InetAddress.getByName("127.0.0.1"), 2121);
        assertEquals(endpoint, same);
        assertEquals(endpoint.hashCode(), same.hashCode());
        assertEquals(endpoint, new Endpoint(endpoint));
        assertNotEquals(endpoint, new Endpoint("127.0.0.1", 2122));
        // Even with the same port, "localhost" does not equal this endpoint, so equality does not
        // hold just because both names can mean the loopback address.
        assertNotEquals(endpoint, new Endpoint("localhost", 2121));
        assertEquals(21, Endpoint.fromUrl(new URL("ftp://127.0.0.1/dir")).getPort()); // the scheme's port
    }
}
