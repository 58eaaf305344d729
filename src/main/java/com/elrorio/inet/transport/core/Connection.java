package com.elrorio.inet.transport.core;

import com.elrorio.inet.transport.session.ConnectionMethod;

/**
 * An open connection to a peer. <code>SftpClient4</code> takes one where the
 * other clients take a <code>ConnectionMethod</code> and passes it on as one,
 * so a connection is a <code>ConnectionMethod</code>.
 */
public interface Connection extends ConnectionMethod {
}
