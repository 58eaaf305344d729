package com.elrorio.filetransfer;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.elrorio.crypto.FileDigest;
import com.elrorio.crypto.Md5Digest;
import com.elrorio.inet.s3.BucketLocation;
import com.elrorio.inet.s3.DownloadObject;
import com.elrorio.inet.s3.PathUtil;
import com.elrorio.inet.s3.S3Exception;
import com.elrorio.util.LocalDirectoryEnumeration;
import com.elrorio.util.ProviderCheck;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.NameFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A transfer to Amazon S3 or a server that speaks its protocol, with an access key (the user
 * name) and a secret key (the password), over an {@link com.elrorio.inet.s3.S3Service}. The
 * host name is the service's endpoint URL ({@code http://127.0.0.1:9000}); where none is set
 * the AWS client's own endpoint is used. The root lists the buckets; a bucket's folders are
 * the slash-separated prefixes of its keys, and a folder made here is an empty object whose
 * key ends in a slash. Paths are "/bucket/folder/name" from the root or relative to the
 * current folder ({@link #getDir()}: "" at the root, else "/bucket/folder/").
 */
public class S3FileTransfer implements FileTransfer {

    private static final String PROPERTY_BUCKET = "bucket";
    private static final String PROPERTY_KEY = "key";

    private String accessKey;
    private String secretKey;
    private String hostname;
    private long timeout;
    /**
     * This is the buffer size of copy(). It must be above zero: a zero-length read returns 0, and
     * the loop never reaches the end of the stream.
     */
    private int blockTransferSize = 16384;
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * The constructor builds this with the keys. connect() later gives it a new client built from
     * the current fields.
     */
    private final S3UploadListener service;
    private final Vector<FileTransferListener> listeners = new Vector<FileTransferListener>();
    /**
     * Shared with the S3UploadThreads through filesOf(). uploadDir fills it and clears it again
     * whether the upload succeeds or fails.
     */
    private final Vector<File> files = new Vector<File>();
    private File localDir = new File(".");
    /**
     * "" means the root, where the buckets are listed, and the prefix is then "" too.
     */
    private String bucket = "";
    /**
     * This is either "" for the top of the bucket or a key prefix ending in a slash, as getDir()
     * and the listings expect.
     */
    private String prefix = "";
    private Region region;
    private boolean encrypted;
    /**
     * Volatile because another thread can stop a transfer while the copy loop reads the abort flag
     * between blocks.
     */
    private volatile boolean connected;
    private volatile boolean aborted;

    /**
     * @param accessKey the account's access key
     * @param secretKey the secret key that signs the requests
     */
    public S3FileTransfer(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        // Keys set later through setUsername or setPassword reach the client only when connect()
        // builds a new one from the fields.
        this.service = new S3UploadListener(this, accessKey, secretKey);
    }

    // what S3UploadThread reads and sets on the transfers it works with

    static String accessKeyOf(S3FileTransfer transfer) {
        return transfer.accessKey;
    }

    static String secretKeyOf(S3FileTransfer transfer) {
        return transfer.secretKey;
    }

    static Vector<FileTransferListener> listenersOf(S3FileTransfer transfer) {
        return transfer.listeners;
    }

    /** @return the local files of the upload under way */
    static Vector<File> filesOf(S3FileTransfer transfer) {
        return transfer.files;
    }

    static String bucketOf(S3FileTransfer transfer) {
        return transfer.bucket;
    }

    static String prefixOf(S3FileTransfer transfer) {
        return transfer.prefix;
    }

    static S3UploadListener uploadListenerOf(S3FileTransfer transfer) {
        return transfer.service;
    }

    /** The transfer's listeners hear the events of this one too. */
    static void configure(S3FileTransfer transfer, Vector<FileTransferListener> listeners) {
        // Listeners are added, not replaced, so one that is already there gets each event twice.
        transfer.listeners.addAll(listeners);
    }

    /** Sets the bucket that the transfer works in. */
    static void configure(S3FileTransfer transfer, String bucket) {
        transfer.bucket = bucket;
    }

    /** Sets the local folder whose files the transfer uploads. */
    static void configure(S3FileTransfer transfer, File localDir) {
        transfer.localDir = localDir;
    }

    /** Sets the folder (the key prefix, "" or ending in a slash) that the transfer works in. */
    static void configurePrefix(S3FileTransfer transfer, String prefix) {
        transfer.prefix = prefix;
    }

    /**
     * Where a local file goes: its path below the local folder's parent ({@code key}, with
     * the local separators) is taken in the transfer's folder of the bucket.
     *
     * @param directory whether the file is a folder, whose key then ends in a slash
     * @return the bucket ("bucket") and the object's key ("key")
     */
    static Properties loadProperties(S3FileTransfer transfer, String bucket, String key, boolean directory) {
        // Local separators become slashes and leading slashes are dropped. On Windows,
        // "\docs\a.txt" under the prefix "folder/" gives "folder/docs/a.txt", or
        // "folder/docs/a.txt/" for a folder.
        String path = key.replace(File.separatorChar, '/');
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Properties properties = new Properties();
        // The bucket is the one passed in, not the transfer's own. Only the prefix comes from the
        // transfer.
        properties.setProperty(PROPERTY_BUCKET, bucket);
        properties.setProperty(PROPERTY_KEY, transfer.prefix + path + (directory ? "/" : ""));
        return properties;
    }

    /** @return the parts of a message put together */
    static String formatMessage(S3FileTransfer transfer, String[] parts) {
        StringBuilder message = new StringBuilder();
        for (String part : parts) {
            // The parts are joined with nothing between them, and a null part appears as "null".
            message.append(part);
        }
        return message.toString();
    }

    // S3's own calls

    /** @return whether the uploads ask the server to encrypt what it stores */
    public boolean isEncrypted() {
        return encrypted;
    }

    /** @return the bucket that the current folder is in, "" at the root */
    public String getDefaultBucket() {
        return bucket;
    }

    /** Sets the region that a bucket made at the root ({@link #makeDir(String)}) is placed in. */
    public void setRegion(Region region) {
        this.region = region;
    }

    /** @return the entries ({@link FileEntry}) of the current folder, or of the buckets at the root */
    public Vector getListing() throws FileTransferException {
        Vector entries = new Vector();
        try {
            if (bucket.length() == 0) {
                for (Bucket each : service.listBuckets()) {
                    entries.add(new FileEntry(each.getName(), "/" + each.getName(), true, false, 0,
                            each.getCreationDate(), true, false));
                }
                return entries;
            }
            // Each folder appears once, in the order first seen, however many keys lie below it.
            Set<String> folders = new LinkedHashSet<String>();
            // This is the prefix without its slash. At the top of a bucket both are "".
            String folder = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
            for (S3ObjectSummary summary : service.listObjects(bucket, prefix)) {
                String name = PathUtil.stripPrefix(summary.getKey(), folder).substring(1);
                // A slash left in the name means a deeper key, which shows only as its first
                // folder. An empty name is the current folder's own object and is skipped.
                int slash = name.indexOf('/');
                if (slash >= 0) {
                    folders.add(name.substring(0, slash));
                } else if (name.length() > 0) {
                    entries.add(new FileEntry(name, getDir() + name, false, false, summary.getSize(),
                            summary.getLastModified(), true, false));
                }
            }
            // Folders go before the files, in the order kept by the set.
            int index = 0;
            for (String name : folders) {
                entries.add(index++, new FileEntry(name, getDir() + name + "/", true, false, 0, null, true, false));
            }
            return entries;
        } catch (S3Exception e) {
            throw failure(e);
        }
    }

    /** Deletes a folder (a key prefix) inside a bucket with all it holds. */
    public void deleteDirectory(String path) throws FileTransferException {
        String[] location = locate(path);
        try {
            // Every key starting with the folder's key and a slash is deleted, the folder's own
            // empty object with it. A failure part-way leaves the rest, and the event fires only
            // when all are gone.
            for (S3ObjectSummary summary : service.listObjects(location[0], location[1] + "/")) {
                service.deleteObject(location[0], summary.getKey());
            }
        } catch (S3Exception e) {
            throw failure(e);
        }
        fireEvent(new FileTransferDeleteDirEvent(this, path, getDir()));
    }

    // settings

    public String getHostname() {
        return hostname;
    }

    /** @param hostname the endpoint URL of the S3 service */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return 0;
    }

    /** The port is part of the endpoint URL ({@link #setHostname(String)}). */
    public void setPort(int port) {
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getUsername() {
        return accessKey;
    }

    /** @param username the access key */
    public void setUsername(String username) {
        this.accessKey = username;
    }

    public String getPassword() {
        return secretKey;
    }

    /** @param password the secret key */
    public void setPassword(String password) {
        this.secretKey = password;
    }

    /** S3 stores bytes as they are: there is one mode. */
    public int getMode() {
        return 0;
    }

    public void setAscii() {
    }

    public void setAuto(boolean auto) {
    }

    public void setBinary() {
    }

    public boolean getPassive() {
        return false;
    }

    public void setPassive(boolean passive) {
    }

    public int getBlockTransferSize() {
        return blockTransferSize;
    }

    public void setBlockTransferSize(int size) {
        this.blockTransferSize = size;
    }

    public String getWireEncoding() {
        return null;
    }

    public void setWireEncoding(String charset) {
    }

    public void setKeyStore(KeyStore keyStore) throws FileTransferException {
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setProxyType(String proxyType) {
    }

    public void setProxyHost(String host, int port) {
    }

    public void setProxyAuthentication(String username, String password) {
    }

    public void clearProxySettings() {
    }

    public void setPreserveFileUploadTimestamp(boolean preserve) {
    }

    public void setPreserveFileDownloadTimestamp(boolean preserve) {
    }

    public void setTimeZone(TimeZone timeZone) {
    }

    /** @return the {@link com.elrorio.inet.s3.S3Service} */
    public Object getImplementation() {
        return service;
    }

    public void addFileTransferListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    // connection

    /**
     * Makes the client with the keys and the timeout, points it at the endpoint, and lists the
     * buckets, which the keys must be good for.
     */
    public void connect() throws FileTransferException {
        // The client in use is shut down before the new one replaces it, so each connect starts
        // from the current keys, timeout and endpoint.
        service.getClient().shutdown();
        ClientConfiguration configuration = new ClientConfiguration();
        if (timeout > 0) {
            // ClientConfiguration takes milliseconds. Zero or less keeps the client's defaults,
            // and the cast to int wraps values above Integer.MAX_VALUE.
            configuration.setConnectionTimeout((int) timeout);
            configuration.setSocketTimeout((int) timeout);
        }
        AmazonS3 client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey), configuration);
        if (hostname != null) {
            client.setEndpoint(hostname);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        service.setClient(client);
        try {
            // Listing the buckets proves the keys. A 403 from the service becomes an
            // AuthenticationException and other failures a FileTransferException; connected stays
            // false either way.
            service.listBuckets();
        } catch (S3Exception e) {
            if (e.getCause() instanceof AmazonServiceException
                    && ((AmazonServiceException) e.getCause()).getStatusCode() == 403) {
                AuthenticationException refused = new AuthenticationException();
                refused.initCause(e);
                throw refused;
            }
            throw failure(e);
        }
        connected = true;
        if (debug) {
            debugStream.println("Connected to " + hostname);
        }
        fireEvent(new FileTransferConnectedEvent(this, hostname));
    }

    public void disconnect() throws FileTransferException {
        // Disconnecting an unconnected transfer does nothing and fires no event.
        if (!connected) {
            return;
        }
        connected = false;
        service.getClient().shutdown();
        fireEvent(new FileTransferDisconnectedEvent(this, hostname));
    }

    public boolean isConnected() {
        return connected;
    }

    /** @return a new, unconnected transfer with the same keys, endpoint, folders and listeners */
    public FileTransfer copy() {
        // The copy gets its own service built with the keys, and its connected flag starts false.
        S3FileTransfer copy = new S3FileTransfer(accessKey, secretKey);
        copy.hostname = hostname;
        copy.timeout = timeout;
        copy.blockTransferSize = blockTransferSize;
        copy.debug = debug;
        copy.debugStream = debugStream;
        copy.listeners.addAll(listeners);
        copy.localDir = localDir;
        copy.bucket = bucket;
        copy.prefix = prefix;
        copy.region = region;
        copy.encrypted = encrypted;
        return copy;
    }

    // local side

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    public Enumeration getLocalDirListing() {
        return new LocalDirectoryEnumeration(localDir.getPath(), "", false, true, false);
    }

    public File makeLocalDir(String dir) {
        File made = new File(localDir, dir);
        made.mkdirs();
        return made;
    }

    // folders and listings

    public String getDir() {
        // Bucket "b" with prefix "x/y/" gives "/b/x/y/", and the top of the bucket gives "/b/".
        return bucket.length() == 0 ? "" : "/" + bucket + "/" + prefix;
    }

    /** @param dir "/" for the root, "/bucket/folder" from the root, ".." or a folder relative to the current one */
    public void setDir(String dir) throws FileTransferException {
        // Nothing is checked with the server, so any bucket or folder name is taken as it is.
        String[] location = locate(dir);
        bucket = location[0];
        // The prefix is kept with a trailing slash: "/b/x" gives "x/", and "/b" gives "".
        prefix = location[1].length() == 0 ? "" : location[1] + "/";
        fireEvent(new FileTransferChangeDirEvent(this, getDir()));
    }

    public void setDirUp() throws FileTransferException {
        setDir("..");
    }

    public Enumeration getDirListing() throws FileTransferException {
        return getListing().elements();
    }

    public Enumeration getDirListing(String filter) throws FileTransferException {
        NameFilter names = createFilter(filter);
        Vector entries = new Vector();
        for (Object each : getListing()) {
            if (names.accepts(((FileEntry) each).getName())) {
                entries.add(each);
            }
        }
        return entries.elements();
    }

    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString("");
    }

    /** @return a line for each entry: its size, its date and its name, a folder's with a slash */
    public String getDirListingAsString(String filter) throws FileTransferException {
        StringBuilder text = new StringBuilder();
        for (Enumeration en = getDirListing(filter); en.hasMoreElements(); ) {
            FileEntry entry = (FileEntry) en.nextElement();
            // Folders carry no date, so their line shows null in that place, and their size is 0.
            text.append(entry.getSize()).append('\t').append(entry.getModified()).append('\t')
                    .append(entry.getName()).append(entry.isDirectory() ? "/" : "").append('\n');
        }
        return text.toString();
    }

    public Enumeration getNameListing() throws FileTransferException {
        return getNameListing("");
    }

    public Enumeration getNameListing(String filter) throws FileTransferException {
        Vector names = new Vector();
        for (Enumeration en = getDirListing(filter); en.hasMoreElements(); ) {
            names.add(((FileEntry) en.nextElement()).getName());
        }
        return names.elements();
    }

    /** @return the paths from the root ("/bucket/key") of the files in a folder and the folders below */
    public Vector getRemoteFileList(String dir) throws FileTransferException {
        Vector paths = new Vector();
        for (S3ObjectSummary summary : objectsBelow(dir)) {
            // Keys ending in a slash are folder objects and are left out, so the file count below
            // counts files only.
            if (!summary.getKey().endsWith("/")) {
                paths.add("/" + summary.getBucketName() + "/" + summary.getKey());
            }
        }
        return paths;
    }

    public long getRecursiveDirectorySize(String dir) throws FileTransferException {
        long size = 0;
        for (S3ObjectSummary summary : objectsBelow(dir)) {
            // Folder objects count too, with their stored size.
            size += summary.getSize();
        }
        return size;
    }

    public int getRecursiveDirectoryFileCount(String dir) throws FileTransferException {
        return getRemoteFileList(dir).size();
    }

    // files

    public long getFilesize(String fileName) throws FileTransferException {
        return metadata(fileName).getContentLength();
    }

    public Date getFileTimestamp(String fileName) throws FileTransferException {
        return metadata(fileName).getLastModified();
    }

    /** S3 keeps the time an object was stored, which can't be set. */
    public void setFileTimestamp(String fileName, Date timestamp) throws FileTransferException {
        // This always throws, since no call here can change an object's time.
        throw new FileTransferException("S3 can't set the time of " + fileName);
    }

    public void setFileModificationTime(String fileName, Date timestamp) throws FileTransferException {
        setFileTimestamp(fileName, timestamp);
    }

    /** @return whether the object's ETag is the MD5 digest of the local file (so for objects not put in parts) */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            // The digests are compared ignoring case, as hex digests may come in either case.
            return FileDigest.digestFileToString(localFile, Md5Digest.create())
                    .equalsIgnoreCase(metadata(remoteFile).getETag());
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public boolean exists(String fileName) throws FileTransferException {
        String[] location = objectLocation(fileName);
        try {
            return service.doesObjectExist(location[0], location[1]);
        } catch (RuntimeException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /** Copies the object, or each object of the folder, to the new name and deletes the old. */
    public void renameFile(String oldName, String newName) throws FileTransferException {
        String[] from = objectLocation(oldName);
        String[] to = objectLocation(newName);
        // Both ends must be in one bucket, since every copy below runs inside from[0].
        if (!from[0].equals(to[0])) {
            throw new FileTransferException("An object can't be moved to another bucket: " + newName);
        }
        try {
            // Nothing under "name/" means a single object; otherwise each key below is moved.
            // Renaming "a" to "b" turns the key "a/x" into "b/x".
            List<S3ObjectSummary> inside = service.listObjects(from[0], from[1] + "/");
            if (inside.isEmpty()) {
                service.copyObject(from[0], from[1], to[1]);
                service.deleteObject(from[0], from[1]);
            }
            for (S3ObjectSummary summary : inside) {
                service.copyObject(from[0], summary.getKey(), to[1] + summary.getKey().substring(from[1].length()));
                // Each object is copied before its old key is deleted, so a failure leaves it in
                // both places rather than in neither.
                service.deleteObject(from[0], summary.getKey());
            }
        } catch (S3Exception e) {
            throw failure(e);
        }
        fireEvent(new FileTransferRenameFileEvent(this, oldName, newName, getDir()));
    }

    /** Makes a bucket at the root (in the region set), else a folder: an empty object "name/". */
    public void makeDir(String dir) throws FileTransferException {
        String[] location = locate(dir);
        try {
            // A path naming only a bucket makes the bucket. The event carries the name the service
            // returns.
            if (location[1].length() == 0) {
                BucketLocation made = service.createBucket(location[0], region);
                fireEvent(new FileTransferCreateDirEvent(this, made.getName(), getDir()));
                return;
            }
            // A folder is an empty object whose key ends in a slash, so the listing shows it even
            // though nothing lies below.
            service.upload(location[0], location[1] + "/", new ByteArrayInputStream(new byte[0]));
        } catch (S3Exception e) {
            throw failure(e);
        }
        fireEvent(new FileTransferCreateDirEvent(this, dir, getDir()));
    }

    /** Makes each folder of the path that is missing (a bucket where the path names one that isn't there). */
    public void makeDirRecursive(String dir) throws FileTransferException {
        String[] location = locate(dir);
        // A path naming the root makes nothing.
        if (location[0].length() == 0) {
            return;
        }
        try {
            // The AWS client throws unchecked exceptions, which are wrapped here.
            if (!service.getClient().doesBucketExistV2(location[0])) {
                makeDir("/" + location[0]);
            }
        } catch (RuntimeException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        String path = "/" + location[0];
        for (String name : location[1].split("/")) {
            if (name.length() > 0) {
                path += "/" + name;
                // Only the folder object "name/" is looked for, so a folder known only from deeper
                // keys gets one made.
                if (!exists(path + "/")) {
                    makeDir(path);
                }
            }
        }
    }

    public void deleteFile(String fileName) throws FileTransferException {
        String[] location = objectLocation(fileName);
        try {
            service.deleteObject(location[0], location[1]);
        } catch (S3Exception e) {
            throw failure(e);
        }
        fireEvent(new FileTransferDeleteFileEvent(this, fileName, getDir()));
    }

    public void deleteDir(String dir) throws FileTransferException {
        deleteDir(dir, false);
    }

    /**
     * Deletes a bucket (at the root) or a folder; unless recursive, only where it holds
     * nothing but the folder's own empty object.
     */
    public void deleteDir(String dir, boolean recursive) throws FileTransferException {
        String[] location = locate(dir);
        if (location[1].length() > 0) {
            List<S3ObjectSummary> inside = objectsBelow(dir);
            // An empty folder, or one holding a single key that ends in a slash, counts as empty.
            // A file, or two or more keys, stops a non-recursive delete.
            if (!recursive && (inside.size() > 1 || inside.size() == 1 && !inside.get(0).getKey().endsWith("/"))) {
                throw new FileTransferException("The folder is not empty: " + dir);
            }
            deleteDirectory(dir);
            return;
        }
        try {
            if (recursive) {
                // S3 refuses to delete a bucket that holds objects, so a recursive delete empties
                // it first. A non-recursive one fails at the service when the bucket is not empty.
                service.clearBucket(location[0]);
            }
            service.getClient().deleteBucket(location[0]);
        } catch (S3Exception e) {
            throw failure(e);
        } catch (RuntimeException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fireEvent(new FileTransferDeleteDirEvent(this, dir, getDir()));
    }

    public void mdelete(String wildcards) throws FileTransferException {
        for (Object each : getListing()) {
            FileEntry entry = (FileEntry) each;
            // Only files in the current folder are deleted, matched by name. Folders are never
            // deleted here.
            if (!entry.isDirectory() && createFilter(wildcards).accepts(entry.getName())) {
                deleteFile(entry.getName());
            }
        }
    }

    // downloads

    public File download(String remoteFile) throws FileTransferException {
        // The local file takes the last part of the remote path as its name in the local folder.
        return download(new File(remoteFile).getName(), remoteFile);
    }

    /** @param localFile the local file's path in the local folder */
    public File download(String localFile, String remoteFile) throws FileTransferException {
        File local = new File(localDir, localFile);
        String[] location = objectLocation(remoteFile);
        long start = System.currentTimeMillis();
        fireEvent(new FileTransferProgressEvent(this, local.getName(), getDir(), local.getAbsolutePath(), 1, 0, 0, 0));
        try {
            DownloadObject downloaded = service.downloadObject(location[0], location[1], local.getAbsolutePath());
            fireEvent(new FileTransferDownloadEvent(this, local.getName(), getDir(), local.getAbsolutePath(),
                    downloaded.getSize(), System.currentTimeMillis() - start, false));
            return downloaded.getFile();
        } catch (S3Exception e) {
            // Listeners hear of the failure before it is thrown.
            fireErrorEvent(new FileErrorEvent(this, local.getName(), getDir(), local.getPath(), 1));
            throw failure(e);
        }
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        String[] location = objectLocation(remoteFile);
        InputStream in = null;
        try {
            S3Object object = service.getObject(location[0], location[1]);
            in = object.getObjectContent();
            // The caller's stream is left open. An abort stops the copy without an error.
            copy(in, out);
        } catch (S3Exception e) {
            throw failure(e);
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    public void resumeDownload(String remoteFile, long position) throws FileTransferException {
        resumeDownload(new File(remoteFile).getName(), remoteFile, position);
    }

    /** Appends the object's bytes from the position on to the local file. */
    public void resumeDownload(String localFile, String remoteFile, long position) throws FileTransferException {
        File local = new File(localDir, localFile);
        OutputStream out = null;
        // The range is requested before the local file is opened, so a failure here leaves the
        // local file as it was.
        InputStream in = getInputStream(remoteFile, position);
        try {
            // The file is opened to append, so the bytes from the position on go after what is
            // already there.
            out = new FileOutputStream(local, true);
            copy(in, out);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        } finally {
            StreamUtil.closeQuietly(in);
            StreamUtil.closeQuietly(out);
        }
        // The event reports the local file's whole length after appending, with no time measured.
        fireEvent(new FileTransferDownloadEvent(this, local.getName(), getDir(), local.getAbsolutePath(),
                local.length(), 0, false));
    }

    public void downloadDir(String dir) throws FileTransferException {
        String[] location = locate(dir);
        // The local folder takes the last name of the path: "/b/x/y" gives "y", and "/b" gives
        // "b".
        String name = new File(location[1].length() == 0 ? location[0] : location[1]).getName();
        String below = location[1].length() == 0 ? "" : location[1] + "/";
        for (S3ObjectSummary summary : objectsBelow(dir)) {
            if (interrupted()) {
                return;
            }
            // This is the key below the folder: "x/y/a.txt" under "x/y/" gives "a.txt", stored as
            // "y/a.txt" in the local folder.
            String relative = summary.getKey().substring(below.length());
            if (DownloadDirectoryOperation.leavesFolder(relative)) {
                continue;
            }
            String path = name + "/" + relative;
            // Folder objects become local folders. Files go one at a time through download(), with
            // the abort flag checked before each.
            if (summary.getKey().endsWith("/")) {
                makeLocalDir(path);
            } else {
                download(path, "/" + location[0] + "/" + summary.getKey());
            }
        }
    }

    /**
     * The further arguments are ignored here and in the overload below.
     */
    public void downloadDir(String dir, int recoveryAttempts, boolean resume) throws FileTransferException {
        downloadDir(dir);
    }

    public void downloadDir(String dir, int recoveryAttempts, boolean resume, int threadCount)
            throws FileTransferException {
        downloadDir(dir);
    }

    public void mdownload(Enumeration remoteFiles) throws FileTransferException {
        // The abort flag is checked between files only.
        while (remoteFiles.hasMoreElements() && !interrupted()) {
            download(remoteFiles.nextElement().toString());
        }
    }

    public void mdownload(String wildcards) throws FileTransferException {
        // Only names in the current folder are matched.
        mdownload(getNameListing(wildcards));
    }

    /** @return the object's content from the position on, which the caller closes */
    public InputStream getInputStream(String remoteFile, long position) throws FileTransferException {
        String[] location = objectLocation(remoteFile);
        try {
            return service.getClient().getObject(new GetObjectRequest(location[0], location[1]).withRange(position))
                    .getObjectContent();
        } catch (RuntimeException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    // uploads

    public void upload(File localFile) throws FileTransferException {
        upload(localFile, localFile.getName());
    }

    /** An object is stored whole: a resumed upload stores the file again. */
    public void upload(File localFile, boolean resume) throws FileTransferException {
        upload(localFile);
    }

    /** Stores the file (a folder with all it holds) under the name in the current folder. */
    public void upload(File localFile, String remoteFile) throws FileTransferException {
        if (localFile.isDirectory()) {
            uploadDir(localFile, null);
            // A folder is uploaded under its own name, then moved when the wanted name differs.
            if (!Arrays.equals(locate(localFile.getName()), locate(remoteFile))) {
                renameFile(localFile.getName(), remoteFile);
            }
            return;
        }
        String[] location = objectLocation(remoteFile);
        try {
            service.upload(location[0], location[1], localFile, encrypted);
        } catch (S3Exception e) {
            fireErrorEvent(new FileErrorEvent(this, localFile.getName(), getDir(), localFile.getPath(), 0));
            throw failure(e);
        }
    }

    public void upload(File localFile, String remoteFile, boolean resume) throws FileTransferException {
        upload(localFile, remoteFile);
    }

    public void upload(String temporarySuffix, File localFile) throws FileTransferException {
        if (!ProviderCheck.isNotEmpty(temporarySuffix)) {
            upload(localFile);
            return;
        }
        // The file appears under its own name only after the whole upload, when renameFile copies
        // it over and deletes the temporary object.
        upload(localFile, localFile.getName() + temporarySuffix);
        renameFile(localFile.getName() + temporarySuffix, localFile.getName());
    }

    public void upload(String localFile) throws FileTransferException {
        upload(new File(localDir, localFile));
    }

    public void upload(String localFile, boolean resume) throws FileTransferException {
        upload(localFile);
    }

    public void upload(String localFile, String remoteFile) throws FileTransferException {
        upload(new File(localDir, localFile), remoteFile);
    }

    public void upload(String localFile, String remoteFile, boolean resume) throws FileTransferException {
        upload(localFile, remoteFile);
    }

    public void upload(byte[] contents, String remoteFile) throws FileTransferException {
        String[] location = objectLocation(remoteFile);
        try {
            service.upload(location[0], location[1], new ByteArrayInputStream(contents));
        } catch (S3Exception e) {
            throw failure(e);
        }
    }

    public void upload(byte[] contents, String remoteFile, boolean resume) throws FileTransferException {
        upload(contents, remoteFile);
    }

    public String uploadUnique(String localFile) throws FileTransferException {
        return uploadUnique(new File(localDir, localFile));
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        // With "a.txt" and "a.txt.1" taken, the name is "a.txt.2". The check and the upload are
        // separate requests.
        String name = uniqueName(localFile.getName());
        upload(localFile, name);
        return name;
    }

    public String uploadUnique(InputStream in, String remoteFile) throws FileTransferException {
        String name = uniqueName(remoteFile);
        String[] location = objectLocation(name);
        try {
            service.upload(location[0], location[1], in);
        } catch (S3Exception e) {
            throw failure(e);
        }
        return name;
    }

    public void resumeUpload(String localFile, long position) throws FileTransferException {
        upload(localFile);
    }

    public void resumeUpload(File localFile, long position) throws FileTransferException {
        upload(localFile);
    }

    public void resumeUpload(File localFile, String remoteFile, long position) throws FileTransferException {
        upload(localFile, remoteFile);
    }

    public void uploadDir(File localDir) throws FileTransferException {
        uploadDir(localDir, 0, false, null, 1);
    }

    /** @param temporarySuffix the temporary suffix of each file's name until all are up, or null */
    public void uploadDir(File localDir, String temporarySuffix) throws FileTransferException {
        uploadDir(localDir, 0, false, temporarySuffix, 1);
    }

    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String temporarySuffix)
            throws FileTransferException {
        uploadDir(localDir, recoveryAttempts, resume, temporarySuffix, 1);
    }

    /**
     * Uploads a local folder with all it holds into the current folder, its files shared out
     * over as many {@link S3UploadThread}s; with a suffix, each file is stored under its name
     * and the suffix until all are up, then gets its own name.
     */
    public void uploadDir(File localDir, int recoveryAttempts, boolean resume, String temporarySuffix, int threadCount)
            throws FileTransferException {
        // Objects need a bucket, so the root is refused before anything is read.
        if (bucket.length() == 0) {
            throw new FileTransferException("A folder is uploaded into a bucket: open one first");
        }
        String suffix = temporarySuffix == null ? "" : temporarySuffix;
        // The shared list holds the local folder first, then everything below it.
        files.clear();
        files.add(localDir);
        Enumeration below = new LocalDirectoryEnumeration(localDir.getPath(), "", true, true, false);
        while (below.hasMoreElements()) {
            files.add((File) below.nextElement());
        }
        List<S3UploadThread> threads = new ArrayList<S3UploadThread>();
        // A thread count below 1 gives one thread.
        for (int i = 0; i < Math.max(1, threadCount); i++) {
            threads.add(new S3UploadThread(this, false, this, suffix, localDir));
        }
        // the folders go first, to one thread, in order; the files are shared out
        int next = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                threads.get(0).getFiles().add(file);
            } else {
                // Folders don't move the counter. With 3 threads, files f1 to f5 go to threads 0,
                // 1, 2, 0, 1.
                threads.get(next++ % threads.size()).getFiles().add(file);
            }
        }
        for (S3UploadThread thread : threads) {
            thread.start();
        }
        String error = null;
        for (S3UploadThread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // An interrupted wait sets the transfer's abort flag and goes on to the next
                // thread. The interrupted thread is not waited for again.
                interrupt();
            }
            if (thread.isFailed() && error == null) {
                // Only the first failure's message is kept, and a null message becomes "null".
                error = String.valueOf(thread.getErrorMessage());
            }
        }
        // The list is cleared before the error is thrown, so it is empty after every run.
        files.clear();
        if (error != null) {
            throw new FileTransferException(error);
        }
        try {
            // This runs only when every thread succeeded, so the files take their own names only
            // once all are up.
            service.renameUploads();
        } catch (S3Exception e) {
            throw failure(e);
        }
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        while (localFiles.hasMoreElements() && !interrupted()) {
            upload(localFiles.nextElement().toString());
        }
    }

    public void mupload(String wildcards) throws FileTransferException {
        mupload(new LocalDirectoryEnumeration(localDir.getPath(), wildcards, false, false, false));
    }

    /** An object is written whole: the stream stores it when closed. */
    public OutputStream getOutputStream(final String remoteFile, long position, boolean resume)
            throws FileTransferException {
        final String[] location = objectLocation(remoteFile);
        // The whole object is held in memory until close(). Position and resume are ignored.
        return new java.io.ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    service.upload(location[0], location[1], new ByteArrayInputStream(toByteArray()));
                } catch (S3Exception e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    // stopping

    public void interrupt() {
        // This only sets the flag. The copy loop and the mdownload and mupload loops read it, and
        // it stays set until reset().
        aborted = true;
    }

    public boolean interrupted() {
        return aborted;
    }

    public void reset() {
        aborted = false;
    }

    public void abortUploadThreads() {
        interrupt();
    }

    public void abortDownloadThreads() {
        interrupt();
    }

    /**
     * This stops the whole transfer, not only the named file, and so does the method below.
     */
    public void abortUploadThread(String localFile) {
        interrupt();
    }

    public void abortDownloadThread(String remoteFile) {
        interrupt();
    }

    // events

    void fireEvent(FileTransferEvent event) {
        // The loop runs over a copy of the list, so a listener may add or remove listeners while
        // an event goes out.
        for (FileTransferListener listener : new ArrayList<FileTransferListener>(listeners)) {
            event.accept(listener);
        }
    }

    private void fireErrorEvent(FileErrorEvent event) {
        for (FileTransferListener listener : new ArrayList<FileTransferListener>(listeners)) {
            // Only listeners that are also error listeners hear it.
            if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).onFileError(event);
            }
        }
    }

    // paths

    /**
     * @return the bucket and the key (without a trailing slash) that a path names, from the
     *         root where it starts with a slash, else from the current folder
     */
    private String[] locate(String path) {
        List<String> names = new ArrayList<String>();
        // A relative path starts from the names of the current bucket and folder.
        if (!path.startsWith("/")) {
            for (String name : (bucket + "/" + prefix).split("/")) {
                if (name.length() > 0) {
                    names.add(name);
                }
            }
        }
        for (String name : path.split("/")) {
            // ".." above the root stays at the root.
            if (name.equals("..")) {
                if (!names.isEmpty()) {
                    names.remove(names.size() - 1);
                }
            } else if (name.length() > 0 && !name.equals(".")) {
                names.add(name);
            }
        }
        // With the current folder "/b/x/", "../y/z" gives the names b, y, z: bucket "b" and key
        // "y/z". "/" gives "" and "".
        StringBuilder key = new StringBuilder();
        for (int i = 1; i < names.size(); i++) {
            key.append(i > 1 ? "/" : "").append(names.get(i));
        }
        return new String[]{names.isEmpty() ? "" : names.get(0), key.toString()};
    }

    /** @return the bucket and key of an object, a trailing slash kept */
    private String[] objectLocation(String path) throws FileTransferException {
        String[] location = locate(path);
        // A path naming the root or only a bucket names no object.
        if (location[1].length() == 0) {
            throw new FileTransferException("Not an object in a bucket: " + path);
        }
        // A trailing slash is kept so that "x/" names the folder object itself.
        if (path.endsWith("/")) {
            location[1] += "/";
        }
        return location;
    }

    /** @return the objects in a folder (at the root: a bucket) and the folders below */
    private List<S3ObjectSummary> objectsBelow(String dir) throws FileTransferException {
        String[] location = locate(dir);
        if (location[0].length() == 0) {
            throw new FileTransferException("Not a bucket or a folder: " + dir);
        }
        try {
            // At the top of a bucket the prefix is "", which lists the whole bucket.
            return service.listObjects(location[0], location[1].length() == 0 ? "" : location[1] + "/");
        } catch (S3Exception e) {
            throw failure(e);
        }
    }

    private ObjectMetadata metadata(String fileName) throws FileTransferException {
        String[] location = objectLocation(fileName);
        try {
            return service.getObjectMetadata(location[0], location[1]);
        } catch (S3Exception e) {
            throw failure(e);
        }
    }

    private String uniqueName(String name) throws FileTransferException {
        String unique = name;
        for (int i = 1; exists(unique); i++) {
            unique = name + "." + i;
        }
        return unique;
    }

    private NameFilter createFilter(String wildcards) {
        // Without wildcards every name is accepted.
        return ProviderCheck.isNotEmpty(wildcards) ? new DefaultFilterFactory().create(wildcards) : new AcceptAllFilter();
    }

    private void copy(InputStream in, OutputStream out) throws FileTransferException {
        byte[] buffer = new byte[blockTransferSize];
        try {
            // The flag is read after each read, so on abort the block just read is dropped and the
            // copy ends without an error.
            for (int read; (read = in.read(buffer)) != -1 && !aborted; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private static FileTransferException failure(S3Exception e) {
        // The message falls back to the cause's text, and is "null" when neither has one.
        return new FileTransferException(e.getMessage() != null ? e.getMessage() : String.valueOf(e.getCause()), e);
    }
}
