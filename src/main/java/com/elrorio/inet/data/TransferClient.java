package com.elrorio.inet.data;

import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.net.SocketFactory;
import com.elrorio.inet.net.UrlParts;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.Checks;
import com.elrorio.util.LineReader;
import com.elrorio.util.StartupCheck;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransferClient
        implements Serializable {

    private static String[] strings;
    protected final static String defaultHost;
    protected final static byte[] CRLF = { '\r', '\n' };
    protected transient Set<TransferListener> listeners;
    protected int timeout;
    protected boolean debug;
    protected transient PrintStream log;
    protected int bufferSize;
    protected int blockSize;
    protected String proxyHost;
    protected String proxyType;
    protected String proxyPassword;
    protected String proxyUser;
    protected int proxyPort;
    protected long maxBytes;
    protected HttpRequest request;
    protected transient OutputStream output;
    protected transient InputStream input;
    protected transient Socket socket;
    protected static final long noLimit = Long.MAX_VALUE;
    protected final static int DEFAULT_PROXY_PORT = 1080;
    protected final static String defaultMode;
    protected final static int DEFAULT_BUFFER_SIZE = 1024;
    protected final Lock lock;

    public TransferClient() {
        StartupCheck startupCheck = new StartupCheck();
        if (!startupCheck.isValid()) {
            throw new RuntimeException(startupCheck.getMessage());
        }
        listeners = new CopyOnWriteArraySet<TransferListener>();
        log = System.out;
        blockSize = DEFAULT_BUFFER_SIZE;
        bufferSize = DEFAULT_BUFFER_SIZE;
        maxBytes = noLimit;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = defaultMode;
        lock = new ReentrantLock();
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        Checks.requireAtLeast(timeout, 0L, strings[9]);
        this.timeout = timeout;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getLog() {
        return log;
    }

    public void setLog(PrintStream log) {
        Checks.requireNonNull(log);
        this.log = log;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        Checks.requireGreaterThan(blockSize, 0L, strings[10]);
        this.blockSize = blockSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        Checks.requireGreaterThan(bufferSize, 0L, strings[11]);
        this.bufferSize = bufferSize;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void reset() {
        proxyUser = null;
        proxyPassword = null;
        proxyHost = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = defaultMode;
    }

    public void addListener(TransferListener listener) {
        Checks.requireNonNull(listener);
        listeners.add(listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(listener);
    }

    public TransferResponse execute(TransferCommand command)
            throws WrappedException {
        Checks.requireNonNull(command);
        lock.lock();
        try {
            request = command;
            return upload(command);
        } finally {
            lock.unlock();
        }
    }

    public TransferResponse execute(HttpRequest request)
            throws WrappedException {
        boolean evalReturn = HttpRequest.debug;
        Checks.requireNonNull(request);
        lock.lock();
        try {
            this.request = request;
            boolean condition = request.getMethod().equals(strings[0]);
            if (!evalReturn) {
                if (condition)
                    return send();
                condition = request.getMethod().equals(strings[2]);
            }
            if (!evalReturn) {
                if (condition)
                    return store();
                condition = request.getMethod().equals(strings[1]);
            }
            if (condition)
                return query();
            else
                return send();
        } finally {
            lock.unlock();
        }
    }

    public TransferResponse download(HttpRequest request, File file)
            throws WrappedException {
        OutputStream output = null;
        lock.lock();
        try {
            TransferResponse response = execute(request);

            output = new FileOutputStream(file);
            output.write(response.getData());

            return response;
        } catch (Exception e) {
            throw WrappedException.wrap(e);
        } finally {
            lock.unlock();
            StreamUtil.close(output);
        }
    }

    protected void connect()
            throws IOException {
        boolean evalReturn = HttpRequest.debug;
        UrlParts urlparts = new UrlParts(request.getUrl());

        String host = urlparts.getHost();
        int port = urlparts.getPort();
        if (!evalReturn)
            if (port == -1)
                port = 80;

        if (request.getHost() == null) {
            if (proxyHost == null) {
                this.socket = SocketFactory.open(host, port, timeout);
            } else {
                this.socket = SocketFactory
                        .openViaProxy(host, port, timeout, proxyHost, proxyPort,
                                proxyUser, proxyPassword, proxyType);
            }
        } else if (proxyHost == null) {
            this.socket = SocketFactory.open(request.getHost(), port, timeout);
        } else {
            this.socket = SocketFactory.openViaProxy(request.getHost(), port, timeout, proxyHost, proxyPort, proxyUser,
                    proxyPassword, proxyType);
        }

        if (!evalReturn)
            if (this.timeout > 0) {
                socket.setSoTimeout(timeout);
            }
        this.output = socket.getOutputStream();
        this.input = socket.getInputStream();

        fireConnected();
    }

    protected void disconnect() {
        StreamUtil.close(socket);
        fireDisconnected();
    }

    protected TransferResponse upload(TransferCommand command)
            throws WrappedException {
        boolean evalReturn = HttpRequest.debug;
        if (!command.isMultipart())
            return store();

        String queryString = null;
        try {
            connect();

            queryString = command.buildQueryString() + strings[6];
            output.write(queryString.getBytes());

            File file = null;
            for (Enumeration enumParts = command.getParts(); enumParts
                    .hasMoreElements(); ) {
                MimeEntity part = (MimeEntity) enumParts.nextElement();
                if (evalReturn || part.getFile() != null) {
                    file = part.getFile();
                    break;
                }
            }

            if (file == null)
                throw new WrappedException(strings[8]);

            String query = new String(command.getBody());
            String prefix = query.substring(0, query.indexOf(strings[4]));
            String postfix = query.substring(prefix.length()
                    + strings[4].length());

            byte[] buffer = prefix.getBytes();
            output.write(buffer, 0, buffer.length);
            fireProgress(buffer.length, 1);

            int totalBytes = buffer.length;
            FileInputStream inputStream = new FileInputStream(file);
            buffer = new byte[blockSize];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;

                fireProgress(totalBytes, 1);
                if (evalReturn)
                    break;
            }

            inputStream.close();
            output.flush();

            buffer = postfix.getBytes();
            output.write(buffer, 0, buffer.length);
            fireProgress(buffer.length, 1);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader reader = new LineReader(input);
            String responseHeader = reader.readLine();
            logLine(strings[5]);
            logLine(responseHeader);

            buffer = new byte[(int) Math.min(
                    bufferSize, maxBytes)];

            long totalRead = 0;
            int read;
            do {
                if (!(totalRead < maxBytes
                        && (read = input.read(buffer)) != -1))
                    break;
                baos.write(buffer, 0, read);

                totalRead += read;
                fireProgress(totalRead, 0);
            } while (!evalReturn);

            buffer = baos.toByteArray();
            logLine(strings[3]);
            logLine(new String(buffer));

            TransferResponse response = new TransferResponse(buffer);
            logLine(strings[7]);
            return response;

        } catch (Exception e) {
            e.printStackTrace();

            throw new WrappedException(e.getMessage(), e);

        } finally {
            disconnect();
        }
    }

    protected TransferResponse store()
            throws WrappedException {
        boolean evalReturn = HttpRequest.debug;
        String queryString = null;
        try {
            connect();

            queryString = request.buildQueryString() + strings[6];
            output.write(queryString.getBytes());

            byte[] buffer = request.getBody();

            int length = buffer.length;
            int alreadyWritten = 0;
            // write the body in chunks of at most blockSize bytes
            while (alreadyWritten < length) {
                if ((length - alreadyWritten) >= blockSize) {
                    output.write(buffer, alreadyWritten, blockSize);
                    alreadyWritten += blockSize;
                } else {
                    output.write(buffer, alreadyWritten, length
                            - alreadyWritten);
                    alreadyWritten = length;
                }
                fireProgress(alreadyWritten, 1);
            }
            output.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            LineReader reader = new LineReader(input);
            String responseHeader = reader.readLine();
            logLine(strings[5]);
            logLine(responseHeader);

            buffer = new byte[(int) Math.min(
                    bufferSize, maxBytes)];

            long totalRead = 0;
            int read;
            do {
                if (!(totalRead < maxBytes
                        && (read = input.read(buffer)) != -1))
                    break;

                baos.write(buffer, 0, read);
                totalRead = (totalRead + read);
                fireProgress(totalRead, 0);
            } while (!evalReturn);

            buffer = baos.toByteArray();

            logLine(strings[3]);
            logLine(new String(buffer));

            TransferResponse response = new TransferResponse(buffer);

            logLine(strings[13]);
            response.setSize(parseSize(responseHeader));
            logLine(strings[12]);
            response.setFileName(parseFileName(responseHeader));
            logLine(strings[7]);

            return response;

        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected TransferResponse query()
            throws WrappedException {
        boolean evalReturn = HttpRequest.debug;
        try {
            connect();

            String queryString = request.buildQueryString();
            logLine(queryString);
            output.write(queryString.getBytes());
            output.write(strings[6].getBytes());
            output.write(request.getBody());
            output.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            LineReader reader = new LineReader(input);
            String responseHeader = reader.readLine();

            byte[] buffer = new byte[(int) Math.min(
                    bufferSize, maxBytes)];

            long totalRead = 0;
            int read;
            do {
                if (!(totalRead < maxBytes
                        && (read = input.read(buffer)) != -1))
                    break;

                baos.write(buffer, 0, read);
                totalRead = (totalRead + read);
                fireProgress(totalRead, 0);
            } while (!evalReturn);

            TransferResponse response = new TransferResponse(baos
                    .toByteArray());
            response.setSize(parseSize(responseHeader));
            response.setFileName(parseFileName(responseHeader));

            return response;

        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected TransferResponse send()
            throws WrappedException {
        boolean evalReturn = HttpRequest.debug;
        TransferResponse response;
        try {
            connect();

            String queryString = request.buildQueryString();
            logLine(queryString);
            output.write(queryString.getBytes());
            output.write(strings[6].getBytes());
            output.write(request.getBody());
            output.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            LineReader reader = new LineReader(input);
            String responseHeader = reader.readLine();

            byte[] buffer = new byte[(int) Math.min(
                    bufferSize, maxBytes)];

            long totalRead = 0;
            int read;
            do {
                if (!(totalRead < maxBytes
                        && (read = input.read(buffer)) != -1))
                    break;

                baos.write(buffer, 0, read);
                totalRead = (totalRead + read);
                fireProgress(totalRead, 0);
            } while (!evalReturn);

            response = new TransferResponse(baos
                    .toByteArray());
            response.setSize(parseSize(responseHeader));
            response.setFileName(parseFileName(responseHeader));

        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);

        } finally {
            disconnect();
        }
        if (ConfigFlags.failures != 0) {
            HttpRequest.debug = !evalReturn;
        }
        return response;
    }

    protected int parseSize(String header) {
        int size = -1;
        if (header != null) {
            StringTokenizer tokens = new StringTokenizer(header, " ");
            tokens.nextToken();
            size = Integer.parseInt(tokens.nextToken());
        }

        return size;
    }

    protected String parseFileName(String header) {
        if (header == null) {
            return null;
        }

        try {
            StringTokenizer tokens = new StringTokenizer(header, " ");
            tokens = new StringTokenizer(tokens.nextToken(), "");
            tokens.nextToken();

            return tokens.nextToken();

        } catch (Exception e) {
            return null;
        }
    }

    protected void logLine(String s) {
        if (HttpRequest.debug
                || debug) {
            log.println(s);
        }
    }

    protected void fireConnected() {
        boolean evalReturn = HttpRequest.debug;
        ConnectedEvent event = new ConnectedEvent(this, request
                .getUrl());

        for (TransferListener listener : listeners) {
            listener.connected(event);

            if (evalReturn)
                break;
        }
    }

    // direction is 1 while sending and 0 while receiving
    protected void fireProgress(long totalBytes, int direction) {
        boolean evalReturn = HttpRequest.debug;
        TransferProgressEvent event = new TransferProgressEvent(
                this, request.getUrl(), totalBytes, direction);

        for (TransferListener listener : listeners) {
            listener.progress(event);

            if (evalReturn)
                break;
        }
    }

    protected void fireDisconnected() {
        boolean evalReturn = HttpRequest.debug;
        DisconnectedEvent event = new DisconnectedEvent(this, request
                .getUrl());

        for (TransferListener listener : listeners) {
            listener.disconnected(event);

            if (evalReturn)
                break;
        }
    }

    static {
        defaultHost = "".intern();

        defaultMode = "".intern();
    }

    static {
        String[] strings = new String[14];
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[0] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[1] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[2] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[3] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[4] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[5] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[6] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[7] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[8] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[9] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[10] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[11] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[12] = new String(chars).intern();
        }
        {
            String string = "".intern();
            char[] chars = string.toCharArray();
            for (int z = 0, m = chars.length; z < m; z++) {
                chars[z] = (char) (chars[z] ^ "\u0019z\u0013_\u0001".charAt(z % 5));
            }
            strings[13] = new String(chars).intern();
            TransferClient.strings = strings;
        }
    }
}
