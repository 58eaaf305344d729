/*
 * Event wrapping a completed SSL handshake so file-transfer listeners can inspect the session,
 * cipher suite, certificates and principals. Every getter forwards to the stored
 * HandshakeCompletedEvent. The peer getters turn SSLPeerUnverifiedException into a null return, so
 * callers must check for null when the peer was not verified. accept dispatches the event to the
 * listener's sslHandshakeCompleted method. toString frames the wrapped event with two labels from
 * the strings table.
 */
package com.elrorio.filetransfer;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

import com.elrorio.util.Checks;

public class SslHandshakeEvent extends FileTransferEvent {
    private final HandshakeCompletedEvent handshakeEvent;
    private static final String[] strings;

    /**
     * handshakeEvent must be non-null because every getter dereferences it; it goes to
     * Checks.checkNotNull before being stored.
     */
    public SslHandshakeEvent(Object source, HandshakeCompletedEvent handshakeEvent) {
        super(source);
        Checks.checkNotNull(handshakeEvent);
        this.handshakeEvent = handshakeEvent;
    }

    public SSLSession getSession() {
        return this.handshakeEvent.getSession();
    }

    public String getCipherSuite() {
        return this.handshakeEvent.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return this.handshakeEvent.getLocalCertificates();
    }

    public Certificate[] getPeerCertificates() {
        try {
            return this.handshakeEvent.getPeerCertificates();
        } catch (SSLPeerUnverifiedException ex) {
            return null;
        }
    }

    /**
     * Returns the legacy javax.security.cert type rather than java.security.cert, matching
     * HandshakeCompletedEvent.getPeerCertificateChain.
     */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            return this.handshakeEvent.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException ex) {
            return null;
        }
    }

    public Principal getPeerPrincipal() {
        try {
            return this.handshakeEvent.getPeerPrincipal();
        } catch (SSLPeerUnverifiedException ex) {
            return null;
        }
    }

    public Principal getLocalPrincipal() {
        return this.handshakeEvent.getLocalPrincipal();
    }

    @Override
    public void accept(FileTransferListener fileTransferListener) {
        // A null listener is ignored rather than dispatched to.
        if (fileTransferListener != null) {
            fileTransferListener.sslHandshakeCompleted(this);
        }

    }

    @Override
    public String toString() {
        return strings[0] + this.handshakeEvent + strings[1] + super.toString();
    }

    static {
        String[] values = new String[2];
        values[0] = decode("");
        values[1] = decode("");
        strings = values;
    }

    /**
     * The key depends on the index modulo 5, and the decoded text is interned so repeated equal
     * labels share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
