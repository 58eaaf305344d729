/*
 * Opens a TCP socket to a host, either directly or through a proxy; for an HTTP proxy it sends
 * CONNECT, reads the reply headers and returns the socket as the tunnel.
 */
package com.elrorio.inet.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.Base64;

/**
 * Opens TCP sockets, directly or through a SOCKS or HTTP (CONNECT) proxy.
 * A timeout of 0 or less waits without limit.
 */
public class SocketFactory {

    public static Socket open(String host, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), Math.max(timeout, 0));
        return socket;
    }

    public static Socket openViaProxy(String host, int port, int timeout, String proxyHost, int proxyPort,
                                      String user, String password, String type) throws IOException {
        // A type starting with "socks", in any case, picks SOCKS; null or any other type goes the
        // HTTP CONNECT way.
        if (type != null && type.toLowerCase().startsWith("socks")) {
            Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyHost, proxyPort)));
            // The target is left unresolved, so its name goes to the SOCKS proxy to resolve.
            socket.connect(InetSocketAddress.createUnresolved(host, port), Math.max(timeout, 0));
            return socket;
        }
        Socket socket = open(proxyHost, proxyPort, timeout);
        socket.setSoTimeout(Math.max(timeout, 0));
        StringBuilder request = new StringBuilder("CONNECT " + host + ":" + port + " HTTP/1.0\r\n");
        if (user != null) {
            // A null password is sent as empty, giving "user:" before Base64.
            String credentials = user + ":" + (password == null ? "" : password);
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes("ISO-8859-1"))).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes("ISO-8859-1"));
        out.flush();
        InputStream in = socket.getInputStream();
        StringBuilder status = new StringBuilder();
        int c;
        int lineLength = 0;
        boolean firstLine = true;
        // read the proxy's reply headers up to the blank line
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                // A line feed that ends an empty line is the blank line closing the headers; only
                // the first line, the status line, is kept.
                if (lineLength == 0) {
                    break;
                }
                firstLine = false;
                lineLength = 0;
            } else if (c != '\r') {
                if (firstLine) {
                    status.append((char) c);
                }
                lineLength++;
            }
        }
        String[] fields = status.toString().split(" ");
        // c is -1 when the proxy closed before the blank line; "HTTP/1.1 200 Connection
        // established" splits so fields[1] is "200" and passes.
        if (c == -1 || fields.length < 2 || !fields[1].equals("200")) {
            socket.close();
            throw new IOException("proxy refused CONNECT: " + status);
        }
        // The reply's read timeout is lifted, so reads through the tunnel have no time limit.
        socket.setSoTimeout(0);
        return socket;
    }
}
