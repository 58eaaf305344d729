package com.elrorio.ftpapplet;

/** What the {@link CredentialsDialog} was given: whether it was confirmed, and the password. */
public class Credentials {

    private final boolean confirmed;
    /**
     * Holds the password typed; null when the dialog was not confirmed.
     */
    private final String login;

    public Credentials(boolean confirmed, String login) {
        this.confirmed = confirmed;
        this.login = login;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getLogin() {
        return login;
    }
}
