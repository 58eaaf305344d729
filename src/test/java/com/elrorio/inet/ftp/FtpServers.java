/*
 * Starts an embedded Apache FtpServer for a test and reports the port it actually bound. start
 * builds one listener named "default" with port 0, saves one user, and starts the server. port
 * must then be called on the returned server to learn the port, since 0 only asks the system to
 * choose one.
 */
package com.elrorio.inet.ftp;

import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/** An Apache FtpServer for a test on a free 127.0.0.1 port, with the user alice (secret) at home. */
public final class FtpServers {

    private FtpServers() {
    }

    public static FtpServer start(Path home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick any free port; the real number is read back through port().
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    public static int port(FtpServer server) {
        // Reads the port from the listener that start added under "default". Port 0 was requested,
        // so this is the port assigned once the server had started.
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }
}
