package com.elrorio.inet.tunnel;

import com.elrorio.inet.transfer.BlockSender;
import com.elrorio.inet.transfer.BlockSession;
import com.elrorio.inet.transfer.Dispatcher;
import com.elrorio.inet.transfer.Transferable;
import com.elrorio.inet.transfer.message.ErrorNotice;
import com.elrorio.inet.tunnel.protocol.Credentials;
import com.elrorio.inet.tunnel.protocol.Message;
import com.elrorio.inet.tunnel.protocol.model.ErrorCode;
import com.elrorio.inet.tunnel.protocol.model.RemoteEntry;
import com.elrorio.util.HexCodec;
import com.elrorio.util.Rate;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.connection.ByteConnection;
import com.elrorio.util.net.connection.MessageConnection;
import com.elrorio.util.net.security.ConnectionProtector;
import com.elrorio.util.net.tcp.SocketConnector;
import com.elrorio.util.net.tcp.TlsCapable;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterOutputStream;

/**
 * The files of an AFTP server, reached through a tunnel: a control connection over TCP (secured by the
 * connection protector) that carries {@link Message}s, and file data over UDP in blocks ({@link BlockSession}
 * receives, {@link BlockSender} sends), paced to the download and upload rates. On {@link #open()} the tunnel
 * says its protocol version and fails with {@link IndexRangeException} if the server's range of versions
 * leaves it out; then it logs in. A request the server refuses fails with {@link TunnelException}.
 * {@link TunnelPeer} and {@link TunnelHost} are the two versions; they differ in their streams.
 */
public abstract class TunnelFileService {

    /**
     * Passed to BlockSession as its window: twice BlockSender.WINDOW, so it is never smaller than
     * a sender's.
     */
    static final int RECEIVE_WINDOW = 2 * BlockSender.WINDOW;
    static final int RECEIVE_QUEUE = 16;
    /**
     * The pipe between the transfer thread and a stream's user holds 262,144 bytes; a writer to a
     * full pipe blocks until the other side reads.
     */
    static final int PIPE_SIZE = 256 * 1024;
    /**
     * One 10 ms delay shared by the streams of every tunnel.
     */
    private static final PollDelay POLL_DELAY = new PollDelay(10L);

    private final int version;
    private final int mode;
    private final Credentials credentials;
    private final ConnectionProtector connectionProtector;
    // kept for the data protection of the protected modes, which this client does not offer
    private final String dataProtectionAlgorithm;
    private final int dataProtectionKeyLength;
    final Logger logger;
    private final Rate downloadRate;
    private final Rate uploadRate;
    private final boolean useCongestionControl;
    private final ConnectionDescriptor connectionDescriptor;
    private final Timeout timeout;

    private ByteConnection connection;
    private MessageConnection<Message> control;
    private Dispatcher dispatcher;
    private InetAddress serverAddress;
    /**
     * volatile because interrupt() may read these from a thread other than the one running the
     * transfer.
     */
    private volatile Transferable running;
    private volatile InetSocketAddress runningPeer;
    private volatile boolean interrupted;

    // the transfer behind an open stream, the thread that runs it, and whether the stream was left early
    volatile Transferable transfer;
    private Thread streamThread;
    /**
     * Set when the reader closes a download stream early; streamClosed then swallows the server's
     * error about the cut-off transfer.
     */
    private volatile boolean abandoned;

    TunnelFileService(int version, int mode, Credentials credentials, ConnectionProtector connectionProtector,
                      String dataProtectionAlgorithm, int dataProtectionKeyLength, Logger logger,
                      Rate downloadRate, Rate uploadRate, boolean useCongestionControl,
                      ConnectionDescriptor connectionDescriptor) {
        this.version = version;
        this.mode = mode;
        this.credentials = credentials;
        this.connectionProtector = connectionProtector;
        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
        this.dataProtectionKeyLength = dataProtectionKeyLength;
        this.logger = logger;
        this.downloadRate = downloadRate;
        this.uploadRate = uploadRate;
        this.useCongestionControl = useCongestionControl;
        this.connectionDescriptor = connectionDescriptor;
        // Used for every block transfer; the descriptor gives it in milliseconds.
        this.timeout = Timeout.ofMillis(connectionDescriptor.getTimeout());
    }

    /** Makes this version's stream that reads what the running transfer writes to the pipe. */
    abstract InputStream newInputStream(InputStream source);

    /** Makes this version's stream that writes to the pipe that the running transfer reads. */
    abstract OutputStream newOutputStream(OutputStream sink);

    /** Connects, agrees on the protocol version and logs in. */
    public void open() throws IOException {
        connection = new SocketConnector(connectionDescriptor, null, null).connect();
        try {
            // A connection that is not TlsCapable fails here with ClassCastException, which the
            // catch below handles like any other failure.
            connectionProtector.protect((TlsCapable) connection);
            control = new MessageConnection<>(connection, Message.SERIALIZER);
            // The reply's first two fields are the lowest and highest version the server speaks,
            // inclusive. Example: a server answering 1 and 1 makes version 2 fail with
            // IndexRangeException(1, 1).
            Message versions = call(Message.HELLO, version, mode);
            if (version < versions.intField(0) || version > versions.intField(1)) {
                throw new IndexRangeException(versions.intField(0), versions.intField(1));
            }
            // The login comes only after the version check, so a server that fails the check never
            // gets the password.
            call(Message.LOGIN, credentials.getUsername(), credentials.getPassword());
            // Data goes to the control connection's server address, on the port that each
            // transfer's reply names.
            serverAddress = connection.getRemoteAddress().resolveAddress();
            // The UDP dispatcher, whose local port each DOWNLOAD and UPLOAD request tells the
            // server.
            dispatcher = Dispatcher.open(null);
        } catch (IOException | RuntimeException e) {
            // Closing on any failure releases the socket; close copes with fields that are still
            // null.
            close();
            throw e;
        }
    }

    public void close() {
        // BYE is sent only when no transfer or stream is pending, since one of those still owes a
        // reply on the control channel.
        if (control != null && !control.isClosed() && transfer == null && running == null) {
            try {
                control.send(new Message(Message.BYE));
            } catch (IOException e) {
                // closing anyway
            }
        }
        if (connection != null) {
            connection.close();
        }
        if (dispatcher != null) {
            dispatcher.close();
        }
    }

    public boolean isConnected() {
        return connection != null && !connection.isClosed();
    }

    /** Stops the running transfer, which then fails. */
    public void interrupt() {
        // Set first so that run() reports the interruption even if the transfer ends normally
        // before stop takes effect.
        interrupted = true;
        // run() sets running and a stream sets transfer; a running run() comes first.
        Transferable current = running != null ? running : transfer;
        if (current instanceof BlockSession) {
            ((BlockSession) current).stop();
        } else if (current instanceof BlockSender) {
            ((BlockSender) current).stop();
        }
        // Also tells the server's side so that it stops instead of waiting out its timeout.
        tellPeerToStop();
    }

    public List<RemoteEntry> list(String path) throws IOException {
        Message reply = call(Message.LIST, path);
        List<RemoteEntry> entries = new ArrayList<>();
        // Each entry takes four fields, and an empty reply gives an empty list. Example: 12 fields
        // give three entries, starting at 0, 4 and 8.
        for (int i = 0; i < reply.fields.length; i += 4) {
            entries.add(RemoteEntry.fromFields(reply.fields, i));
        }
        return entries;
    }

    public RemoteEntry getEntry(String path) throws IOException {
        return RemoteEntry.fromFields(call(Message.STAT, path).fields, 0);
    }

    public void setModified(String path, long time) throws IOException {
        call(Message.MTIME, path, time);
    }

    /** @return the server's MD5 hash of the file */
    public byte[] checksum(String path) throws IOException {
        // The hash arrives as hex text in the first field: an MD5 hash is 32 hex characters and
        // decodes to 16 bytes.
        return HexCodec.fromHexString(call(Message.CHECKSUM, path).field(0));
    }

    public void rename(String source, String destination) throws IOException {
        call(Message.RENAME, source, destination);
    }

    public void makeDirectory(String path) throws IOException {
        call(Message.MKDIR, path);
    }

    public void remove(String path, boolean recursive) throws IOException {
        call(Message.REMOVE, path, recursive);
    }

    /** @return a name in the folder, the given one or one made from it, that no file has yet */
    public String uniqueName(String directory, String name) throws IOException {
        return call(Message.UNIQUE, directory, name).field(0);
    }

    /** Writes the file from the offset on to the stream, which stays open. */
    public void download(String path, long offset, OutputStream out, boolean compressed, TransferListener listener)
            throws IOException {
        // Wrapped so that closing the inflater or the sink never closes the caller's stream.
        OutputStream sink = new KeptOpenOutputStream(out);
        run(startDownload(path, offset, compressed, compressed ? new InflaterOutputStream(sink) : sink), listener);
    }

    /** Stores the rest of the stream, which stays open, in the file from the offset on. */
    public void upload(InputStream in, String path, long offset, boolean compressed, TransferListener listener)
            throws IOException {
        // With compression the caller's bytes are deflated before they are sent.
        run(startUpload(path, offset, compressed, compressed ? new DeflaterInputStream(in) : in), listener);
    }

    /** @return a stream of the file from the offset on; closing it ends the transfer */
    public InputStream getInputStream(String path, long offset, boolean compressed) throws IOException {
        // The transfer thread writes into the pipe and the caller reads from it; both ends on one
        // thread would deadlock once the pipe fills.
        PipedInputStream source = new PipedInputStream(PIPE_SIZE);
        PipedOutputStream sink = new PipedOutputStream(source);
        // Setting transfer makes every other control call fail until streamClosed clears it.
        transfer = startDownload(path, offset, compressed, compressed ? new InflaterOutputStream(sink) : sink);
        InputStream stream = newInputStream(source);
        // This version's stream is also the Runnable that drives the transfer on its own thread.
        startStream((Runnable) stream);
        return stream;
    }

    /** @return a stream to the file from the offset on; closing it ends the transfer */
    public OutputStream getOutputStream(String path, long offset, boolean compressed) throws IOException {
        PipedInputStream source = new PipedInputStream(PIPE_SIZE);
        PipedOutputStream sink = new PipedOutputStream(source);
        // The transfer reads what the caller writes through the pipe, deflated first when
        // compressed.
        transfer = startUpload(path, offset, compressed, compressed ? new DeflaterInputStream(source) : source);
        OutputStream stream = newOutputStream(sink);
        startStream((Runnable) stream);
        return stream;
    }

    static PollDelay pollDelay() {
        return POLL_DELAY;
    }

    /** The reader of a stream closed it: a transfer still running is stopped. */
    void inputClosed() {
        // Only a running download is stopped; for an upload nothing is done here.
        Transferable current = transfer;
        if (current instanceof BlockSession) {
            // Set before stopping, so that streamClosed treats the server's resulting error as
            // expected.
            abandoned = true;
            ((BlockSession) current).stop();
            tellPeerToStop();
        }
    }

    /** The stream's transfer has ended: waits for its thread and reads the server's last word on it. */
    void streamClosed() throws IOException {
        // With no stream open there is nothing to wait for, so a second close does nothing.
        if (transfer == null) {
            return;
        }
        try {
            // Waiting for the thread makes sure the transfer is over before its last reply is
            // read.
            streamThread.join();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        // Cleared before the reply, so control calls work again even if the reply is an error.
        transfer = null;
        runningPeer = null;
        try {
            reply();
        } catch (TunnelException e) {
            if (!abandoned) {
                throw e;
            }
        }
    }

    private BlockSession startDownload(String path, long offset, boolean compressed, OutputStream sink) throws IOException {
        // DOWNLOAD sends the rate in bits per second, the congestion flag and our UDP port; the
        // reply's first field is the channel id and its second the server's UDP port.
        Message reply = call(Message.DOWNLOAD, path, offset, compressed, downloadRate.getBitsPerSecond(),
                useCongestionControl, dispatcher.getLocalPort());
        runningPeer = new InetSocketAddress(serverAddress, reply.intField(1));
        return new BlockSession(reply.intField(0), sink, runningPeer, dispatcher, RECEIVE_WINDOW, RECEIVE_QUEUE,
                timeout, true);
    }

    private BlockSender startUpload(String path, long offset, boolean compressed, InputStream source) throws IOException {
        // UPLOAD sends no rate, because the upload rate paces the local BlockSender instead.
        Message reply = call(Message.UPLOAD, path, offset, compressed, dispatcher.getLocalPort());
        runningPeer = new InetSocketAddress(serverAddress, reply.intField(1));
        return new BlockSender(reply.intField(0), source, runningPeer, dispatcher, timeout, uploadRate,
                useCongestionControl);
    }

    private void startStream(Runnable stream) {
        // Reset for each stream, so an early close of an earlier stream does not hide this one's
        // errors.
        abandoned = false;
        streamThread = new Thread(stream, "tunnel-stream");
        // A daemon thread, so an open stream that is never closed does not keep the JVM running.
        streamThread.setDaemon(true);
        streamThread.start();
    }

    // Runs the transfer, then reads the server's last word on it, which fails if the server's side failed.
    // A failed read leaves the control channel out of step, so the tunnel is closed then.
    private void run(Transferable transferable, final TransferListener listener) throws IOException {
        // Cleared for each transfer, so an earlier interrupt does not fail this one.
        interrupted = false;
        running = transferable;
        IOException failure = null;
        try {
            transferable.transfer((data, amount) -> listener.transferred(amount));
        } catch (IOException e) {
            failure = e;
        } finally {
            // Cleared before the reply is read, so an interrupt() after this point sends no
            // ErrorNotice.
            running = null;
            runningPeer = null;
        }
        Message last;
        try {
            last = control.receive();
        } catch (IOException e) {
            close();
            // The transfer's own failure takes precedence over the failed read.
            throw failure != null ? failure : e;
        }
        // The order is: the transfer's failure, then an interrupt, then the server's error.
        if (failure != null) {
            throw failure;
        }
        if (interrupted) {
            throw new InterruptedIOException("Transfer interrupted");
        }
        check(last);
    }

    private void tellPeerToStop() {
        // Each field is read once into a local, because another thread may clear it meanwhile.
        InetSocketAddress peer = runningPeer;
        Transferable current = running != null ? running : transfer;
        if (peer == null || current == null) {
            return;
        }
        // Every transfer here is either a BlockSession or a BlockSender.
        int channel = current instanceof BlockSession
                ? ((BlockSession) current).getChannelId() : ((BlockSender) current).getChannelId();
        ErrorNotice notice = new ErrorNotice(channel);
        // Sent directly to the server's data port, not over the control channel.
        notice.destination = peer;
        try {
            dispatcher.route(notice);
        } catch (IOException e) {
            // the peer's timeout stops it
        }
    }

    /**
     * synchronized so that requests and replies from two threads do not interleave on the control
     * channel.
     */
    private synchronized Message call(String name, Object... fields) throws IOException {
        if (control == null || control.isClosed()) {
            throw new IOException("Not connected");
        }
        // While a stream is open, the control channel owes that transfer's reply, so requests must
        // wait for streamClosed.
        if (transfer != null) {
            throw new IOException("A transfer stream is still open");
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("> " + name);
        }
        control.send(new Message(name, fields));
        return reply();
    }

    private Message reply() throws IOException {
        return check(control.receive());
    }

    private Message check(Message reply) throws TunnelException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("< " + reply);
        }
        // An ERROR reply holds the error code's name first and then the text.
        if (reply.is(Message.ERROR)) {
            throw new TunnelException(ErrorCode.valueOf(reply.field(0)), reply.field(1));
        }
        return reply;
    }

    /** Passes writes on, but only flushes on close: the caller's stream stays open. */
    private static final class KeptOpenOutputStream extends FilterOutputStream {

        KeptOpenOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * Passes the whole array on in one call; FilterOutputStream's own version writes it byte
         * by byte.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        public void close() throws IOException {
            flush();
        }
    }

    /** The pause between looks at a stream's transfer; a wake-up ends it early. */
    static final class PollDelay extends Timeout {

        PollDelay(long millis) {
            super(millis);
        }

        public void sleep() {
            pause();
        }
    }
}
