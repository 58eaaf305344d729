/*
 * Adapts a SocketConnection into a message connection for type M, using the given serializer, and
 * forwards socket access and TLS switching to the wrapped connection.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.net.connection.MessageConnection;
import com.elrorio.d.stream.Serializer;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketWrapper<M> extends MessageConnection<M> implements TlsCapable {

	public SocketWrapper(final SocketConnection connection, final Serializer<M> serializer) {
		super(connection, serializer);
	}

	public Socket getSocket() {
		// Casts back to SocketConnection, the type the constructor takes, to reach the raw socket.
		return ((SocketConnection) getConnection()).getSocket();
	}

	public SSLSocket upgradeToTls(final SSLSocketFactory factory, final boolean clientMode) throws IOException {
		return ((SocketConnection) getConnection()).upgradeToTls(factory, clientMode);
	}

	public void stopTls() throws IOException {
		((SocketConnection) getConnection()).stopTls();
	}

}
