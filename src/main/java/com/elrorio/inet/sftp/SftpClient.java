package com.elrorio.inet.sftp;

import com.elrorio.inet.file.FileAccess;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.transport.session.ConnectionMethod;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of SFTP over a <code>ConnectionMethod</code>: SSH_FXP_INIT
 * and SSH_FXP_VERSION, then one request at a time, each answered by the
 * packet with its id. A packet is a uint32 length, a type byte and a body;
 * the body reaches its class's <code>readFrom(InputStream, String)</code> as a
 * stream that ends with the packet. The subclasses name the protocol version,
 * the packet classes it reads and the files it makes.
 */
public abstract class SftpClient {

    /**
     * The status codes of SFTP version 3; each is also its index in STATUS_NAMES.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_EOF = 1;
    public static final int STATUS_NO_SUCH_FILE = 2;

    /** The longest packet read, as OpenSSH's sftp-server has it. */
    public static final int MAX_PACKET_LENGTH = 256 * 1024;
    /** The most bytes one read or write request carries. */
    public static final int MAX_DATA_LENGTH = 32 * 1024;

    /**
     * The order is fixed: describe() looks a name up by code, so "ok" must stay at 0 and "end of
     * file" at 1. A code past the end is shown as its number.
     */
    private static final String[] STATUS_NAMES = {
        "ok", "end of file", "no such file", "permission denied", "failure",
        "bad message", "no connection", "connection lost", "operation unsupported"
    };

    private final int version;
    private final ConnectionMethod connectionMethod;
    private final SftpConfiguration configuration;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Maps a packet type byte to the class whose static readFrom reads its body. Only registered
     * types can be read; any other type is refused.
     */
    private final Map<Integer, Class> packets = new HashMap<Integer, Class>();
    /**
     * Request ids start at 1 and stay within uint32.
     */
    private long nextId = 1;

    /**
     * The constructor neither registers packets nor sends SSH_FXP_INIT. A subclass calls
     * setupReader and then initProtocol; before setupReader, readPacket refuses every type, the
     * version packet included.
     */
    protected SftpClient(int version, ConnectionMethod connectionMethod, SftpConfiguration configuration)
    throws IOException {
        Preconditions.checkNotNull(connectionMethod);
        Preconditions.checkNotNull(configuration);

        this.version = version;
        this.connectionMethod = connectionMethod;
        this.configuration = configuration;
        in = new DataInputStream(new BufferedInputStream(connectionMethod.getInputStream()));
        // The output is buffered, so writePacket must flush or a request may never reach the
        // server.
        out = new DataOutputStream(new BufferedOutputStream(connectionMethod.getOutputStream()));
    }

    /** Registers the classes of the packets that a client reads. */
    protected void setupReader() {
        // These are the answers that version 3 clients read. A subclass registers further types
        // through registerPacket.
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    /**
     * A second class for the same type replaces the first.
     */
    protected void registerPacket(int type, Class packetClass) {
        packets.put(type, packetClass);
    }

    /**
     * Sends SSH_FXP_INIT with this client's version and reads SSH_FXP_VERSION.
     * The server answers with the lower of its version and the client's; the
     * packets of a lower one are not those of this client.
     */
    protected void initProtocol() throws IOException {
        writePacket(new SshFxpInit(version));
        SftpPacket response = readPacket();
        if (!(response instanceof SshFxpVersion)) {
            throw new SftpException("expected SSH_FXP_VERSION, got packet type " + response.getType());
        }
        int serverVersion = ((SshFxpVersion) response).getVersion();
        // A server that answers with a higher version than asked is still accepted.
        if (serverVersion < version) {
            throw new SftpException("the server speaks SFTP version " + serverVersion + ", this client " + version);
        }
    }

    public String getCharset() {
        return configuration.getCharset();
    }

    private void writePacket(SftpPacket packet) throws IOException {
        // The body is built in memory first because its length has to go on the wire before it.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, getCharset());
        out.writeInt(body.size());
        body.writeTo(out);
        // Each request waits for its answer, so it has to leave the buffer now.
        out.flush();
    }

    private SftpPacket readPacket() throws IOException {
        // The length is a uint32 read as an int. A value of 2^31 or more turns negative and fails
        // the check below. Zero fails as well, since a packet needs at least its type byte.
        int length = in.readInt();
        if (length < 1 || length > MAX_PACKET_LENGTH) {
            // The mask prints the length as unsigned. For example, 0x80000000 is shown as
            // 2147483648 rather than -2147483648.
            throw new SftpException("bad packet length " + (length & 0xffffffffL));
        }
        byte[] packet = new byte[length];
        in.readFully(packet);
        int type = packet[0] & 0xff;
        Class packetClass = packets.get(type);
        if (packetClass == null) {
            throw new SftpException("unexpected packet type " + type);
        }
        // The body stream ends with this packet, so readFrom cannot read into the next one.
        InputStream body = new ByteArrayInputStream(packet, 1, length - 1);
        try {
            // readFrom is static, so it is invoked on null.
            return (SftpPacket) packetClass.getMethod("readFrom", InputStream.class, String.class)
                .invoke(null, body, getCharset());
        } catch (InvocationTargetException e) {
            // An exception thrown inside readFrom arrives wrapped; its cause is what went wrong
            // with the bytes.
            throw new SftpException("malformed packet of type " + type + ": " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new SftpException("cannot read packet type " + type, e);
        }
    }

    /** Sends a request and returns the server's answer to it. */
    protected synchronized SftpPacket sendRequest(SftpPacket request) throws SftpException {
        // The method is synchronized because only one request is outstanding at a time. The packet
        // read next must be the answer to this request, and an answer with another id is an error.
        request.setId(nextId);
        // The mask wraps the id within uint32: 0xffffffff is followed by 0.
        nextId = (nextId + 1) & 0xffffffffL;
        try {
            writePacket(request);
            SftpPacket response = readPacket();
            if (response.getId() != request.getId()) {
                throw new SftpException("answer to request " + response.getId() + " where " + request.getId()
                                        + " was due");
            }
            return response;
        } catch (SftpException e) {
            // SftpException is an IOException, so it is rethrown as it is rather than wrapped by
            // the clause below.
            throw e;
        } catch (IOException e) {
            throw new SftpException("connection to the SFTP server failed: " + e.getMessage(), e);
        }
    }

    /** Sends a request whose answer is a status, which must be SSH_FX_OK. */
    protected void sendStatusRequest(SftpPacket request) throws SftpException {
        // Used by requests whose only answer is a status: mkdir, rmdir, remove, setstat, fsetstat,
        // close and write.
        assertStatusOK(request, sendRequest(request));
    }

    /** Throws if the answer is a status, where the request expects a packet with data. */
    protected void assertNoError(SftpPacket request, SftpPacket responsePacket) throws RequestException {
        // An answer that is not a status passes here; expect() then checks its class.
        if (responsePacket instanceof SshFxpStatus) {
            throw new RequestException(describe(((SshFxpStatus) responsePacket).getCode()), request,
                                       responsePacket);
        }
    }

    /**
     * A status other than SSH_FX_OK becomes a RequestException named by describe(). Any other
     * packet is an error too.
     */
    protected void assertStatusOK(SftpPacket request, SftpPacket responsePacket) throws RequestException {
        if (!(responsePacket instanceof SshFxpStatus)) {
            throw new RequestException("expected a status, got packet type " + responsePacket.getType(), request,
                                       responsePacket);
        }
        int code = ((SshFxpStatus) responsePacket).getCode();
        if (code != STATUS_OK) {
            throw new RequestException(describe(code), request, responsePacket);
        }
    }

    /**
     * A negative or unknown code reads, for example, as "status 42".
     */
    private static String describe(int code) {
        return code >= 0 && code < STATUS_NAMES.length ? STATUS_NAMES[code] : "status " + code;
    }

    /** Sends a request that expects a packet of the given class, and returns it. */
    private SftpPacket request(SftpPacket request, Class responseClass) throws SftpException {
        return expect(request, sendRequest(request), responseClass);
    }

    /**
     * A status is turned into an error first, so a failure reports its code rather than
     * "unexpected answer".
     */
    private SftpPacket expect(SftpPacket request, SftpPacket response, Class responseClass) throws SftpException {
        assertNoError(request, response);
        if (!responseClass.isInstance(response)) {
            throw new RequestException("unexpected answer of type " + response.getType(), request, response);
        }
        return response;
    }

    /**
     * An EOF status ends reads and listings normally rather than as an error.
     */
    private static boolean isEof(SftpPacket response) {
        return response instanceof SshFxpStatus && ((SshFxpStatus) response).getCode() == STATUS_EOF;
    }

    public abstract RemoteFile getFile(String path);

    public abstract RemoteFile getFile(RemoteFile parent, String child);

    /** A file of a listing, with the attributes the listing gave. */
    public abstract RemoteFile getFile(RemoteFile parent, String child, SftpFileAttributes attributes);

    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attrs));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public void remove(String path) throws SftpException {
        sendStatusRequest(new SshFxpRemove(path));
    }

    /** The attributes of a file, following symbolic links. */
    public SftpFileAttributes stat(String absolutePath) throws SftpException {
        return getStat(new SshFxpStat(absolutePath));
    }

    /** The attributes of a file; of a symbolic link itself rather than its target. */
    public SftpFileAttributes lstat(String absolutePath) throws SftpException {
        return getStat(new SshFxpLstat(absolutePath));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    /**
     * Used by stat, lstat and fstat, which all answer with SSH_FXP_ATTRS.
     */
    protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        return ((SshFxpAttrs) request(request, SshFxpAttrs.class)).getAttrs();
    }

    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attrs));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attrs));
    }

    /** Opens a file and returns its handle; <code>init</code> holds the attributes of a new file. */
    public byte[] open(String path, FileAccess access, OpenOptions options, SftpFileAttributes init)
    throws SftpException {
        return open(new SshFxpOpen(path, access, options, init));
    }

    protected byte[] open(SftpPacket request) throws SftpException {
        return ((SshFxpHandle) request(request, SshFxpHandle.class)).getHandle();
    }

    /** Closes the handle of a file or folder. */
    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    /**
     * Reads up to <code>length</code> bytes (at most <code>MAX_DATA_LENGTH</code>)
     * from <code>offset</code>; null at the end of the file.
     */
    public byte[] read(byte[] handle, long offset, int length) throws SftpException {
        // Asking for 100000 bytes sends a request for 32768. The server may send fewer still.
        SftpPacket request = new SshFxpRead(handle, offset, Math.min(length, MAX_DATA_LENGTH));
        SftpPacket response = sendRequest(request);
        // This is tested before expect(), which would otherwise throw on the status.
        if (isEof(response)) {
            return null;
        }
        return ((SshFxpData) expect(request, response, SshFxpData.class)).getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    public byte[] opendir(String path) throws SftpException {
        return ((SshFxpHandle) request(new SshFxpOpendir(path), SshFxpHandle.class)).getHandle();
    }

    /** The next names of an open folder; null when none are left. */
    public SftpName[] readdir(byte[] handle) throws SftpException {
        SftpPacket request = new SshFxpReaddir(handle);
        SftpPacket response = sendRequest(request);
        if (isEof(response)) {
            return null;
        }
        return ((SshFxpName) expect(request, response, SshFxpName.class)).getNames();
    }

    /** The absolute, canonical form of a path; "." is the user's home folder. */
    public String realpath(String path) throws SftpException {
        SftpPacket request = new SshFxpRealpath(path);
        SftpPacket response = request(request, SshFxpName.class);
        SftpName[] names = ((SshFxpName) response).getNames();
        // A server that answers with an empty name list is refused here rather than causing an
        // index error.
        if (names.length == 0) {
            throw new RequestException("no name in the answer", request, response);
        }
        // Only the first name is used.
        return names[0].getFileName(getCharset());
    }

    /** Closes the pipe to the server. */
    public void disconnect() throws IOException {
        // Closing the connection ends the SFTP session; open handles are not closed first.
        connectionMethod.close();
    }
}
