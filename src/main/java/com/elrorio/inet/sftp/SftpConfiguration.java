package com.elrorio.inet.sftp;

import com.elrorio.util.Preconditions;

import java.nio.charset.Charset;

/**
 * The settings of an SFTP connection: those of SSH under it, the session's
 * options, and the charset that file names are coded in.
 */
public class SftpConfiguration {

    private final SshConfiguration sshConfiguration = new SshConfiguration();
    private boolean useAdaptiveConnection = true;
    private boolean startSubsystemReplyNeeded = true;
    /**
     * File names are coded in UTF-8 unless setCharset is called.
     */
    private String charset = "UTF-8";

    public SshConfiguration getSshConfiguration() {
        return sshConfiguration;
    }

    public boolean isUseAdaptiveConnection() {
        return useAdaptiveConnection;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    /** Whether the SSH session waits for the server's reply to its "sftp" subsystem request. */
    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }

    public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
        this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
    }

    public String getCharset() {
        return charset;
    }

    /** Sets the charset of file names; an unknown name is refused here rather than at the first listing. */
    public void setCharset(String charset) {
        // Charset.isSupported throws on a null or malformed name; it returns false on a valid name
        // that this JVM lacks.
        Preconditions.checkArgument(Charset.isSupported(charset), "unsupported charset: " + charset);
        this.charset = charset;
    }
}
