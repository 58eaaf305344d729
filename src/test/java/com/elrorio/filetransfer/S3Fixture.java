package com.elrorio.filetransfer;

import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

/**
 * The S3-compatible server of the tests: s3proxy over jclouds' transient (in-memory) store,
 * started once on a free 127.0.0.1 port with fixed keys; and a plain AWS client of the
 * tests' own that sets up and checks what the server holds.
 */
public final class S3Fixture {

    public static final String ACCESS_KEY = "elrorio";
    public static final String SECRET_KEY = "elrorio-secret";

    private static S3Proxy proxy;
    private static AmazonS3 client;

    private S3Fixture() {
    }

    /** @return the server's endpoint, http://127.0.0.1:PORT, once it is up */
    public static synchronized String endpoint() throws Exception {
        // The server is built and started once per JVM, and every test shares it. The method is
        // synchronized so two callers cannot each start a proxy.
        if (proxy == null) {
            Properties store = new Properties();
            // Port 0 lets the system pick a free port. getPort() below reads the port actually
            // bound, so it is only meaningful after start().
            proxy = S3Proxy.builder()
                    .blobStore(ContextBuilder.newBuilder("transient").credentials("none", "none").overrides(store)
                            .build(BlobStoreContext.class).getBlobStore())
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
                    .endpoint(URI.create("http://127.0.0.1:0")).build();
            proxy.start();
            // start() can return before the server accepts requests, so the state is polled every
            // 10 ms until it reads STARTED.
            while (!proxy.getState().equals("STARTED")) {
                Thread.sleep(10);
            }
        }
        return "http://127.0.0.1:" + proxy.getPort();
    }

    public static synchronized AmazonS3 client() throws Exception {
        if (client == null) {
            client = AmazonS3ClientBuilder.standard()
                    .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY)))
                    .withEndpointConfiguration(new EndpointConfiguration(endpoint(), "us-east-1"))
                    .withPathStyleAccessEnabled(true).build();
        }
        return client;
    }

    /**
     * @param contents key and content, by turns; a key ending in a slash is a folder's empty object
     * @return a new bucket that holds them
     */
    public static String bucket(String... contents) throws Exception {
        // Each call makes a fresh bucket, so tests don't see each other's objects.
        String bucket = "t" + System.nanoTime();
        client().createBucket(bucket);
        // Contents go by pairs. An odd count throws ArrayIndexOutOfBoundsException after the
        // earlier pairs are stored.
        for (int i = 0; i < contents.length; i += 2) {
            client().putObject(bucket, contents[i], contents[i + 1]);
        }
        return bucket;
    }

    /** @return whether the bucket holds the key */
    public static boolean has(String bucket, String key) throws Exception {
        return client().doesObjectExist(bucket, key);
    }
}
