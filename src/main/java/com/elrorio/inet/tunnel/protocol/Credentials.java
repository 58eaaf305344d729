package com.elrorio.inet.tunnel.protocol;

/** The user name and password that a tunnel logs in with. */
public final class Credentials {

    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only the user name is shown, so printing or logging credentials never reveals the password.
     */
    public String toString() {
        return "Credentials[" + username + "]";
    }
}
