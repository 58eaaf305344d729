package com.elrorio.util.net.tcp;

import com.elrorio.util.net.connection.Connection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public interface TlsCapable extends Connection {

	/**
	 * Get {@link java.net.Socket} instance.
	 *
	 * @return {@link java.net.Socket} instance
	 */
	Socket getSocket();

	/**
	 * Upgrade connection to TLS protocol.
	 *
	 * @param factory    {@link java.net.Socket} factory
	 * @return {@link javax.net.ssl.SSLSocket} instance based on {@link java.net.Socket}
	 * @throws java.io.IOException if I/O error occurred while creating {@link javax.net.ssl.SSLSocket} instance
	 */
	SSLSocket upgradeToTls(SSLSocketFactory factory, boolean clientMode) throws IOException;

	/**
	 * Leaves TLS mode and uses underlying {@link java.net.Socket} for communication.
	 *
	 * @throws java.io.IOException if I/O error occurred while switching back to the underlying socket
	 */
	void stopTls() throws IOException;

}
