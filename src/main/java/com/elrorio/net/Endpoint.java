/*
 * Holds a host name, a port and an optional pre-resolved address. All constructors except the
 * no-argument one pass through the private three-argument constructor. When an address is stored,
 * resolveAddress and toSocketAddress use it in preference to the host name, while equals and
 * hashCode compare only host and port.
 */
package com.elrorio.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class Endpoint {

    private String host;
    private int port;
    private InetAddress address;
    private static final String formatPattern;

    static {
        formatPattern = xorDecode("");
    }

    public static Endpoint fromUrl(URL url) {
        // A URL without an explicit port reports -1, so the scheme's default port is used instead;
        // for example an http URL with no port yields port 80.
        return new Endpoint(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
    }

    public Endpoint(String host, int port) {
        this(null, host, port);
    }

    private Endpoint(InetAddress address, String host, int port) {
        this.address = address;
        this.host = host;
        this.port = port;
    }

    public Endpoint(InetAddress address, int port) {
        // The host becomes the literal textual IP, so this endpoint equals one built from that IP
        // string and the same port.
        this(address, address != null ? address.getHostAddress() : null, port);
    }

    public Endpoint(InetSocketAddress endpoint) {
        // getHostName may trigger a reverse lookup when the socket address was created from an IP
        // alone.
        this(endpoint.getAddress(), endpoint.getHostName(), endpoint.getPort());
    }

    public Endpoint(Endpoint endpoint) {
        this(endpoint.address, endpoint.host, endpoint.port);
    }

    public Endpoint() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * A stored address is returned with no lookup; otherwise the host name is resolved on every
     * call, and DNS failures surface here as UnknownHostException.
     */
    public InetAddress resolveAddress() throws UnknownHostException {
        if (address != null) {
            return address;
        } else {
            return InetAddress.getByName(host);
        }
    }

    public InetSocketAddress toSocketAddress() {
        // With no stored address, the InetSocketAddress constructor tries to resolve the host and
        // marks the result unresolved on failure instead of throwing.
        return address != null ?
                new InetSocketAddress(address, port) :
                new InetSocketAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Endpoint endpoint = (Endpoint) o;
        // The address field is ignored, so an endpoint carrying a resolved address equals one with
        // the same host and port but none.
        return port == endpoint.port && host.equals(endpoint.host);
    }

    @Override
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return String.format(formatPattern, host, port);
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String xorDecode(String str) {
        // Each character is XORed with the key picked by its index modulo 5, so index 7 gives 7 %
        // 5 = 2 and uses 30; the result is interned.
        char[] buffer = str.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 29;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }

}
