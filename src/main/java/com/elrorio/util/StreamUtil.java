/*
 * Static helpers for byte and character I/O: closing resources without throwing, reading exact
 * byte counts or up to a terminator, reading and writing whole streams, files and strings, copying
 * between streams, files and URLs, and storing or loading Properties. Most whole-resource helpers
 * close what they open, and many also close the stream passed in, in a finally block through the
 * closeQuietly overloads, which log any failure at WARNING and swallow it. The readUntil family
 * appends to a caller's buffer and returns a count, with -1 meaning nothing could be read. The
 * only shared state is the STRINGS table, filled once by the static initializer and used for log
 * messages, the logger name and the charset name for properties.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamUtil {

    /**
     * Nine strings built by the static initializer: index 2 is the charset name for properties,
     * index 5 is the logger name, and the others are the messages the closeQuietly overloads pass
     * to logError.
     */
    private static final String[] STRINGS;

    /**
     * The value InputStream.read and Reader.read return at end of input; the readers below compare
     * against it to detect exhaustion.
     */
    public static final int END_OF_STREAM = -1;

    /**
     * Private so no instances can be made; every member is static.
     */
    private StreamUtil() {
    }

    /**
     * Does nothing for null. Any Throwable from close, Errors included, is logged at WARNING and
     * swallowed, so this can sit in a finally block without hiding an exception already in flight.
     * The other single-argument overloads follow the same pattern and differ only in which message
     * index they log with.
     */
    public static void closeQuietly(InputStream in) {
        try {
            if (in == null) {
                return;
            }
            in.close();
        } catch (Throwable t) {
            logError(STRINGS[4], t);
        }
    }

    public static void closeQuietly(OutputStream out) {
        try {
            if (out == null) {
                return;
            }
            out.close();
        } catch (Throwable t) {
            logError(STRINGS[4], t);
        }
    }

    /**
     * Closes in first, then out; since each call swallows its own failure, a failure closing in
     * never stops out from being closed.
     */
    public static void closeQuietly(InputStream in, OutputStream out) {
        closeQuietly(in);
        closeQuietly(out);
    }

    /**
     * Same pattern as the stream overloads; logs with message index 7.
     */
    public static void closeQuietly(Reader in) {
        try {
            if (in == null) {
                return;
            }
            in.close();
        } catch (Throwable t) {
            logError(STRINGS[7], t);
        }
    }

    public static void closeQuietly(Writer out) {
        try {
            if (out == null) {
                return;
            }
            out.close();
        } catch (Throwable t) {
            logError(STRINGS[0], t);
        }
    }

    /**
     * Socket, ServerSocket and DatagramSocket all log with message index 6.
     */
    public static void closeQuietly(Socket socket) {
        try {
            if (socket == null) {
                return;
            }
            socket.close();
        } catch (Throwable t) {
            logError(STRINGS[6], t);
        }
    }

    public static void closeQuietly(ServerSocket serverSocket) {
        try {
            if (serverSocket == null) {
                return;
            }
            serverSocket.close();
        } catch (Throwable t) {
            logError(STRINGS[6], t);
        }
    }

    public static void closeQuietly(DatagramSocket socket) {
        try {
            if (socket == null) {
                return;
            }
            socket.close();
        } catch (Throwable t) {
            logError(STRINGS[6], t);
        }
    }

    /**
     * Generic fallback for any Closeable; Java overload resolution picks a more specific overload
     * from this class when the argument's static type matches one.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Throwable t) {
            logError(STRINGS[8], t);
        }
    }

    public static void closeQuietly(RandomAccessFile raf) {
        try {
            if (raf == null) {
                return;
            }
            raf.close();
        } catch (Throwable t) {
            logError(STRINGS[3], t);
        }
    }

    /**
     * Channel extends Closeable, so a FileChannel argument resolves here rather than to the
     * Closeable overload; logs with message index 1.
     */
    public static void closeQuietly(Channel channel) {
        try {
            if (channel == null) {
                return;
            }
            channel.close();
        } catch (Throwable t) {
            logError(STRINGS[1], t);
        }
    }

    /**
     * Returns the next byte as 0 to 255; end of stream becomes an EOFException instead of -1, so
     * callers need no sentinel check.
     */
    public static int readUnsignedByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == END_OF_STREAM) {
            throw new EOFException();
        }
        return b & 255;
    }

    /**
     * Fills the whole array; see the ranged overload.
     */
    public static byte[] readFully(byte[] b, InputStream in) throws IOException {
        return readFully(b, 0, b.length, in);
    }

    /**
     * Loops because a single read may return fewer bytes than asked; each pass advances off and
     * shrinks len by what was read until len reaches 0. Example: len 10 with reads returning 4
     * then 6 ends after two passes, having filled off to off+10. Reaching end of stream first
     * throws EOFException, with the earlier bytes already in b. A len of 0 or less returns at once
     * without reading. The same array is returned.
     */
    public static byte[] readFully(byte[] b, int off, int len, InputStream in) throws IOException {
        for (int bytesRead;
             len > 0;
             len -= bytesRead, off += bytesRead) {
            bytesRead = in.read(b, off, len);
            if (bytesRead == END_OF_STREAM) {
                throw new EOFException();
            }
        }
        return b;
    }

    /**
     * Makes room when available() is below length, then reads exactly length bytes into the
     * backing array at offset length() and moves the length mark past them. If readFully throws
     * EOFException, setLength is never reached, so the mark stays put even though part of the
     * array may already hold new bytes.
     */
    public static void readAppend(ByteBuffer2 buff, int length, InputStream in) throws IOException {
        if (buff.available() < length) {
            buff.reserve(length);
        }
        readFully(buff.array(), buff.length(), length, in);
        buff.setLength(buff.length() + length);
    }

    /**
     * Collects into a fresh buffer with no limit; returns null when the stream was already at its
     * end, otherwise the bytes read, without the terminator when optionalTerminator is false.
     */
    public static byte[] readUntil(InputStream in, byte[] terminator, boolean optionalTerminator) throws IOException {
        ByteBuffer2 byteBuffer = new ByteBuffer2(64);
        return readUntil(in, byteBuffer, terminator, optionalTerminator, Integer.MAX_VALUE) != -1 ? byteBuffer.toByteArray() : null;
    }

    public static int readUntil(InputStream in, ByteBuffer2 byteBuffer, byte[] terminator, boolean optionalTerminator) throws IOException {
        return readUntil(in, byteBuffer, terminator, optionalTerminator, Integer.MAX_VALUE);
    }

    /**
     * Reads byte by byte, appending every byte, until the terminator is matched, the stream ends,
     * or count reaches limit; limit is checked only between match attempts. terminator must be
     * non-empty, since terminator[0] is read. Example with terminator CR LF and input a b CR LF c:
     * a and b match nothing; CR matches index 0, the next byte LF matches index 1, and found ends
     * both loops with count 4; stripping drops CR LF, leaving a b and returning 2, while c stays
     * unread in the stream.
     */
    public static int readUntil(InputStream in, ByteBuffer2 byteBuffer, byte[] terminator, boolean optionalTerminator, int limit) throws IOException {
        int count = 0;
        boolean read = false;
        int b;
        while ((b = in.read()) != END_OF_STREAM) {
            read = true;
            ++count;
            byteBuffer.append((byte) b);
            boolean found = false;
            int idx = 0;
            // keep reading while the bytes match the terminator; a byte that breaks a partial match may start it afresh
            while (b != END_OF_STREAM && (b == (terminator[idx] & 255) || idx > 0 && b == (terminator[idx = 0] & 255))) {
                // idx counts matched terminator bytes; reaching the full length means the whole
                // terminator has just been appended.
                if (++idx == terminator.length) {
                    found = true;
                    break;
                }

                // Reading ahead inside the match means the outer loop does not read this byte
                // again; it is appended and counted before the next comparison.
                if ((b = in.read()) == END_OF_STREAM) break;
                ++count;
                byteBuffer.append((byte) b);
            }

            // A byte that ended a partial match has already been appended and counted and was
            // already tested as a fresh start, so the outer loop moves on with a new read.
            if (b == END_OF_STREAM || found || count >= limit) {
                break;
            }
        }

        // strip the terminator unless it is to be kept
        if (!optionalTerminator && read) {
            // Needed because the loop can also stop at end of stream or at the limit without a
            // match; then nothing is removed and count stays the full number of bytes read.
            if (byteBuffer.endsWith(terminator)) {
                byteBuffer.truncate(byteBuffer.length() - terminator.length);
                count -= terminator.length;
            }
        }

        // -1 only when no byte at all was read; input that is exactly the terminator returns 0
        // after stripping.
        return read ? count : -1;
    }

    public static int readUntil(Reader in, StringBuffer sb, String terminator, boolean optionalTerminator) throws IOException {
        return readUntil(in, sb, terminator, optionalTerminator, Integer.MAX_VALUE);
    }

    /**
     * Character version of the byte readUntil above, appending to sb with the same matching, limit
     * and stripping rules; terminator must be non-empty since charAt(0) is read.
     */
    public static int readUntil(Reader in, StringBuffer sb, String terminator, boolean optionalTerminator, int limit) throws IOException {
        int count = 0;
        boolean read = false;
        int b;
        while ((b = in.read()) != END_OF_STREAM) {
            read = true;
            ++count;
            sb.append((char) b);
            boolean found = false;
            int idx = 0;
            // keep reading while the characters match the terminator; one that breaks a partial match may start it afresh
            while (b != END_OF_STREAM && (b == (terminator.charAt(idx) & '\uffff') || idx > 0 && b == (terminator.charAt(idx = 0) & '\uffff'))) {
                if (++idx == terminator.length()) {
                    found = true;
                    break;
                }

                if ((b = in.read()) == END_OF_STREAM) break;
                ++count;
                sb.append((char) b);
            }

            if (b == END_OF_STREAM || found || count >= limit) {
                break;
            }
        }

        // strip the terminator unless it is to be kept
        if (!optionalTerminator && read) {
            // The length guard plus lastIndexOf landing on the tail position together test that sb
            // ends with the terminator; toString copies the whole buffer, so this costs time in
            // proportion to everything read.
            if (sb.length() >= terminator.length()
                    && sb.toString().lastIndexOf(terminator) == sb.length() - terminator.length()) {
                sb.delete(sb.length() - terminator.length(), sb.length());
                count -= terminator.length();
            }
        }

        return read ? count : -1;
    }

    /**
     * Copies until end of stream with a 1024-byte buffer, then closes in whether or not the copy
     * succeeded, so the caller gives up in.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        byte[] result;
        try {
            copy(in, byteOut);
            result = byteOut.toByteArray();
        } finally {
            closeQuietly(in);
        }

        return result;
    }

    /**
     * The FileInputStream opened here is closed by readAllBytes.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readAllBytes(new FileInputStream(file));
    }

    /**
     * Reads all characters through a 1024-char buffer and closes the reader even on failure.
     */
    public static String readAll(Reader in) throws IOException {
        StringWriter sw = new StringWriter();

        String result;
        try {
            copy(in, sw, 1024);
            result = sw.toString();
        } finally {
            closeQuietly(in);
        }

        return result;
    }

    /**
     * readAll closes the reader; the finally block also closes fin for when the reader was never
     * built, as when encoding is not a supported charset name and InputStreamReader throws
     * UnsupportedEncodingException.
     */
    public static String readFileString(File file, String encoding) throws IOException {
        FileInputStream fin = new FileInputStream(file);

        String result;
        try {
            result = readAll(new InputStreamReader(fin, encoding));
        } finally {
            closeQuietly(fin);
        }

        return result;
    }

    /**
     * Writes the whole array and always closes out, so out cannot be used afterwards.
     */
    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        try {
            out.write(bytes);
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * Copies with a 1024-byte buffer and closes both streams, in first, whatever the outcome.
     */
    public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            copy(in, out, 1024);
        } finally {
            closeQuietly(in, out);
        }

    }

    /**
     * Uses FileChannel.transferTo from offset 0 for the source size taken before the call; both
     * channels are closed in the finally block, and dest is returned so calls can chain.
     */
    public static File copyFile(File src, File dest) throws IOException {
        FileChannel in = null;
        WritableByteChannel out = null;

        File result;
        try {
            in = (new FileInputStream(src)).getChannel();
            out = Channels.newChannel(new FileOutputStream(dest));
            long sz = in.size();
            in.transferTo(0L, sz, out);
            result = dest;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }

        return result;
    }

    /**
     * writeBytes closes the new FileOutputStream.
     */
    public static File writeFile(byte[] bytes, File file) throws IOException {
        writeBytes(bytes, new FileOutputStream(file));
        return file;
    }

    /**
     * copyAndClose closes both in and the new file stream; the caller gives up in.
     */
    public static File writeFile(InputStream in, File file) throws IOException {
        copyAndClose(in, new FileOutputStream(file));
        return file;
    }

    /**
     * Streams the file into out and closes both, so out is consumed too; when the file cannot be
     * opened, fin stays null and only out is closed.
     */
    public static void copyFileTo(File file, OutputStream out) throws IOException {
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(file);
            copy(fin, out, 1024);
        } finally {
            closeQuietly(fin, out);
        }

    }

    /**
     * Writes str and always closes writer; closing a Writer flushes it first.
     */
    public static void writeString(String str, Writer writer) throws IOException {
        try {
            writer.write(str);
        } finally {
            closeQuietly(writer);
        }

    }

    /**
     * The inner writeString closes the OutputStreamWriter; the finally block closes fout as well,
     * for when the writer could not be built because encoding is unsupported.
     */
    public static void writeString(String str, File file, String encoding) throws IOException {
        FileOutputStream fout = new FileOutputStream(file);

        try {
            writeString(str, new OutputStreamWriter(fout, encoding));
        } finally {
            closeQuietly(fout);
        }

    }

    /**
     * Writes in the charset named by STRINGS[2] and flushes the writer so its buffered bytes reach
     * out, but leaves out open for the caller.
     */
    public static void storeProperties(Properties props, String header, OutputStream out) throws IOException {
        OutputStreamWriter w = new OutputStreamWriter(out, STRINGS[2]);
        props.store(w, header);
        w.flush();
    }

    /**
     * Like the method above but closes out afterwards, even when store fails.
     */
    public static void storeProperties2(Properties props, String header, OutputStream out) throws IOException {
        try {
            OutputStreamWriter w = new OutputStreamWriter(out, STRINGS[2]);
            props.store(w, header);
            w.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The new file stream is closed by storeProperties2.
     */
    public static void storeProperties(Properties props, String header, File file) throws IOException {
        storeProperties2(props, header, new FileOutputStream(file));
    }

    /**
     * Keys missing from the result fall through to defaults, which may be null. Reads in the
     * STRINGS[2] charset and leaves in open.
     */
    public static Properties loadProperties(InputStream in, Properties defaults) throws IOException {
        Properties props = new Properties(defaults);
        props.load(new InputStreamReader(in, STRINGS[2]));
        return props;
    }

    /**
     * Same as loadProperties but closes in, even when load fails.
     */
    public static Properties loadProperties2(InputStream in, Properties defaults) throws IOException {
        Properties properties = new Properties(defaults);

        Properties result;
        try {
            properties.load(new InputStreamReader(in, STRINGS[2]));
            result = properties;
        } finally {
            closeQuietly(in);
        }

        return result;
    }

    /**
     * The file stream is closed by loadProperties2.
     */
    public static Properties loadProperties(File file, Properties defaults) throws IOException {
        return loadProperties2(new FileInputStream(file), defaults);
    }

    /**
     * name is a filesystem path, resolved against the working directory when relative.
     */
    public static Properties loadProperties(String name, Properties defaults) throws IOException {
        return loadProperties(new File(name), defaults);
    }

    /**
     * Class.getResourceAsStream resolves resourceName relative to the package of relativeTo, or
     * from the root when it begins with a slash; the stream is closed after loading.
     */
    public static Properties loadProperties(Class relativeTo, String resourceName, Properties defaults) throws IOException {
        return loadProperties2(relativeTo.getResourceAsStream(resourceName), defaults);
    }

    /**
     * Uses a 1024-byte buffer.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, 1024);
    }

    /**
     * Returns the number of bytes copied as a long, so totals over 2 GiB are counted. bufferSize
     * must be at least 1: with an empty buffer read returns 0, never -1, and the loop would not
     * end. Neither stream is closed or flushed.
     */
    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buff = new byte[bufferSize];

        long c;
        int n;
        for(c = 0L; (n = in.read(buff)) != -1; c += (long)n) {
            out.write(buff, 0, n);
        }

        return c;
    }

    /**
     * Character counterpart of the byte copy, with the same return value and buffer-size rule;
     * neither side is closed or flushed.
     */
    public static long copy(Reader in, Writer out, int bufferSize) throws IOException {
        char[] buff = new char[bufferSize];

        long c;
        int n;
        for(c = 0L; (n = in.read(buff)) != -1; c += (long)n) {
            out.write(buff, 0, n);
        }

        return c;
    }

    /**
     * Each line is written followed by the platform line separator, so CR, LF or CR LF input comes
     * out uniform and a last line without a terminator gains one; flushes but leaves both sides
     * open.
     */
    public static void copyLines(BufferedReader in, BufferedWriter out) throws IOException {
        String line;
        while((line = in.readLine()) != null) {
            out.write(line);
            out.newLine();
        }

        out.flush();
    }

    /**
     * Returns the byte count; both file streams are closed whatever the outcome.
     */
    public static long copyFile2(File src, File dest) throws IOException {
        FileInputStream fin = null;
        FileOutputStream fout = null;

        long result;
        try {
            fin = new FileInputStream(src);
            fout = new FileOutputStream(dest);
            result = copy(fin, fout);
        } finally {
            closeQuietly(fin, fout);
        }

        return result;
    }

    /**
     * url.openStream connects and returns the response body, which is copied into file; both are
     * closed afterwards.
     */
    public static long copyUrlToFile(URL url, File file) throws IOException {
        InputStream in = null;
        FileOutputStream fout = null;

        long result;
        try {
            in = url.openStream();
            fout = new FileOutputStream(file);
            result = copy(in, fout);
        } finally {
            closeQuietly(in, fout);
        }

        return result;
    }

    /**
     * setDoOutput(true) must come before getOutputStream; for an HTTP URL it also turns the
     * default GET into a POST. Returns the number of bytes sent.
     */
    public static long copyFileToUrl(File file, URL url) throws IOException {
        FileInputStream fin = null;
        OutputStream out = null;

        long result;
        try {
            fin = new FileInputStream(file);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            out = connection.getOutputStream();
            result = copy(fin, out);
            // an HTTP request is sent, and its status checked, when its reply is asked for
            if (connection instanceof HttpURLConnection) connection.getInputStream().close();
        } finally {
            closeQuietly(fin, out);
        }

        return result;
    }

    /**
     * Delegates to IOExceptionUtil.wrap; asIOException and wrap below are aliases for it.
     */
    public static IOException toIOException(Throwable th) {
        return IOExceptionUtil.wrap(th);
    }

    public static IOException asIOException(Throwable th) {
        return toIOException(th);
    }

    public static IOException wrap(Throwable th) {
        return toIOException(th);
    }

    /** A runtime exception for {@code th}: itself when it is one, else one caused by it. */
    public static RuntimeException toRuntime(Throwable th) {
        return th instanceof RuntimeException ? (RuntimeException) th : new RuntimeException(th);
    }

    /** Reads one byte as 0 to 255; throws {@link EOFException} at the end of the stream. */
    public static int readByte(InputStream in) throws IOException {
        return readUnsignedByte(in);
    }

    /**
     * Alias for closeQuietly(Closeable).
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    /**
     * The logger is looked up by the name in STRINGS[5] on each call; Logger.getLogger returns the
     * same logger for the same name.
     */
    private static void logError(String msg, Throwable th) {
        Logger logger = Logger.getLogger(STRINGS[5]);
        logger.log(Level.WARNING, msg, th);
    }

    static {
        // Builds each of the nine STRINGS entries in the same way: a literal's characters are
        // XORed with a key picked by position modulo 5, so the key sequence repeats every five
        // characters, and the result is interned. Class initialization runs this once, before any
        // method here can read STRINGS.
        String[] strings = new String[9];
        char[] chars = "".toCharArray();
        int length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        String value = (new String(chars)).intern();
        strings[0] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[1] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[2] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[3] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[4] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[5] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[6] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[7] = value;
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; i < length; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 33);
                    break;
                case 1:
                    c = (char) (c ^ 40);
                    break;
                case 2:
                    c = (char) (c ^ 3);
                    break;
                case 3:
                    c = (char) (c ^ 62);
                    break;
                default:
                    c = (char) (c ^ 66);
            }

            chars[i] = c;
        }

        value = (new String(chars)).intern();
        strings[8] = value;
        // Assigned only after all nine entries are built, since a static final field gets exactly
        // one assignment.
        STRINGS = strings;
    }
}
