// STAND-IN for the vendor's AFTP server, which can't be had: see the class comment.
package com.elrorio.aftpstub;

import com.elrorio.crypto.HashUtil;
import com.elrorio.inet.transfer.BlockSender;
import com.elrorio.inet.transfer.BlockSession;
import com.elrorio.inet.transfer.Dispatcher;
import com.elrorio.inet.tunnel.protocol.Message;
import com.elrorio.inet.tunnel.protocol.model.ErrorCode;
import com.elrorio.inet.tunnel.protocol.model.RemoteEntry;
import com.elrorio.net.Endpoint;
import com.elrorio.util.HexCodec;
import com.elrorio.util.Rate;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.MessageConnection;
import com.elrorio.util.net.connection.ServerListener;
import com.elrorio.util.net.tcp.TcpServer;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterOutputStream;

/**
 * STAND-IN for the vendor's AFTP server, which can't be had. It is not that server and speaks no protocol
 * of the vendor's: it answers, in the plainest form, the messages that this project's own AFTP client
 * (com.elrorio.inet.tunnel) sends, so that the client can be run and tested. It serves one local folder
 * to one configured user on 127.0.0.1: the control connection (plain TCP, no TLS) carries the tunnel's
 * {@link Message}s; file data goes over UDP through the project's own {@link BlockSession} (uploads)
 * and {@link BlockSender} (downloads). It accepts the protocol versions from {@code lowestVersion} to
 * {@code highestVersion}.
 * <p>
 * Run: {@code mvn -q compile && java -cp target/classes com.elrorio.aftpstub.AftpStandIn PORT FOLDER USER PASSWORD}.
 */
public class AftpStandIn {

    private static final Timeout TIMEOUT = Timeout.ofSeconds(10);
    private static final int RECEIVE_WINDOW = 64;
    private static final int RECEIVE_QUEUE = 16;

    private final File root;
    private final String username;
    private final String password;
    private final int lowestVersion;
    private final int highestVersion;
    private final AtomicInteger channels = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "aftp-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private TcpServer server;
    private Dispatcher dispatcher;

    public AftpStandIn(File root, String username, String password, int lowestVersion, int highestVersion)
            throws IOException {
        this.root = root.getCanonicalFile();
        this.username = username;
        this.password = password;
        this.lowestVersion = lowestVersion;
        this.highestVersion = highestVersion;
    }

    public static void main(String[] args) throws Exception {
        AftpStandIn standIn = new AftpStandIn(new File(args[1]), args[2], args[3], 1, 2);
        standIn.start(Integer.parseInt(args[0]));
        System.out.println("AFTP stand-in serving " + standIn.root + " on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public void start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        dispatcher = Dispatcher.open(loopback);
        server = new TcpServer(new Endpoint(loopback, port), 50, null, executor,
                new ServerListener<TcpServer, ByteConnection>() {
                    public void connectionAccepted(TcpServer server, ByteConnection connection) {
                        serve(connection);
                    }

                    public void acceptFailed(TcpServer server, Exception cause) {
                    }
                }, new ServerListener<TcpServer, ByteConnection>() {
                    public void connectionAccepted(TcpServer server, ByteConnection connection) {
                    }

                    public void acceptFailed(TcpServer server, Exception cause) {
                        System.err.println("AFTP stand-in: " + cause);
                    }
                });
        server.start();
    }

    public int getPort() {
        return server.getBindAddress().getPort();
    }

    public void stop() {
        server.stop();
        dispatcher.close();
        executor.shutdownNow();
    }

    private void serve(ByteConnection connection) {
        MessageConnection<Message> control = new MessageConnection<>(connection, Message.SERIALIZER);
        boolean loggedIn = false;
        try {
            while (true) {
                Message request = control.receive();
                Message reply;
                try {
                    if (request.is(Message.BYE)) {
                        return;
                    } else if (request.is(Message.HELLO)) {
                        reply = new Message(Message.OK, lowestVersion, highestVersion);
                    } else if (request.is(Message.LOGIN)) {
                        loggedIn = username.equals(request.field(0)) && password.equals(request.field(1));
                        reply = loggedIn ? new Message(Message.OK) : error(ErrorCode.AUTH_FAILED, "Login incorrect");
                    } else if (!loggedIn) {
                        reply = error(ErrorCode.AUTH_FAILED, "Not logged in");
                    } else {
                        reply = handle(request, control, connection);
                    }
                } catch (FileNotFoundException e) {
                    reply = error(ErrorCode.NOT_FOUND, e.getMessage());
                } catch (IOException | RuntimeException e) {
                    reply = error(ErrorCode.FAILED, String.valueOf(e.getMessage()));
                }
                control.send(reply);
            }
        } catch (EOFException e) {
            // the client has gone
        } catch (IOException e) {
            System.err.println("AFTP stand-in: " + e);
        } finally {
            connection.close();
        }
    }

    private Message handle(Message request, MessageConnection<Message> control, ByteConnection connection)
            throws IOException {
        String name = request.name;
        File file = resolve(request.field(0));
        if (name.equals(Message.STAT)) {
            return new Message(Message.OK, entry(existing(file)).toFields());
        } else if (name.equals(Message.LIST)) {
            File[] children = existing(file).listFiles();
            if (children == null) throw new FileNotFoundException("Not a folder: " + request.field(0));
            List<Object> fields = new ArrayList<>();
            for (File child : children) {
                for (Object field : entry(child).toFields()) {
                    fields.add(field);
                }
            }
            return new Message(Message.OK, fields.toArray());
        } else if (name.equals(Message.MTIME)) {
            check(existing(file).setLastModified(request.longField(1)), "Time not set");
        } else if (name.equals(Message.CHECKSUM)) {
            return new Message(Message.OK, HexCodec.toHexString(HashUtil.digest(new FileInputStream(existing(file)))));
        } else if (name.equals(Message.RENAME)) {
            check(existing(file).renameTo(resolve(request.field(1))), "Not renamed");
        } else if (name.equals(Message.MKDIR)) {
            check(file.isDirectory() || file.mkdirs(), "Folder not made");
        } else if (name.equals(Message.REMOVE)) {
            remove(existing(file), Boolean.parseBoolean(request.field(1)));
        } else if (name.equals(Message.UNIQUE)) {
            String unique = request.field(1);
            for (int i = 1; new File(existing(file), unique).exists(); i++) {
                unique = request.field(1) + "." + i;
            }
            return new Message(Message.OK, unique);
        } else if (name.equals(Message.DOWNLOAD)) {
            return download(existing(file), request, control, connection);
        } else if (name.equals(Message.UPLOAD)) {
            return upload(file, request, control, connection);
        } else {
            throw new IOException("Unknown request " + name);
        }
        return new Message(Message.OK);
    }

    // DOWNLOAD path offset compressed rate congestionControl clientPort: OK channel port size, the blocks, then OK or ERROR
    private Message download(File file, Message request, MessageConnection<Message> control,
                             ByteConnection connection) throws IOException {
        int channel = channels.incrementAndGet();
        InputStream in = new FileInputStream(file);
        try {
            in.skip(request.longField(1));
            InputStream source = Boolean.parseBoolean(request.field(2)) ? new DeflaterInputStream(in) : in;
            BlockSender sender = new BlockSender(channel, source, client(connection, request.intField(5)), dispatcher,
                    TIMEOUT, Rate.of(request.longField(3)), Boolean.parseBoolean(request.field(4)));
            control.send(new Message(Message.OK, channel, dispatcher.getLocalPort(), file.length()));
            sender.transfer((data, amount) -> { });
        } finally {
            in.close();
        }
        return new Message(Message.OK);
    }

    // UPLOAD path offset compressed clientPort: OK channel port, the blocks, then OK size or ERROR
    private Message upload(File file, Message request, MessageConnection<Message> control,
                           ByteConnection connection) throws IOException {
        int channel = channels.incrementAndGet();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(request.longField(1));
            out.seek(request.longField(1));
        } catch (IOException e) {
            out.close();
            throw e;
        }
        OutputStream stream = Channels.newOutputStream(out.getChannel());
        OutputStream sink = Boolean.parseBoolean(request.field(2)) ? new InflaterOutputStream(stream) : stream;
        BlockSession session = new BlockSession(channel, sink, client(connection, request.intField(3)), dispatcher,
                RECEIVE_WINDOW, RECEIVE_QUEUE, TIMEOUT, true);
        control.send(new Message(Message.OK, channel, dispatcher.getLocalPort()));
        try {
            session.transfer((data, amount) -> { });
        } finally {
            out.close();
        }
        return new Message(Message.OK, file.length());
    }

    private InetSocketAddress client(ByteConnection connection, int port) throws IOException {
        return new InetSocketAddress(connection.getRemoteAddress().resolveAddress(), port);
    }

    // A path of the served folder: relative to it, or absolute from it; none leads out of it.
    private File resolve(String path) throws IOException {
        File file = new File(root, path.startsWith("/") ? path.substring(1) : path).getCanonicalFile();
        if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new FileNotFoundException("Outside the served folder: " + path);
        }
        return file;
    }

    private static File existing(File file) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException("No such file: " + file.getName());
        return file;
    }

    private static RemoteEntry entry(File file) {
        return new RemoteEntry(file.getName(), file.isDirectory() ? 0 : file.length(), file.lastModified(),
                file.isDirectory(), file.canRead(), file.isHidden());
    }

    private static void remove(File file, boolean recursive) throws IOException {
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                remove(child, true);
            }
        }
        check(file.delete(), "Not removed: " + file.getName());
    }

    private static void check(boolean done, String failure) throws IOException {
        if (!done) throw new IOException(failure);
    }

    private static Message error(ErrorCode code, String text) {
        return new Message(Message.ERROR, code.name(), text);
    }
}
