package com.elrorio.inet.ssh.transport;

/**
 * The identification of one side of an SSH connection (RFC 4253, section 4.2):
 * the lines sent before it (banner) and the line
 * <code>SSH-protoversion-softwareversion SP comments</code>.
 */
public class ProtocolVersion {

    private static final String PREFIX = "SSH-";

    private final String banner;
    private final String protocolVersion;
    private final String softVersion;
    private final String comments;

    public ProtocolVersion(String banner, String protocolVersion, String softVersion, String comments) {
        this.banner = banner;
        this.protocolVersion = protocolVersion;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    /**
     * Reads an identification line (without its line end).
     *
     * @param banner the lines that came before it.
     * @param line the line, starting with "SSH-".
     */
    public static ProtocolVersion parse(String banner, String line) throws TransportException {
        // The dash is searched from index 4, so the protocol version ends at the first dash after
        // SSH-.
        int dash = line.indexOf('-', PREFIX.length());
        if (!line.startsWith(PREFIX) || dash < 0) {
            throw new TransportException("bad identification line: " + line);
        }
        // The software version ends at the first space; the comments may hold more spaces.
        int space = line.indexOf(' ', dash);
        // Example: SSH-2.0-abc_1 x y gives protocol 2.0, software abc_1 and comments x y.
        String softVersion = space < 0 ? line.substring(dash + 1) : line.substring(dash + 1, space);
        String comments = space < 0 ? "" : line.substring(space + 1);
        return new ProtocolVersion(banner, line.substring(PREFIX.length(), dash), softVersion, comments);
    }

    public String getBanner() {
        return banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    /** The identification line, without its line end. */
    public String toString() {
        String line = PREFIX + protocolVersion + '-' + softVersion;
        // Empty or null comments drop the space, so a trailing space after the software version is
        // not kept.
        return comments == null || comments.length() == 0 ? line : line + ' ' + comments;
    }
}
