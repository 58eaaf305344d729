package com.elrorio.inet.tunnel.protocol;

import com.elrorio.d.stream.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A message of the control channel: a name and its fields, all text. Requests are named after the
 * operation; a reply is {@link #OK} with the results, or {@link #ERROR} with an error code and a text.
 */
public final class Message {

    public static final String HELLO = "HELLO";
    public static final String LOGIN = "LOGIN";
    public static final String LIST = "LIST";
    public static final String STAT = "STAT";
    public static final String MTIME = "MTIME";
    public static final String CHECKSUM = "CHECKSUM";
    public static final String RENAME = "RENAME";
    public static final String MKDIR = "MKDIR";
    public static final String REMOVE = "REMOVE";
    public static final String UNIQUE = "UNIQUE";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String UPLOAD = "UPLOAD";
    public static final String BYE = "BYE";
    public static final String OK = "OK";
    public static final String ERROR = "ERROR";

    /** Writes and reads messages: the name, the number of fields and the fields, each as modified UTF-8. */
    public static final Serializer<Message> SERIALIZER = new Serializer<Message>() {

        public void write(Message message, OutputStream out) throws IOException {
            DataOutputStream data = new DataOutputStream(out);
            // writeUTF fails with UTFDataFormatException when an encoded text is longer than
            // 65,535 bytes.
            data.writeUTF(message.name);
            // The count is an unsigned 16-bit number, read back with readUnsignedShort, so a
            // message holds at most 65,535 fields.
            data.writeShort(message.fields.length);
            for (String field : message.fields) {
                data.writeUTF(field);
            }
            // Flushed so that each message leaves at once, because the sender waits for a reply
            // right after.
            data.flush();
        }

        public Message read(InputStream in) throws IOException {
            DataInputStream data = new DataInputStream(in);
            String name = data.readUTF();
            String[] fields = new String[data.readUnsignedShort()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = data.readUTF();
            }
            return new Message(name, fields);
        }
    };

    public final String name;
    public final String[] fields;

    /**
     * Each field becomes text through String.valueOf. Example: 42L becomes "42", true becomes
     * "true" and null becomes "null".
     */
    public Message(String name, Object... fields) {
        this.name = name;
        this.fields = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            this.fields[i] = String.valueOf(fields[i]);
        }
    }

    public String field(int index) {
        return fields[index];
    }

    public long longField(int index) {
        return Long.parseLong(fields[index]);
    }

    /**
     * Throws NumberFormatException when the field is not a decimal int.
     */
    public int intField(int index) {
        return Integer.parseInt(fields[index]);
    }

    /**
     * Names are compared exactly, including case.
     */
    public boolean is(String name) {
        return this.name.equals(name);
    }

    public String toString() {
        return name + " " + Arrays.toString(fields);
    }
}
