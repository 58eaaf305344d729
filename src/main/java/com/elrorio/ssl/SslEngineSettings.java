/*
 * Holds server-side SSLEngine options and applies them to an engine in configure. The engine is
 * put into server mode and given both client-authentication flags on every call. Cipher suites and
 * protocols are applied only while SslStreams.mode is zero, so otherwise the engine keeps its own
 * defaults for them.
 */
package com.elrorio.ssl;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Checks;

import javax.net.ssl.SSLEngine;

public class SslEngineSettings {

    public final boolean needClientAuth;
    public final boolean wantClientAuth;
    public final String[] cipherSuites;
    public final String[] protocols;

    /**
     * cipherSuites may be null or empty, in which case configure leaves the engine's suites alone;
     * protocols goes to Checks.notNull because configure passes it straight to
     * setEnabledProtocols.
     */
    public SslEngineSettings(boolean needClientAuth, boolean wantClientAuth, String[] cipherSuites, String[] protocols) {
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.cipherSuites = cipherSuites;
        Checks.notNull(protocols);
        this.protocols = protocols;
    }

    public void configure(SSLEngine engine) {
        // Server mode is set first because SSLEngine rejects a mode change once handshaking has
        // begun, so configure must run before the first wrap or unwrap.
        engine.setUseClientMode(false);
        engine.setNeedClientAuth(needClientAuth);
        engine.setWantClientAuth(wantClientAuth);
        if (SslStreams.mode == 0) {
            if (cipherSuites != null && cipherSuites.length > 0) {
                engine.setEnabledCipherSuites(cipherSuites);
            }
            engine.setEnabledProtocols(protocols);
        }
    }

    @Override
    public String toString() {
        // Decoded fragments alternate with the two flags and the array renderings, and a closing
        // brace ends the text.
        return strings[2] + needClientAuth + strings[3] + wantClientAuth + strings[0] + ArrayUtils.toString(cipherSuites) + strings[1] + ArrayUtils.toString(protocols) + '}';
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
    }

    // Restores an encoded string constant with a repeating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
