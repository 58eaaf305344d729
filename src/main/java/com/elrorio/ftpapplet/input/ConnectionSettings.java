package com.elrorio.ftpapplet.input;

/**
 * The settings of the site to connect to, as the quick-connect bar ({@link NavigableForm})
 * takes them: the host (for WebDAV the server's URL, whose scheme names the protocol), the
 * port, the user and the password (the "login", which {@link #isPromptLogin()} asks for
 * where none was typed), the remote folder to open once connected, and the system type.
 * Where the files use several names for one setting, one holds the value.
 */
public class ConnectionSettings {

    private String host;
    /**
     * 0 until set.
     */
    private int port;
    private String user;
    private String login;
    private boolean promptLogin;
    private String targetPath;
    /**
     * Starts empty, not null, and no setter here changes it.
     */
    private String systemType = "";
    private String keyStoreFile;
    private String keyStorePassword;
    private String fingerprint;
    private String privateKeyFile;
    private String privateKeyPassword;
    /**
     * True from the start, and no setter here changes it.
     */
    private boolean startSubsystemReplyNeeded = true;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /** @return the scheme of the host's URL ("http", "https" ...), or "" where it names none */
    public String getProtocol() {
        int colon = host == null ? -1 : host.indexOf("://");
        return colon < 0 ? "" : host.substring(0, colon).toLowerCase();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Another name for the user that reads the same field.
     */
    public String getUsername() {
        return getUser();
    }

    /** @return the password */
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * The password is kept in login, so both names read the same field.
     */
    public String getPassword() {
        return getLogin();
    }

    /** @return whether the password is to be asked for before connecting */
    public boolean isPromptLogin() {
        return promptLogin;
    }

    public void setPromptLogin(boolean promptLogin) {
        this.promptLogin = promptLogin;
    }

    /** @return the remote folder to open once connected, or null for the server's own */
    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getSystemType() {
        return systemType;
    }

    /** @return whether a client key store is to be sent; none is set until the key-store dialogs are joined */
    public boolean isUseKeyStore() {
        // True only where a key-store file is set. No setter here sets one, so this stays false.
        return keyStoreFile != null;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /** @return the fingerprint of the SSH host key accepted for this site */
    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /** @return whether SFTP logs in with a private key; none is set from the connect bar */
    public boolean isUsePrivateKey() {
        // Decided by the key file alone. The key's password may still be null.
        return privateKeyFile != null;
    }

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    /** @param privateKeyFile the key file SFTP logs in with, or null to log in with the password */
    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    /** @return whether the SFTP subsystem request waits for the server's reply */
    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }
}
