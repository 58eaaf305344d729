package com.elrorio.ftpapplet.settings;

/** A user name and password, as the login window gives them to the sign-in. */
public class Credentials {

    private final String user;
    private final String password;

    /**
     * Both values are kept as given, with no check for null or empty.
     */
    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
