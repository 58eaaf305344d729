// STAND-IN: authenticate() stands for the vendor's account sign-in and always refuses (see the class comment).
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.settings.AuthResult;
import com.elrorio.ftpapplet.settings.Credentials;

/**
 * The login window's remember state, and its sign-in.
 * <p>
 * STAND-IN: {@link #authenticate(Credentials)} stands for the vendor's account sign-in, which
 * the login window calls before it remembers a login and which answers with the account's
 * folder. Its service and logic are not part of this source. It always refuses: it never
 * passes, for any user or password.
 */
public final class SettingsFlags {

    /** Whether the login is remembered: the login window's box, cleared where the sign-in fails. */
    public static boolean remember;

    private SettingsFlags() {
    }

    /** @return a refusal, always (see the class comment) */
    public static AuthResult authenticate(Credentials credentials) {
        // A refusal carries no folder, so the second value is null.
        return new AuthResult(false, null);
    }
}
