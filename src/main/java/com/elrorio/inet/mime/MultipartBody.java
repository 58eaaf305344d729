/*
 * Assembles a multipart MIME body from two text strings and a table of named URL or File sources,
 * building the parts lazily on the first buildBody call. Setters and addSource only store state,
 * and readFile backs the file-based text setters. buildBody, when Token.ENABLED is false and
 * needsBuild is set, wraps the two texts in a container entity, adds one part per source directly
 * to this body, adds the container last, clears needsBuild and then returns the superclass's
 * build. The fixed header names and content-type values it uses are read from the strings table
 * filled in the static initializer.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.inet.header.Sender;
import com.elrorio.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class MultipartBody extends MimeBody {
    /**
     * Maps a part name to either a URL or a File; Hashtable put replaces an earlier source with
     * the same name, and a null name or source throws NullPointerException.
     */
    private Hashtable sources = new Hashtable();
    private String firstText = "";
    private String secondText = "";
    /**
     * Set until a build completes; it keeps the parts from being added again on later buildBody
     * calls, and stays set if a source fails.
     */
    private boolean needsBuild = true;
    /**
     * Filled once by the static initializer below and only read by index in buildBody.
     */
    private static final String[] strings = new String[8];

    public MultipartBody() throws HeaderException {
    }

    @Override
    public void send(Sender sender) throws HeaderException {
        // Delegates to the superclass's sendTo with a false second argument and adds no behaviour
        // of its own.
        super.sendTo(sender, false);
    }

    public void setFirstText(String text) {
        this.firstText = text;
    }

    public void setSecondText(String text) {
        this.secondText = text;
    }

    /**
     * Decodes the file bytes with the platform default charset, since new String(byte[]) takes no
     * charset; the result replaces any earlier second text.
     */
    public void setSecondTextFile(File file) throws IOException {
        byte[] data = this.readFile(file);
        this.secondText = new String(data);
    }

    public void setFirstTextFile(File file) throws IOException {
        byte[] data = this.readFile(file);
        this.firstText = new String(data);
    }

    /**
     * Stores the URL for later; nothing is opened until buildBody runs, so connection errors
     * surface there as HeaderException.
     */
    public void addSource(URL url, String name) {
        this.sources.put(name, url);
    }

    public void addSource(File file, String name) {
        this.sources.put(name, file);
    }

    @Override
    public byte[] buildBody() throws HeaderException {
        boolean flag = Token.ENABLED;
        if (!flag) {
            if (this.needsBuild) {
                // The container collects the two text parts; it is added to this body only after
                // all source parts, so those come first in order.
                MimeEntity container = new MimeEntity();
                container.setContentType(strings[6]);

                try {
                    MimeEntity part = new MimeEntity();
                    part.setContentType(strings[7]);
                    part.addHeader(new ParameterizedHeader(strings[5], strings[2]));
                    part.setText(this.firstText, strings[4]);
                    container.addPart(part);
                } catch (Exception e) {
                    System.out.println(e);
                }

                try {
                    MimeEntity part = new MimeEntity();
                    part.setContentType(strings[1]);
                    part.addHeader(new ParameterizedHeader(strings[5], strings[2]));
                    part.setText(this.secondText, strings[4]);
                    container.addPart(part);
                } catch (Exception e) {
                    System.out.println(e);
                }

                addSources:
                {
                    try {
                        // Parts follow Hashtable key enumeration order, which is not the order of
                        // addSource calls.
                        Enumeration keys = this.sources.keys();

                        nextSource:
                        while (keys.hasMoreElements()) {
                            String name = (String) keys.nextElement();
                            String contentType = "";
                            ByteArrayOutputStream content = new ByteArrayOutputStream();
                            InputStream input = null;
                            Object value = this.sources.get(name);
                            if (flag) {
                                break addSources;
                            }

                            Object source = value;
                            if (!flag && source instanceof URL) {
                                // The URL is looked up again rather than cast from source; both
                                // refer to the same map entry.
                                URLConnection connection = ((URL) this.sources.get(name)).openConnection();
                                // URLConnection.getContentType may return null when the type is
                                // unknown; that case is replaced further down.
                                contentType = connection.getContentType();
                                input = connection.getInputStream();
                            } else {
                                if (!flag) {
                                    source = this.sources.get(name);
                                }

                                File file = (File) source;
                                input = new FileInputStream(file);
                                // File types come from the file's name alone via
                                // MimetypesFileTypeMap, not from its contents.
                                contentType = (new MimetypesFileTypeMap()).getContentType(file.getName());
                            }

                            try {
                                int read;
                                // Reads one byte per call into memory, so the whole source must
                                // fit in the heap; the stream is closed in the finally block
                                // whether reading finishes or throws.
                                while ((read = input.read()) != -1) {
                                    content.write(read);
                                    if (flag) {
                                        continue nextSource;
                                    }
                                }
                            } finally {
                                StreamUtil.closeQuietly(input);
                            }

                            MimeEntity part = new MimeEntity();
                            if (!flag) {
                                // Only a null type is replaced by strings[3]; any non-null value
                                // from the connection or type map is kept as is.
                                if (contentType == null) {
                                    contentType = strings[3];
                                }

                                part.setContentType(contentType);
                                // The concatenation leaves the header value equal to the source
                                // name used as the map key.
                                part.setHeader(strings[0], "" + name + "");
                            }

                            part.addHeader(new ParameterizedHeader(strings[5], strings[2]));
                            part.setBody(content.toByteArray());
                            // Source parts go straight into this body via super.addPart, not into
                            // the text container.
                            super.addPart(part);
                            if (flag) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while opening or reading a source is wrapped with its
                        // message and cause; the container is then not added and needsBuild stays
                        // true, so the next call runs the build again.
                        throw new HeaderException(e.getMessage(), e);
                    }

                    super.addPart(container);
                }

                this.needsBuild = false;
            }
        }

        // Runs on every call, including later ones that skip the build, returning what the
        // superclass builds from the parts already added.
        return super.buildBody();
    }

    private byte[] readFile(File file) throws IOException {
        boolean flag = Token.ENABLED;
        FileInputStream input = null;

        try {
            input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int read;
            while ((read = input.read()) != -1) {
                // When flag is true the loop stops before writing, so the returned array is empty.
                if (flag) {
                    break;
                }
                output.write(read);
            }

            return output.toByteArray();
        } finally {
            // The stream is handed to StreamUtil.closeQuietly on both normal return and exception;
            // input is still null if the FileInputStream constructor threw.
            StreamUtil.closeQuietly(input);
        }
    }

    // Decodes the string table with a repeating five-value XOR key
    static {
        // Each character is XORed with the key chosen by its position modulo 5, giving keys 30,
        // 57, 117, 67, 67 for positions 0 to 4; position 7 gives 7 % 5 = 2 and key 117.
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        // The result is interned and stored in slot 0; each following block reuses chars and
        // length for the next slot.
        strings[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[3] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[4] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[5] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        strings[6] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
            }

            chars[i] = (char) (ch ^ key);
        }

        // Slot 7 is the last of the eight; class initialization finishes this block before any
        // MultipartBody method can read the table.
        strings[7] = (new String(chars)).intern();
    }
}
