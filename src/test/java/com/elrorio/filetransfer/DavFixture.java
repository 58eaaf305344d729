package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The WebDAV server of the tests (.ci/webdav.sh), found through WEBDAV_URL, WEBDAV_USER,
 * WEBDAV_PASSWORD and WEBDAV_TRUSTSTORE (a PKCS12 store, password "changeit", holding its
 * certificate), or the system properties webdav.url ...; tests are skipped without them. Each test
 * gets a folder of its own, made and read here with the JDK's HTTP client, apart from the code
 * under test.
 */
public final class DavFixture {

    public static final String URL = setting("WEBDAV_URL", "webdav.url");
    public static final String USER = setting("WEBDAV_USER", "webdav.user");
    public static final String PASSWORD = setting("WEBDAV_PASSWORD", "webdav.password");

    /** The folder's URL, ending in "/", and its path on the server. */
    public final String url;
    public final String path;
    private final HttpClient http;

    private DavFixture() throws Exception {
        // A random folder name keeps tests apart on one server; URL must end in "/" for the folder
        // to land below it.
        url = URL + "t-" + UUID.randomUUID() + "/";
        path = URI.create(url).getPath();
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Only the certificates in the trust store are trusted, not the JDK defaults.
        trust.init(trustStore());
        context.init(null, trust.getTrustManagers(), null);
        http = HttpClient.newBuilder().sslContext(context).build();
        // MKCOL answers 201 when it makes the folder; any other status skips the test instead of
        // failing it.
        assumeTrue(send("MKCOL", "", null) == 201, "cannot make a folder on " + URL);
    }

    /** A new folder on the server; the test is skipped where no server is named. */
    public static DavFixture create() throws Exception {
        // All four settings are required; if any is missing the test is skipped.
        assumeTrue(URL != null && USER != null && PASSWORD != null && setting("WEBDAV_TRUSTSTORE", "webdav.truststore") != null,
                "WEBDAV_URL, WEBDAV_USER, WEBDAV_PASSWORD, WEBDAV_TRUSTSTORE unset");
        return new DavFixture();
    }

    public static KeyStore trustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(setting("WEBDAV_TRUSTSTORE", "webdav.truststore"))) {
            store.load(in, "changeit".toCharArray());
        }
        return store;
    }

    public DavFixture mkcol(String name) throws Exception {
        send("MKCOL", name, null);
        return this;
    }

    public DavFixture put(String name, String text) throws Exception {
        return put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public DavFixture put(String name, byte[] data) throws Exception {
        send("PUT", name, data);
        return this;
    }

    /** @return the file's bytes, or null where there is none */
    public byte[] get(String name) throws Exception {
        var response = http.send(request("GET", name, null), BodyHandlers.ofByteArray());
        // Any status other than 200, such as 404, gives null.
        return response.statusCode() == 200 ? response.body() : null;
    }

    public String text(String name) throws Exception {
        byte[] data = get(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public boolean exists(String name) throws Exception {
        // PROPFIND answers 207 Multi-Status only when the resource exists.
        return send("PROPFIND", name, null) == 207;
    }

    /** Removes the folder with all it holds. */
    public void delete() throws Exception {
        // The empty name targets the folder itself; a WebDAV DELETE on a collection removes all
        // its members too.
        send("DELETE", "", null);
    }

    private int send(String method, String name, byte[] body) throws Exception {
        return http.send(request(method, name, body), BodyHandlers.discarding()).statusCode();
    }

    private HttpRequest request(String method, String name, byte[] body) {
        // Basic credentials go with every request up front, not only after a 401 challenge.
        String auth = Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url + name)).header("Authorization", "Basic " + auth);
        // Depth 0 asks about the resource alone, not its members, which is all exists needs.
        if (method.equals("PROPFIND")) builder.header("Depth", "0");
        // A null body sends no content, as GET, MKCOL, PROPFIND and DELETE here require.
        return builder.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body)).build();
    }

    private static String setting(String env, String property) {
        // A system property wins over the environment variable; the result is null where neither
        // is set.
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(env);
    }
}
