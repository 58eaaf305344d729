package com.elrorio.inet.sftp;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.session.ConnectionMethod;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * An SFTP connection to one server, as the program uses it: connect, then
 * list, make, remove and rename files and folders, and move the contents of
 * files. Each file operation is logged unless that is turned off.
 */
public class Sftp {

    private final SshParameters params;
    private final SftpConfiguration configuration;
    private final SshLogger logger;
    /**
     * On by default; once turned off, nothing here turns it back on.
     */
    private boolean fileAccessLogging = true;
    private Socket socket;
    private SftpClient client;

    public Sftp(SshParameters params, SftpConfiguration configuration) {
        // Both are required; the logger is made once, from the configuration.
        Preconditions.checkNotNull(params);
        Preconditions.checkNotNull(configuration);
        this.params = params;
        this.configuration = configuration;
        logger = configuration.getSshConfiguration().getTransportConfiguration().createLogger();
    }

    /**
     * Connects to the server of the parameters over SSH. The SSH transport
     * here goes as far as the key exchange; what fails on the way (the key
     * exchange among it) comes out as an <code>IOException</code>, and the
     * socket is closed.
     */
    public void connect() throws IOException {
        // This method never returns normally: every path closes the socket and throws.
        Socket socket = new Socket();
        try {
            // No connect timeout is given, so this waits as long as the platform allows.
            socket.connect(new InetSocketAddress(params.getHost(), params.getPort()));
            new Transport(socket, configuration.getSshConfiguration().getTransportConfiguration()).startClient();
        } catch (IOException e) {
            socket.close();
            throw e;
        } catch (RuntimeException | LinkageError e) {
            // e.g. a key exchange class whose static setup fails
            socket.close();
            // An ExceptionInInitializerError is unwrapped so the message names the failing setup's
            // own exception; the original stays the cause.
            Throwable cause = e instanceof ExceptionInInitializerError && e.getCause() != null ? e.getCause() : e;
            throw new SftpException("SSH key exchange with " + params.getHost() + " failed: " + cause, e);
        }
        // The SSH session layer (SSH_MSG_NEWKEYS and the keys it switches on,
        // user authentication, the session channel and its "sftp" subsystem)
        // is not part of the source, so no ConnectionMethod for an
        // SftpClient can be had from this transport.
        socket.close();
        throw new SftpException("the SSH session layer (authentication, channels) is not part of this program");
    }

    /** Runs SFTP version 3 over a pipe that is already open to an SFTP server; the pipe is closed if that fails. */
    public void connect(ConnectionMethod method) throws IOException {
        Preconditions.checkNotNull(method);
        try {
            // The assignment happens only once the constructor returns, so on failure the client
            // field keeps its old value.
            client = new SftpClient3(method, configuration);
        } catch (IOException | RuntimeException e) {
            method.close();
            throw e;
        }
    }

    public SftpClient getClient() {
        return client;
    }

    public boolean isConnected() {
        return client != null;
    }

    public void disconnect() throws IOException {
        // Cleared first, so the object reads as disconnected even if client.disconnect() throws.
        SftpClient client = this.client;
        this.client = null;
        if (client != null) {
            client.disconnect();
        }
    }

    public void disableFileAccessLogging() {
        fileAccessLogging = false;
    }

    /**
     * Every file operation goes through here: it checks the connection, then logs "operation path"
     * if logging is on.
     */
    private SftpClient client(String operation, String path) throws SftpException {
        if (client == null) {
            throw new SftpException("not connected");
        }
        if (fileAccessLogging) {
            logger.info(operation + " " + path);
        }
        return client;
    }

    /** The entries of a folder, without "." and ".."; each is an <code>SftpFile</code> with its attributes. */
    public List<RemoteFile> list(String path) throws SftpException {
        // The cast assumes the client's files are SftpFile; any other type throws
        // ClassCastException.
        return ((SftpFile) client("list", path).getFile(path)).listFiles();
    }

    public void mkdir(String path) throws SftpException {
        client("mkdir", path).mkdir(path, new SftpFileAttributes());
    }

    public void rmdir(String path) throws SftpException {
        client("rmdir", path).rmdir(path);
    }

    public void remove(String path) throws SftpException {
        client("remove", path).remove(path);
    }

    public void rename(String path, String newPath) throws IOException {
        // Logged once, as "a to b", before either file is looked up.
        SftpClient client = client("rename", path + " to " + newPath);
        client.getFile(path).renameTo(client.getFile(newPath));
    }

    public String realpath(String path) throws SftpException {
        return client("realpath", path).realpath(path);
    }

    /** The folder a session starts in. */
    public String getHomeDirectory() throws SftpException {
        // Resolves "." on the server, which names the folder a session starts in.
        return realpath(".");
    }

    /** The attributes of a file or folder, following links. */
    public SftpFileAttributes stat(String path) throws SftpException {
        return client("stat", path).stat(path);
    }

    public boolean exists(String path) throws IOException {
        return client("exists", path).getFile(path).exists();
    }

    /** The path a symbolic link points at, as the link holds it. */
    public String readLink(String path) throws IOException {
        return client("readlink", path).getFile(path).getLinkTarget().getPath();
    }

    /** Copies a remote file to a stream; returns the number of bytes. */
    public long download(String path, OutputStream out) throws IOException {
        SftpFile file = (SftpFile) client("download", path).getFile(path);
        // Opened for reading; the file pointer advances with each read, which gives the byte
        // count.
        SftpRandomAccessFile remote = new SftpRandomAccessFile(file, FileAccess.READ,
                                                               new OpenOptions(false, false, false, false));
        try {
            // One buffer of MAX_DATA_LENGTH bytes is reused for every read.
            byte[] buffer = new byte[SftpClient.MAX_DATA_LENGTH];
            // Loops until -1; a 0-byte read writes nothing and reads again.
            for (int n; (n = remote.read(buffer, 0, buffer.length)) >= 0;) {
                out.write(buffer, 0, n);
            }
            // Reading started at offset 0, so the pointer equals the bytes copied.
            return remote.getFilePointer();
        } finally {
            // Closed even if a read or write fails; a failing close then replaces the first
            // exception.
            remote.close();
        }
    }

    /** Copies a stream to a remote file, which is made or emptied first; returns the number of bytes. */
    public long upload(InputStream in, String path) throws IOException {
        SftpFile file = (SftpFile) client("upload", path).getFile(path);
        SftpRandomAccessFile remote = new SftpRandomAccessFile(file, FileAccess.WRITE,
                                                               new OpenOptions(true, true, false, false));
        try {
            byte[] buffer = new byte[SftpClient.MAX_DATA_LENGTH];
            // Copies until the stream ends; the input stream is left open for the caller.
            for (int n; (n = in.read(buffer)) >= 0;) {
                remote.write(buffer, 0, n);
            }
            // Writing started at offset 0, so the pointer equals the bytes written.
            return remote.getFilePointer();
        } finally {
            remote.close();
        }
    }
}
