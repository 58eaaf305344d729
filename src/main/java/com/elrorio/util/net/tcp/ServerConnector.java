/*
 * Accepts TCP connections on a bound server socket and turns each one into a SocketConnection.
 * bind opens the server socket and sets its options, and the constructor records the endpoint that
 * was actually bound. Each acceptConnection call blocks on accept, gives the new socket the same
 * timeout and buffer sizes, then wraps it. The debug flag on SocketConnection changes both the
 * server socket and the accepted socket options.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.Checks;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.Timeout;
import com.elrorio.net.Endpoint;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.ConnectionAcceptor;
import com.elrorio.util.net.connection.ConnectionFailedException;
import com.elrorio.util.net.connection.ConnectionTimeoutException;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ServerConnector implements ConnectionAcceptor<ByteConnection> {

	private final ServerSocket serverSocket;
	private final Timeout timeout;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;
	private final Endpoint localAddress;

	// Encoded text parts used by toString()
	private static final String[] TEXT = { decode(""), decode(""), decode(""), decode(""), decode("") };

	public static ServerConnector bind(
		final Endpoint localAddress,
		final int backlog,
		final Timeout timeout,
		final Integer receiveBufferSize,
		final Integer sendBufferSize
	) throws Exception {
		ServerSocket serverSocket = new ServerSocket(localAddress.getPort(), backlog, localAddress.resolveAddress());
		// Outside debug, the address is made reusable and accept waits up to the timeout, while a
		// null timeout keeps the server socket's default. In debug, accept times out after 1 ms.
		if (!SocketConnection.debug) {
			serverSocket.setReuseAddress(true);
			if (timeout != null) {
				serverSocket.setSoTimeout((int) timeout.toMillis());
			}
		} else {
			serverSocket.setSoTimeout(1);
		}
		return new ServerConnector(serverSocket, timeout, receiveBufferSize, sendBufferSize);
	}

	public ServerConnector(
		final ServerSocket serverSocket,
		final Timeout timeout,
		final Integer receiveBufferSize,
		final Integer sendBufferSize
	) {
		Checks.checkNotNull(serverSocket);
		this.serverSocket = serverSocket;
		this.timeout = timeout;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		// Read after binding, so a requested port of 0 is recorded as the port actually chosen.
		this.localAddress = new Endpoint(this.serverSocket.getInetAddress(), this.serverSocket.getLocalPort());
	}

	@Override
	public Endpoint getBindAddress() {
		return localAddress;
	}

	@Override
	public void closeServer() {
		StreamUtil.closeQuietly(serverSocket);
	}

	@Override
	public ByteConnection acceptConnection() throws ConnectionFailedException {
		Socket socket = null;
		try {
			socket = serverSocket.accept();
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
		return TEXT[0] + serverSocket + TEXT[1] + timeout + TEXT[3] + receiveBufferSize + TEXT[2] + sendBufferSize
			+ TEXT[4] + localAddress + '}';
	}

	/**
	 * Every accepted socket gets address reuse. Outside debug, it also gets the read timeout and
	 * the receive buffer size when these are given.
	 */
	private void configureSocket(final Socket socket) throws SocketException {
		boolean debug = SocketConnection.debug;
		socket.setReuseAddress(true);
		if (!debug && timeout != null) {
			socket.setSoTimeout((int) timeout.toMillis());
		}
		Integer size = receiveBufferSize;
		if (!debug) {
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
					key = 28;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 28;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
