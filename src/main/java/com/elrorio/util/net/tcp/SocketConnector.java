/*
 * Opens outbound TCP connections to one ConnectionTarget and wraps each one as a SocketConnection.
 * connect creates an unbound socket and connects it within the target's timeout. It then sets that
 * timeout as the read timeout, applies any buffer sizes and wraps the socket. On any failure the
 * socket is closed and a connection exception is thrown.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.Checks;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.net.ConnectionTarget;
import com.elrorio.net.Endpoint;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.ConnectionFailedException;
import com.elrorio.util.net.connection.ConnectionTimeoutException;
import com.elrorio.util.net.connection.Connector;

import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketConnector implements Connector<ByteConnection> {

	private final ConnectionTarget target;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;

	// Encoded text parts used by toString()
	private static final String[] TEXT = { decode(""), decode(""), decode("") };

	public static SocketConnector create(final String host, final int port, final long timeout) {
		// Passes null buffer sizes, so configureSocket leaves the socket's buffer defaults in
		// place outside debug.
		return new SocketConnector(new ConnectionTarget(new Endpoint(host, port), timeout), null, null);
	}

	public SocketConnector(ConnectionTarget target, Integer receiveBufferSize, Integer sendBufferSize) {
		Checks.checkNotNull(target);
		this.target = target;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
	}

	@Override
	public Endpoint getAddress() {
		return target.getEndpoint();
	}

	@Override
	public ByteConnection connect() throws ConnectionFailedException {
		Socket socket = null;
		try {
			socket = new Socket();
			// The long timeout is cast to int milliseconds. For Socket.connect, 0 means wait
			// without limit.
			socket.connect(target.getEndpoint().toSocketAddress(), (int) target.getTimeout());
			configureSocket(socket);
			return new SocketConnection(socket);
		} catch (SocketTimeoutException e) {
			StreamUtil.closeQuietly(socket);
			throw new ConnectionTimeoutException();
		} catch (Exception e) {
			StreamUtil.closeQuietly(socket);
			throw new ConnectionFailedException(e);
		}
	}

	@Override
	public String toString() {
		return TEXT[1] + target + TEXT[2] + receiveBufferSize + TEXT[0] + sendBufferSize + '}';
	}

	/**
	 * Protected so subclasses can change the options. Unlike the server side, the read timeout is
	 * set here even in debug.
	 */
	protected void configureSocket(final Socket socket) throws SocketException {
		socket.setReuseAddress(true);
		socket.setSoTimeout((int) target.getTimeout());
		Integer size = receiveBufferSize;
		if (!SocketConnection.debug) {
			if (size != null) {
				socket.setReceiveBufferSize(receiveBufferSize);
			}
			size = sendBufferSize;
		}
		if (size != null) {
			socket.setSendBufferSize(sendBufferSize);
		}
	}

	/**
	 * XORs each character with one of five keys, chosen by its position modulo 5, and interns the
	 * result.
	 */
	private static String decode(final String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 75;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
