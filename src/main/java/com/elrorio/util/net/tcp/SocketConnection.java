/*
 * Wraps a connected Socket as a byte connection that can switch between plain and TLS streams. The
 * constructor records the creation time, both endpoints and an attribute map, then opens streams
 * on the plain socket. upgradeToTls layers an SSLSocket over that socket and reopens the streams
 * on it, and stopTls goes back to the plain socket's streams. Reads and writes always use the
 * current input and output fields, so they follow whichever socket openStreams last used.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.Checks;
import com.elrorio.util.Clock;
import com.elrorio.util.StreamUtil;
import com.elrorio.net.Endpoint;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.ProtocolException;
import com.elrorio.util.net.connection.ReadTimeoutException;
import com.elrorio.util.net.connection.TransferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketConnection implements ByteConnection, TlsCapable {

	private final Socket socket;
	private SSLSocket sslSocket;
	/**
	 * Taken from the clientMode argument. Outside debug, closeTlsSocket closes the SSL socket only
	 * when this is true.
	 */
	private boolean usingTls;
	
	private OutputStream output;
	private InputStream input;

	private final long createdAt;
	private final Endpoint localAddress;
	private final Endpoint remoteAddress;
	private final Map<Object, Object> attributes;

	/**
	 * Global switch read by this class and both connectors. It changes socket options and how the
	 * TLS socket is closed.
	 */
	public static boolean debug;

	// Encoded format used by toString()
	private static final String FORMAT = decode("");

	public SocketConnection(Socket socket) throws IOException {
		Checks.checkNotNull(socket);
		this.socket = socket;
		this.createdAt = Clock.currentTime();
		this.localAddress = new Endpoint(socket.getLocalAddress(), socket.getLocalPort());
		this.remoteAddress = new Endpoint(socket.getInetAddress(), socket.getPort());
		// Concurrent, so threads can share per-connection attributes. It rejects null keys and
		// null values.
		this.attributes = new ConcurrentHashMap<Object, Object>();
		openStreams(this.socket);
	}

	@Override
	public long getCreatedAt() {
		return createdAt;
	}

	@Override
	public Endpoint getLocalAddress() {
		return localAddress;
	}

	@Override
	public Endpoint getRemoteAddress() {
		return remoteAddress;
	}

	@Override
	public Map<Object, Object> getAttributes() {
		return attributes;
	}

	@Override
	public boolean isClosed() {
		return socket.isClosed();
	}

	@Override
	public void close() {
		// The TLS layer is closed before the underlying socket.
		closeTlsSocket();
		StreamUtil.closeQuietly(socket);
	}

	@Override
	public int readByte() throws TransferException {
		try {
			// Returns the byte as 0 to 255, or -1 at end of stream.
			return input.read();
		} catch (InterruptedIOException e) {
			throw new ReadTimeoutException(e);
		} catch (Exception e) {
			throw new TransferException(e);
		}
	}

	@Override
	public int readBytes(byte[] buffer, int offset, int length) throws TransferException {
		try {
			return input.read(buffer, offset, length);
		} catch (InterruptedIOException e) {
			throw new ReadTimeoutException(e);
		} catch (Exception e) {
			throw new TransferException(e);
		}
	}

	@Override
	public void writeByte(byte b) throws TransferException {
		try {
			output.write(b);
		} catch (Exception e) {
			// Write failures are wrapped as ProtocolException, unlike read failures, which become
			// TransferException.
			throw new ProtocolException(e);
		}
	}

	@Override
	public void writeBytes(byte[] buffer, int offset, int length) throws TransferException {
		try {
			output.write(buffer, offset, length);
		} catch (Exception e) {
			throw new ProtocolException(e);
		}
	}

	@Override
	public void flush() throws TransferException {
		try {
			output.flush();
		} catch (Exception e) {
			throw new ProtocolException(e);
		}
	}

	@Override
	public Socket getSocket() {
		return socket;
	}

	@Override
	public SSLSocket upgradeToTls(SSLSocketFactory factory, boolean clientMode) throws IOException {
		// autoClose is false, so closing the SSL socket leaves the plain socket open and stopTls
		// can return to it.
		sslSocket = (SSLSocket) factory.createSocket(socket, remoteAddress.getHost(), remoteAddress.getPort(), false);
		usingTls = clientMode;
		openStreams(sslSocket);
		return sslSocket;
	}

	@Override
	public void stopTls() throws IOException {
		closeTlsSocket();
		// Without reopening, reads and writes would keep using the SSL socket's streams.
		openStreams(socket);
	}

	@Override
	public String toString() {
		return String.format(FORMAT, localAddress, remoteAddress);
	}

	private void openStreams(Socket socket) throws IOException {
		output = socket.getOutputStream();
		input = socket.getInputStream();
	}

	private void closeTlsSocket() {
		// Outside debug, the SSL socket is closed and forgotten only if one exists and usingTls is
		// set. In debug, it is forgotten without being closed.
		if (!debug) {
			if (sslSocket == null) {
				return;
			}
			if (!usingTls) {
				return;
			}
			StreamUtil.closeQuietly(sslSocket);
		}
		sslSocket = null;
	}

	/**
	 * Same position-keyed XOR scheme as the connectors, with its own five keys.
	 */
	private static String decode(final String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 24;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 14;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
