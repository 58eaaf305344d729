/*
 * Runs on a worker to finish one accepted socket: the owner configures it, then it is wrapped as a
 * SocketConnection and passed to the owner's connection listener.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.StreamUtil;
import com.elrorio.util.net.connection.ServerListener;

import java.net.Socket;

class AcceptTask implements Runnable {

	final Socket socket;
	final TcpServer owner;

	AcceptTask(final TcpServer owner, final Socket socket) {
		this.owner = owner;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			owner.configureSocket(socket);
			SocketConnection connection = new SocketConnection(socket);
			((ServerListener) TcpServer.connectionListener(owner)).connectionAccepted(owner, connection);
		} catch (Exception e) {
			// Any failure, including one thrown by the listener, closes the socket before the
			// error listener is told.
			StreamUtil.closeQuietly(socket);
			((ServerListener) TcpServer.errorListener(owner)).acceptFailed(owner, e);
		}
	}
}
