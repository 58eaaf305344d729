/*
 * Adapts a SocketConnection into an executor-backed message connection for messages of type M,
 * using the given serializer, and forwards socket access and TLS switching to the wrapped
 * connection.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.net.connection.ExecutorMessageConnection;
import com.elrorio.d.stream.Serializer;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ExecutorSocketWrapper<M> extends ExecutorMessageConnection<M> implements TlsCapable {

	public ExecutorSocketWrapper(
		final SocketConnection connection,
		final Serializer<M> serializer,
		final ExecutorService executorService
	) {
		super(connection, serializer, executorService);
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
