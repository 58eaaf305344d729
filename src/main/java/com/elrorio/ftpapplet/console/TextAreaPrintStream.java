/*
 * A PrintStream that captures printed output in a ByteBufferStream and passes it to a Swing text
 * area. Each overridden write, print and println lets PrintStream format into the byte stream
 * first. scheduleFlush then decodes and empties that stream, queues the text and posts this object
 * to the event thread. There, run drains the queue into a StringBuilder and, when flushToArea is
 * set, appends it to the attached area. The concurrent queue is the only state shared between
 * writer threads and the event thread.
 */
package com.elrorio.ftpapplet.console;

import com.elrorio.util.stream.ByteBufferStream;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TextAreaPrintStream extends PrintStream implements Runnable {

    /**
     * Decoded chunks waiting for the event thread. scheduleFlush fills it from any thread, and
     * drainQueue empties it.
     */
    protected Queue<String> pending = new ConcurrentLinkedQueue<String>();
    /**
     * With flushToArea false, this keeps all output drained so far. With it true, it holds only
     * the last drained batch.
     */
    private StringBuilder buffer = new StringBuilder();
    protected JTextArea textArea;
    /**
     * This stays false when the no-argument constructor is used.
     */
    protected boolean flushToArea;

    public TextAreaPrintStream(JTextArea textArea, boolean flush) {
        super(new ByteBufferStream(), true);
        flushToArea = flush;
        this.textArea = textArea;
    }

    public TextAreaPrintStream() {
        super(new ByteBufferStream(), true);
    }

    /**
     * Each overload calls scheduleFlush after the superclass has written. A queued chunk may
     * therefore be empty when a nested call already took the bytes; println(String) goes through
     * print(String), for example.
     */
    public void write(int b) {
        super.write(b);
        scheduleFlush();
    }

    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        scheduleFlush();
    }

    public void println() {
        super.println();
        scheduleFlush();
    }

    public void print(boolean b) {
        super.print(b);
        scheduleFlush();
    }

    public void print(char c) {
        super.print(c);
        scheduleFlush();
    }

    public void print(int i) {
        super.print(i);
        scheduleFlush();
    }

    public void print(long l) {
        super.print(l);
        scheduleFlush();
    }

    public void print(float f) {
        super.print(f);
        scheduleFlush();
    }

    public void print(double d) {
        super.print(d);
        scheduleFlush();
    }

    public void print(char[] s) {
        super.print(s);
        scheduleFlush();
    }

    public void print(String s) {
        super.print(s);
        scheduleFlush();
    }

    public void print(Object obj) {
        super.print(obj);
        scheduleFlush();
    }

    public void println(boolean x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(char x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(int x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(long x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(float x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(double x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(char x[]) {
        super.println(x);
        scheduleFlush();
    }

    public void println(String x) {
        super.println(x);
        scheduleFlush();
    }

    public void println(Object x) {
        super.println(x);
        scheduleFlush();
    }

    /**
     * Text that was queued or drained but not yet shown is discarded before the byte stream
     * closes.
     */
    public void close() {
        buffer.delete(0, buffer.length());
        pending.clear();
        super.close();
    }

    /**
     * Appends everything buffer holds. With flushToArea false that is all output drained so far,
     * so an area attached late catches up on earlier text.
     */
    public void attachTextArea(JTextArea textArea) {
        this.textArea = textArea;
        String str = buffer.toString();
        if (str.length() != 0) {
            textArea.append(str);
        }
    }

    public void run() {
        drainQueue();
        // With flushToArea set, drainQueue has just replaced buffer, so only this batch is
        // appended and no text appears twice.
        if (ConsoleOptions.debugMode | flushToArea) {
            attachTextArea(textArea);
        }
    }

    public void setFlushToArea(boolean flush) {
        flushToArea = flush;
    }

    /**
     * Decoding runs on the caller's thread, so the event thread only concatenates strings. One
     * runnable is posted per chunk, so later runnables may find the queue already empty.
     */
    protected void scheduleFlush() {
        String str = readBuffered();
        pending.offer(str);
        SwingUtilities.invokeLater(this);
    }

    protected String readBuffered() {
        // out is the ByteBufferStream passed to super by either constructor, so the cast holds.
        ByteBufferStream str = (ByteBufferStream) out;
        byte[] data = str.toByteArray();
        int length = str.size();
        try {
            // If charsetName is not supported, the platform default charset is used instead.
            return new String(data, 0, length, charsetName);
        } catch (UnsupportedEncodingException ignore) {
            return new String(data, 0, length);
        } finally {
            // The reset happens in finally, so it runs even after the fallback, and each byte is
            // decoded only once.
            str.reset();
        }
    }

    protected void drainQueue() {
        boolean flag = ConsoleOptions.debugMode;
        // A fresh builder for each drain when flushToArea is set makes run append only new text;
        // otherwise text keeps accumulating.
        if (flag | flushToArea) {
            buffer = new StringBuilder();
        }
        String str = null;
        while ((str = pending.poll()) != null) {
            buffer.append(str);
            if (flag) {
                break;
            }
        }
    }

    private static final int[] MASK = {3, 86, 3, 113, 71};

    private static final String charsetName = decode("");

    // Strings are kept XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ MASK[i % 5]);
        }
        return new String(chars).intern();
    }
}
