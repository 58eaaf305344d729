package com.elrorio.filetransfer;

import com.elrorio.crypto.HashUtil;
import com.elrorio.inet.tunnel.IndexRangeException;
import com.elrorio.inet.tunnel.TransferListener;
import com.elrorio.inet.tunnel.TunnelException;
import com.elrorio.inet.tunnel.TunnelFileService;
import com.elrorio.inet.tunnel.TunnelHost;
import com.elrorio.inet.tunnel.TunnelPeer;
import com.elrorio.inet.tunnel.protocol.Credentials;
import com.elrorio.inet.tunnel.protocol.model.ErrorCode;
import com.elrorio.inet.tunnel.protocol.model.RemoteEntry;
import com.elrorio.inet.tunnel.protocol.model.RemoteEntryComparator;
import com.elrorio.util.EnumerationUtil;
import com.elrorio.util.FileUtil;
import com.elrorio.util.Marker;
import com.elrorio.util.Rate;
import com.elrorio.util.SizeFormatter;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.Stopwatch;
import com.elrorio.util.ThreadFactories;
import com.elrorio.util.Timeout;
import com.elrorio.util.logging.LoggerUtil;
import com.elrorio.util.logging.PrintStreamHandler;
import com.elrorio.util.logging.SimpleFormatter;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.net.Endpoint;
import com.elrorio.util.net.security.ConnectionProtector;
import com.elrorio.ssl.SslContextFactory;
import com.elrorio.util.net.tls.SslConnectionProtector;
import com.elrorio.util.regex.DefaultRegexFactory;
import com.elrorio.util.regex.RegexFactory;
import com.elrorio.util.regex.RegexFilter;
import com.elrorio.d.stream.CountingInputStream;
import com.elrorio.d.stream.CountingOutputStream;
import com.elrorio.util.stream.PositionedFileInputStream;
import com.elrorio.d.stream.PreallocatedFileOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import static com.elrorio.filetransfer.TransferMode.TRANSFER;
import static com.elrorio.util.Preconditions.checkArgument;
import static com.elrorio.util.Preconditions.checkNotNull;
import static com.elrorio.util.Preconditions.checkRange;
import static java.lang.Math.max;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

/**
 * Implementation of FileTransfer interface over aftp protocol.
 *
 * @see FileTransfer
 */
@Marker
public class AftpFileTransfer implements FileTransfer {

    /**
     * Default port number.
     */
    public static final int DEFAULT_PORT = 3000;
    private static final String REMOTE_ROOT_PATH = "";
    private static final String FILE_SEPARATOR = "";
    private static final String PATH_TEMPLATE = decode("");

    private static final String FILE_LISTING_TEMPLATE = decode("");
    private static final String DEFAULT_DATA_PROTECTION_ALGORITHM = decode("");
    private static final int DEFAULT_DATA_PROTECTION_KEY_LENGTH = 16;
    private static final Timeout DEFAULT_TIMEOUT = Timeout.ofSeconds(10);
    private static final CompressionDecisionService DEFAULT_COMPRESSION_DECISION_SERVICE = new NoCompressionDecision();
    private static final Rate DEFAULT_BIT_RATE = Rate.ofBitsPerSecond(45000);
    private static final boolean DEFAULT_USE_CONGESTION_CONTROL = true;
    private static final File DEFAULT_LOCAL_DIRECTORY = new File(".");
    private static final RegexFactory REGEX_FACTORY = new DefaultRegexFactory();
    private static final int PROGRESS_THRESHOLD = 100 * 1024;
    private static final Timeout ATTEMPT_PERIOD = Timeout.ofMinutes(10);
    private static final String[] STRINGS;

    private String hostname;
    private int port;
    private Timeout timeout;
    private String username;
    private String password;
    private SecurityMode securityMode;
    private KeyStore keyStore;
    private String keyStorePassword;
    private String wireEncoding;
    private int mode;
    private boolean useDebugMode;
    private PrintStream debugStream;
    private final Logger logger;
    private Handler logHandler;
    private String proxyType;
    private Endpoint proxyAddress;
    private String proxyUsername;
    private String proxyPassword;
    private File currentLocalDirectory;
    private String currentRemoteDirectory;
    private String dataProtectionAlgorithm;
    private int dataProtectionKeyLength;
    private Rate downloadRate;
    private Rate uploadRate;
    private boolean useCongestionControl;
    private CompressionDecisionService compressionDecisionService;
    private boolean preserveTimestampOnUpload;
    private boolean preserveTimestampOnDownload;
    private TimeZone timeZone;
    private final Set<FileTransferListener> listeners;
    private ExecutorService executorService;
    private TunnelFileService fileService;
    private volatile boolean interrupted;
    private volatile UploadDirectoryOperation uploadDirectoryOperation;
    private volatile DownloadDirectoryOperation downloadDirectoryOperation;

    static {
        STRINGS = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    /**
     * Decodes a string masked with a repeating five-character XOR key.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * @param hostname hostname
     * @param port port
     * @param username username
     * @param password password
     */
    public AftpFileTransfer(final String hostname, final int port, final String username, final String password) {
        this(hostname, port, username, password, SecurityMode.NO_PROTECTION);
    }

    /**
     * @param hostname hostname
     * @param port port
     * @param username username
     * @param password password
     * @param securityMode security mode
     */
    public AftpFileTransfer(final String hostname, final int port, final String username, final String password, final SecurityMode securityMode) {
        this(hostname, port, DEFAULT_TIMEOUT, username, password, securityMode, null, null, null,
                2, false, null, Logger.getLogger(STRINGS[5]), null, null,
                null, null, null, DEFAULT_LOCAL_DIRECTORY,
                REMOTE_ROOT_PATH, DEFAULT_DATA_PROTECTION_ALGORITHM, DEFAULT_DATA_PROTECTION_KEY_LENGTH,
                DEFAULT_BIT_RATE, DEFAULT_BIT_RATE, DEFAULT_USE_CONGESTION_CONTROL,
                DEFAULT_COMPRESSION_DECISION_SERVICE, true, true, TimeZone.getDefault(), emptySet()
        );
    }

    /**
     * @param hostname hostname
     * @param port port
     * @param timeout timeout
     * @param username username
     * @param password password
     * @param securityMode security mode
     * @param keyStore key store
     * @param keyStorePassword key store password
     * @param wireEncoding wire encoding
     * @param mode mode
     * @param useDebugMode use debug mode
     * @param debugStream debug stream (optional)
     * @param logger logger
     * @param logHandler log handler (optional)
     * @param proxyType proxy type (optional)
     * @param proxyAddress proxy address (optional)
     * @param proxyUsername proxy username (optional)
     * @param proxyPassword proxy password (optional)
     * @param currentLocalDirectory current local directory
     * @param currentRemoteDirectory current remote directory
     * @param dataProtectionAlgorithm data protection algorithm
     * @param dataProtectionKeyLength data protection key length
     * @param downloadRate download rate
     * @param uploadRate upload rate
     * @param useCongestionControl use congestion control
     * @param compressionDecisionService compression decision service
     * @param preserveTimestampOnUpload preserve timestamp on upload
     * @param preserveTimestampOnDownload preserve timestamp on download
     * @param timeZone time zone
     * @param initialListeners initial listeners
     */
    public AftpFileTransfer(String hostname, int port, Timeout timeout,
                            String username, String password, SecurityMode securityMode, KeyStore keyStore, String keyStorePassword,
                            String wireEncoding, int mode, boolean useDebugMode, PrintStream debugStream, Logger logger, Handler logHandler,
                            String proxyType, Endpoint proxyAddress, String proxyUsername, String proxyPassword, File currentLocalDirectory,
                            String currentRemoteDirectory, String dataProtectionAlgorithm, int dataProtectionKeyLength,
                            Rate downloadRate, Rate uploadRate, boolean useCongestionControl,
                            CompressionDecisionService compressionDecisionService,
                            boolean preserveTimestampOnUpload, boolean preserveTimestampOnDownload, TimeZone timeZone,
                            Set<FileTransferListener> initialListeners) {
        this.hostname = hostname;
        this.port = port;
        this.timeout = timeout;
        this.username = username;
        this.password = password;
        this.securityMode = securityMode;
        this.keyStore = keyStore;
        this.keyStorePassword = keyStorePassword;
        this.wireEncoding = wireEncoding;
        this.mode = mode;
        this.useDebugMode = useDebugMode;
        this.debugStream = debugStream;
        this.logger = logger;
        this.logHandler = logHandler;
        this.proxyType = proxyType;
        this.proxyAddress = proxyAddress;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.currentLocalDirectory = currentLocalDirectory;
        this.currentRemoteDirectory = currentRemoteDirectory;
        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
        this.dataProtectionKeyLength = dataProtectionKeyLength;
        this.downloadRate = downloadRate;
        this.uploadRate = uploadRate;
        this.useCongestionControl = useCongestionControl;
        this.compressionDecisionService = compressionDecisionService;
        this.preserveTimestampOnUpload = preserveTimestampOnUpload;
        this.preserveTimestampOnDownload = preserveTimestampOnDownload;
        this.timeZone = timeZone;
        listeners = new CopyOnWriteArraySet<>(initialListeners);
    }

    /**
     * Gets hostname.
     *
     * @return hostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Sets hostname.
     *
     * @param hostname hostname
     */
    public void setHostname(String hostname) {
        checkNotNull(hostname);
        this.hostname = hostname;
    }

    /**
     * Gets port.
     *
     * @return port
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets port.
     *
     * @param port port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Gets timeout.
     *
     * @return timeout
     */
    public long getTimeout() {
        return timeout.getMillis();
    }

    /**
     * Sets timeout.
     *
     * @param timeout timeout
     */
    public void setTimeout(long timeout) {
        this.timeout = Timeout.ofMillis(timeout);
    }

    /**
     * Gets username.
     *
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets username.
     *
     * @param username username
     */
    public void setUsername(String username) {
        checkNotNull(username);
        this.username = username;
    }

    /**
     * Gets password.
     *
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets password.
     *
     * @param password password
     */
    public void setPassword(String password) {
        checkNotNull(password);
        this.password = password;
    }

    /**
     * Gets mode.
     *
     * @return mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets ascii mode.
     */
    public void setAscii() {
        mode = 1;
    }

    /**
     * Sets auto mode.
     */
    public void setAuto(boolean trueBinaryAsIs) {
        mode = trueBinaryAsIs ? 0 : 2;
    }

    /**
     * Sets binary mode.
     */
    public void setBinary() {
        mode = 2;
    }

    /**
     * Gets passive.
     *
     * @return passive
     */
    public boolean getPassive() {
        return true;
    }

    /**
     * Sets passive.
     *
     * @param passive passive
     */
    public void setPassive(boolean passive) {
    }

    /**
     * Gets block transfer size.
     *
     * @return block transfer size
     */
    public int getBlockTransferSize() {
        return 0;
    }

    /**
     * Sets block transfer sise.
     *
     * @param blockTransferSize block transfer size
     */
    public void setBlockTransferSize(int blockTransferSize) {
    }

    /**
     * Gets wire encoding.
     *
     * @return wire encoding
     */
    public String getWireEncoding() {
        return wireEncoding;
    }

    /**
     * Sets wire encoding.
     *
     * @param wireEncoding wire encoding
     */
    public void setWireEncoding(String wireEncoding) {
        checkNotNull(wireEncoding);
        this.wireEncoding = wireEncoding;
    }

    /**
     * Gets security mode.
     *
     * @return security mode
     */
    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    /**
     * Sets security mode.
     *
     * @param securityMode security mode
     */
    public void setSecurityMode(SecurityMode securityMode) {
        checkNotNull(securityMode);
        this.securityMode = securityMode;
    }

    /**
     * Gets key store.
     *
     * @return key store
     */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Sets key store.
     *
     * @param keyStore key store
     */
    public void setKeyStore(KeyStore keyStore) {
        checkNotNull(keyStore);
        this.keyStore = keyStore;
    }

    /**
     * Gets key store password.
     *
     * @return key store password
     */
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * Sets key store password.
     *
     * @param keyStorePassword key store password
     */
    public void setKeyStorePassword(String keyStorePassword) {
        checkNotNull(keyStorePassword);
        this.keyStorePassword = keyStorePassword;
    }

    /**
     * Gets download rate (Bit/second).
     *
     * @return download rate
     */
    public long getDownloadRate() {
        return downloadRate.getBitsPerSecond();
    }

    /**
     * Sets download rate (Bit/second).
     *
     * @param downloadRate download rate
     */
    public void setDownloadRate(long downloadRate) {
        this.downloadRate = Rate.of(downloadRate);
    }

    /**
     * Gets upload rate (Bit/second).
     *
     * @return upload rate
     */
    public long getUploadRate() {
        return uploadRate.getBitsPerSecond();
    }

    /**
     * Sets upload rate (Bit/second).
     *
     * @param uploadRate upload rate
     */
    public void setUploadRate(long uploadRate) {
        this.uploadRate = Rate.of(uploadRate);
    }

    /**
     * Gets use congestion control.
     *
     * @return use congestion control
     */
    public boolean isUseCongestionControl() {
        return useCongestionControl;
    }

    /**
     * Sets use congestion control.
     *
     * @param useCongestionControl use congestion control
     */
    public void setUseCongestionControl(boolean useCongestionControl) {
        this.useCongestionControl = useCongestionControl;
    }

    /**
     * Sets compression decisions.
     *
     * @param sizeThreshold size threshold
     * @param extensions extensions
     */
    public void setCompressionDecision(Long sizeThreshold, String... extensions) {
        compressionDecisionService = new ListCompressionDecision(sizeThreshold, extensions);
    }

    /**
     * Suppress compression.
     */
    public void suppressCompressionDecision() {
        compressionDecisionService = new NoCompressionDecision();
    }

    /**
     * Gets debug.
     *
     * @return debug
     */
    public boolean getDebug() {
        return useDebugMode;
    }

    /**
     * Sets debug.
     *
     * @param useDebugMode use debug mode
     */
    public void setDebug(boolean useDebugMode) {
        this.useDebugMode = useDebugMode;
        LoggerUtil.setLevel(logger, useDebugMode ? Level.FINEST : Level.OFF);
    }

    /**
     * Gets debug stream.
     *
     * @return debug stream
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Sets debug stream.
     *
     * @param debugStream debug stream
     */
    public void setDebugStream(PrintStream debugStream) {
        checkNotNull(debugStream);
        this.debugStream = debugStream;
        adjustLogHandler();
    }

    /**
     * Sets proxy type.
     *
     * @param proxyType proxy type
     */
    public void setProxyType(String proxyType) {
        checkNotNull(proxyType);
        this.proxyType = proxyType;
    }

    /**
     * Sets proxy host.
     *
     * @param host host
     * @param port port
     */
    public void setProxyHost(String host, int port) {
        proxyAddress = new Endpoint(host, port);
    }

    /**
     * Sets proxy authentication.
     *
     * @param proxyUsername proxy username
     * @param proxyPassword proxy password
     */
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        checkNotNull(proxyUsername);
        this.proxyUsername = proxyUsername;
        checkNotNull(proxyPassword);
        this.proxyPassword = proxyPassword;
    }

    /**
     * Clear proxy settings.
     */
    public void clearProxySettings() {
    }

    /**
     * Gets implementation.
     *
     * @return implementation
     */
    public Object getImplementation() {
        return fileService;
    }

    /**
     * Adds file transfer listener.
     *
     * @param listener listener
     */
    public void addFileTransferListener(FileTransferListener listener) {
        checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Removes file transfer listener.
     *
     * @param listener listener
     */
    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gets local directory.
     *
     * @return local directory
     */
    public File getLocalDir() {
        return currentLocalDirectory;
    }

    /**
     * Sets local directory.
     *
     * @param localDirectory local directory
     */
    public void setLocalDir(File localDirectory) {
        checkArgument(localDirectory.exists() && localDirectory.isDirectory(), STRINGS[4]);
        currentLocalDirectory = localDirectory;
    }

    /**
     * Gets local directory listing.
     *
     * @return local directory listing
     */
    public Enumeration getLocalDirListing() {
        File[] files = currentLocalDirectory.listFiles();
        return new Vector<>(files != null ? asList(files) : emptyList()).elements();
    }

    /**
     * Gets local directory listing filtered by pattern.
     *
     * @param pattern pattern
     * @return local directory listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getLocalDirListing(String pattern) throws FileTransferException {
        try {
            RegexFilter filter = new RegexFilter(REGEX_FACTORY.create(pattern));
            File[] files = currentLocalDirectory.listFiles(filter);
            return new Vector<>(asList(files)).elements();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Makes local directory.
     *
     * @param path path
     * @return directory
     */
    public File makeLocalDir(String path) {
        File localDir = makeAbsoluteLocalPath(path);
        try {
            return FileUtil.ensureDirectory(localDir);
        } catch (Exception e) {
            return localDir;
        }
    }

    /**
     * Connects to remote system.
     *
     * @throws FileTransferException in case of any exception
     */
    public void connect() throws FileTransferException {
        reset();
        try {
            try {
                initFileService3();
                openFileService();
            } catch (IndexRangeException ignore) {
                initFileService2();
                openFileService();
            }
        } catch (TunnelException e) {
            processOperationException(e);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Disconnects from remote system.
     */
    public void disconnect() {
        if (!isConnected()) {
            return;
        }
        fileService.close();
        raiseEvent(new FileTransferDisconnectedEvent(this, hostname));
        executorService.shutdownNow();
    }

    /**
     * Checks if file transfer is connected to remote system.
     *
     * @return true - if file transfer is connected to remote system
     */
    public boolean isConnected() {
        return fileService != null && fileService.isConnected();
    }

    /**
     * Sets preserve file upload timestamp.
     *
     * @param preserve preserve
     */
    public void setPreserveFileUploadTimestamp(boolean preserve) {
        preserveTimestampOnUpload = preserve;
    }

    /**
     * Sets preserve file download timestamp.
     *
     * @param preserve preserve
     */
    public void setPreserveFileDownloadTimestamp(boolean preserve) {
        preserveTimestampOnDownload = preserve;
    }

    /**
     * Sets time zone.
     *
     * @param timeZone time zone
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * Gets remote directory.
     *
     * @return remote directory
     */
    public String getDir() {
        return currentRemoteDirectory;
    }

    /**
     * Sets remote directory.
     *
     * @param remoteDirectory remote directory
     * @throws FileTransferException in case of any exception
     */
    public void setDir(String remoteDirectory) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteDirectory);
            RemoteEntry entry = fileService.getEntry(path);
            if (!entry.isDirectory()) {
                throw new Exception(String.format(STRINGS[6], remoteDirectory));
            }
            currentRemoteDirectory = path;
            raiseEvent(new FileTransferChangeDirEvent(this, currentRemoteDirectory));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Changes remote directory to parent.
     *
     * @throws FileTransferException in case of any exception
     */
    public void setDirUp() throws FileTransferException {
        int lastDelimiter = currentRemoteDirectory.lastIndexOf(FILE_SEPARATOR);

        if (lastDelimiter > 0) {
            currentRemoteDirectory = currentRemoteDirectory.substring(0, lastDelimiter);
        } else {
            currentRemoteDirectory = REMOTE_ROOT_PATH;
        }
        raiseEvent(new FileTransferChangeDirEvent(this, currentRemoteDirectory));
    }

    /**
     * Gets remote directory listing filtered by pattern.
     *
     * @param pattern pattern
     * @return remote directory listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getDirListing(String pattern) throws FileTransferException {
        return getDirListing(currentRemoteDirectory, pattern);
    }

    /**
     * Gets remote directory listing.
     *
     * @return remote directory listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getDirListing() throws FileTransferException {
        return getDirListing(STRINGS[0]);
    }

    /**
     * Gets remote directory listing as string filtered by pattern.
     *
     * @param pattern pattern
     * @return remote directory listing as string
     * @throws FileTransferException in case of any exception
     */
    public String getDirListingAsString(String pattern) throws FileTransferException {
        Iterable<?> remoteFiles = EnumerationUtil.toIterable(getDirListing(pattern));
        StringBuilder builder = new StringBuilder();
        for (Object file : remoteFiles) {
            builder.append(formatRemoteFile((FileEntry) file));
        }
        return builder.toString();
    }

    /**
     * Gets remote directory listing as string.
     *
     * @return remote directory listing as string
     * @throws FileTransferException in case of any exception
     */
    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString(STRINGS[0]);
    }

    /**
     * Gets remote directory name listing filtered by pattern.
     *
     * @param pattern pattern
     * @return remote directory listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getNameListing(String pattern) throws FileTransferException {
        Iterable<?> remoteFiles = EnumerationUtil.toIterable(getDirListing(pattern));
        Vector<String> names = new Vector<>();
        for (Object file : remoteFiles) {
            names.add(((FileEntry) file).getName());
        }
        return names.elements();
    }

    /**
     * Gets remote directory name listing.
     *
     * @return remote directory listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getNameListing() throws FileTransferException {
        return getNameListing(STRINGS[0]);
    }

    /**
     * Gets remote directory listing filtered by pattern
     *
     * @param path remote path
     * @param pattern pattern
     * @return remote direcotry listing
     * @throws FileTransferException in case of any exception
     */
    public Enumeration getDirListing(String path, String pattern) throws FileTransferException {
        try {
            String fullPath = makeAbsoluteRemotePath(path);
            List<RemoteEntry> list = fileService.list(fullPath);
            Collections.sort(list, new RemoteEntryComparator());
            Vector<Object> fileList = new Vector<>();
            for (RemoteEntry remoteEntry : list) {
                if (remoteEntry.name.matches(pattern)) {
                    fileList.add(asRemoteFile(remoteEntry));
                }
            }
            return fileList.elements();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Gets remote file list (recursive method)
     *
     * @param path starting path
     * @return remote file list
     * @throws FileTransferException in case of any exception
     */
    public Vector getRemoteFileList(String path) throws FileTransferException {
        Vector<Object> packet = new Vector<>();
        for (FileEntry fileEntry : getDirListingRecursive(path)) {
            packet.add(fileEntry.getName());
        }
        return packet;
    }

    /**
     * Gets recursive directory size.
     *
     * @param path starting path
     * @return recursive directory size
     * @throws FileTransferException if something went wrong
     */
    public long getRecursiveDirectorySize(String path) throws FileTransferException {
        long size = 0;
        for (FileEntry fileEntry : getDirListingRecursive(path)) {
            size += fileEntry.getSize();
        }
        return size;
    }

    /**
     * Gets recursive directory file count.
     *
     * @param path starting path
     * @return recursive directory file count
     * @throws FileTransferException if something went wrong
     */
    public int getRecursiveDirectoryFileCount(String path) throws FileTransferException {
        return getDirListingRecursive(path).size();
    }

    /**
     * Gets remote directory listing
     *
     * @param path starting path
     * @return remote direcotry listing
     * @throws FileTransferException in case of any exception
     */
    public Vector<FileEntry> getDirListingRecursive(String path) throws FileTransferException {
        try {
            String fullPath = makeAbsoluteRemotePath(path);
            return listRecursive(fullPath);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Gets file size.
     *
     * @param fileName file name
     * @return file size
     * @throws FileTransferException in case of any exception
     */
    public long getFilesize(String fileName) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(fileName);
            RemoteEntry remoteEntry = fileService.getEntry(path);
            return remoteEntry.size;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Gets file timestamp.
     *
     * @param fileName file name
     * @return file timestamp
     * @throws FileTransferException in case of any exception
     */
    public Date getFileTimestamp(String fileName) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(fileName);
            RemoteEntry remoteEntry = fileService.getEntry(path);
            return new Date(remoteEntry.modified);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Sets file timestamp.
     *
     * @param fileName file name
     * @param timestamp timestamp
     * @throws FileTransferException in case of any exception
     */
    public void setFileTimestamp(String fileName, Date timestamp) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(fileName);
            fileService.setModified(path, timestamp.getTime());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Sets file modification time.
     *
     * @param fileName file name
     * @param timestamp timestamp
     * @throws FileTransferException in case of any exception
     */
    public void setFileModificationTime(String fileName, Date timestamp) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(fileName);
            fileService.setModified(path, timestamp.getTime());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Checks if file has same checksum as local file.
     *
     * @param localFile local file
     * @param remoteFile remote file
     * @return same check sum
     * @throws FileTransferException in case of any exception
     */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            byte[] localChecksum = getFileHash(localFile);
            String path = makeAbsoluteRemotePath(remoteFile);
            byte[] remoteChecksum = fileService.checksum(path);
            return Arrays.equals(localChecksum, remoteChecksum);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Renames file.
     *
     * @param currentName current name
     * @param newName new name
     * @throws FileTransferException in case of any exception
     */
    public void renameFile(String currentName, String newName) throws FileTransferException {
        try {
            String source = makeAbsoluteRemotePath(currentName);
            String destination = makeAbsoluteRemotePath(newName);
            fileService.rename(source, destination);
            raiseEvent(new FileTransferRenameFileEvent(this, currentName, newName, currentRemoteDirectory));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Makes directory.
     *
     * @param directoryName directory name
     * @throws FileTransferException in case of any exception
     */
    public void makeDir(String directoryName) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(directoryName);
            fileService.makeDirectory(path);
            raiseEvent(new FileTransferCreateDirEvent(this, directoryName, currentRemoteDirectory));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Makes path recursively.
     *
     * @param path path
     * @throws FileTransferException in case of any exception
     */
    public void makeDirRecursive(String path) throws FileTransferException {
        try {
            String toCreate = makeAbsoluteRemotePath(path);
            fileService.makeDirectory(toCreate);
            raiseEvent(new FileTransferCreateDirEvent(this, path, currentRemoteDirectory));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Deletes file.
     *
     * @param fileName file name
     * @throws FileTransferException in case of any exception
     */
    public void deleteFile(String fileName) throws FileTransferException {
        delete(makeAbsoluteRemotePath(fileName), false);
    }

    /**
     * Deletes directory.
     *
     * @param directoryName directory name
     * @throws FileTransferException in case of any exception
     */
    public void deleteDir(String directoryName) throws FileTransferException {
        deleteDir(directoryName, false);
    }

    /**
     * Deletes directory.
     *
     * @param directoryName directory name
     * @param hiddenOnly hidden only
     * @throws FileTransferException in case of any exception
     */
    public void deleteDir(String directoryName, boolean hiddenOnly) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(directoryName);
            fileService.remove(path, hiddenOnly);
            raiseEvent(new FileTransferDeleteDirEvent(this, directoryName, currentRemoteDirectory));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Checks if file exists.
     *
     * @param remoteFile remote file
     * @return true - if file exists
     * @throws FileTransferException in case of any exception
     */
    public boolean exists(String remoteFile) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            fileService.getEntry(path);
            return true;
        } catch (TunnelException e) {
            if (e.code == ErrorCode.NOT_FOUND) {
                return false;
            }
            throw FileTransferException.wrap(e);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Deletes files filtered by pattern
     *
     * @param pattern pattern
     * @throws FileTransferException in case of any exception
     */
    public void mdelete(String pattern) throws FileTransferException {
        Iterable<?> files = EnumerationUtil.toIterable(getDirListing(pattern));
        for (Object file : files) {
            FileEntry fileEntry = (FileEntry) file;
            delete(makeAbsoluteRemotePath(fileEntry.getName()), fileEntry.isHidden());
        }
    }

    /**
     * Download file.
     *
     * @param outputStream output stream
     * @param remoteFile remote file
     * @throws FileTransferException in case of any exception
     */
    public void download(OutputStream outputStream, String remoteFile) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            long offset = 0;
            long fileSize = getFilesize(path);
            boolean useCompression = useCompressionForDownload(path, offset);
            CountingOutputStream countingOutputStream = useCompression
                    ? new CountingOutputStream(new DownloadProgressOutputStream(
                    this, outputStream, remoteFile, currentRemoteDirectory, "", offset, fileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(outputStream);
            TransferListener listener = downloadListener(remoteFile, currentRemoteDirectory, "", offset, fileSize, useCompression);
            Stopwatch stopwatch = new Stopwatch();
            fileService.download(path, offset, countingOutputStream, useCompression, listener);
            raiseTransferDownloadEvent(remoteFile, "", countingOutputStream.getCount(), stopwatch.elapsed());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Downloads remote file.
     *
     * @param remoteFile remote file
     * @return downloaded file
     * @throws FileTransferException in case of any exception
     */
    public File download(String remoteFile) throws FileTransferException {
        try {
            return download(remoteFile, remoteFile);
        } catch (Exception e) {
            raiseErrorEvent(new FileErrorEvent(this, remoteFile, getDir(), getLocalDir().getPath() + File.separator + remoteFile, 1));
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Downloads remote file.
     *
     * @param localFile local file
     * @param remoteFile remote file
     * @return downloaded file
     * @throws FileTransferException in case of any exception
     */
    public File download(String localFile, String remoteFile) throws FileTransferException {
        CountingOutputStream countingOutputStream = null;
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            long offset = 0;
            long fileSize = getFilesize(path);
            File destinationFile = makeAbsoluteLocalPath(localFile);
            boolean useCompression = useCompressionForDownload(path, offset);
            countingOutputStream = useCompression
                    ? new CountingOutputStream(new DownloadProgressOutputStream(
                    this, new PreallocatedFileOutputStream(destinationFile, offset), remoteFile, currentRemoteDirectory,
                    destinationFile.getAbsolutePath(), offset, fileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(new PreallocatedFileOutputStream(destinationFile, offset));
            TransferListener listener = downloadListener(remoteFile, currentRemoteDirectory, destinationFile.getAbsolutePath(),
                    offset, fileSize, useCompression
            );
            Stopwatch stopwatch = new Stopwatch();
            fileService.download(path, offset, countingOutputStream, useCompression, listener);
            raiseTransferDownloadEvent(remoteFile, destinationFile.getAbsolutePath(), countingOutputStream.getCount(),
                    stopwatch.elapsed()
            );
            return destinationFile;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            StreamUtil.closeQuietly(countingOutputStream);
        }
    }

    /**
     * Resumes download.
     *
     * @param remoteFile remote file
     * @param offset offset
     * @throws FileTransferException in case of any exception
     */
    public void resumeDownload(String remoteFile, long offset) throws FileTransferException {
        try {
            resumeDownload(remoteFile, remoteFile, offset);
        } catch (Exception e) {
            raiseErrorEvent(new FileErrorEvent(this, remoteFile, getDir(), getLocalDir().getPath() + File.separator + remoteFile, 1));
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Resumes download.
     *
     * @param localFile local file
     * @param remoteFile remote file
     * @param offset offset
     * @throws FileTransferException in case of any exception
     */
    public void resumeDownload(String localFile, String remoteFile, long offset) throws FileTransferException {
        CountingOutputStream countingOutputStream = null;
        try {
            String actualName = makeAbsoluteRemotePath(remoteFile);
            long fileSize = getFilesize(actualName);
            File destinationFile = makeAbsoluteLocalPath(localFile);
            boolean useCompression = useCompressionForDownload(actualName, offset);
            countingOutputStream = useCompression
                    ? new CountingOutputStream(new DownloadProgressOutputStream(
                    this, new PreallocatedFileOutputStream(destinationFile, offset), remoteFile, currentRemoteDirectory,
                    destinationFile.getAbsolutePath(), offset, fileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(new PreallocatedFileOutputStream(destinationFile, offset));
            TransferListener listener = downloadListener(remoteFile, currentRemoteDirectory, destinationFile.getAbsolutePath(), offset, fileSize, useCompression
            );
            Stopwatch stopwatch = new Stopwatch();
            fileService.download(actualName, offset, countingOutputStream, useCompression, listener);
            raiseTransferDownloadEvent(remoteFile, destinationFile.getAbsolutePath(), countingOutputStream.getCount(),
                    stopwatch.elapsed()
            );
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            StreamUtil.closeQuietly(countingOutputStream);
        }
    }

    /**
     * Downloads directory.
     *
     * @param remoteDirectory remote directory
     * @throws FileTransferException in case of any exception
     */
    public void downloadDir(String remoteDirectory) throws FileTransferException {
        downloadDir(remoteDirectory, 0, false);
    }

    /**
     * Downloads directory.
     *
     * @param remoteDirectory remote directory
     * @param attempts attempts
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void downloadDir(String remoteDirectory, int attempts, boolean resume) throws FileTransferException {
        downloadDir(remoteDirectory, attempts, resume, 0);
    }

    /**
     * Downloads directory (multi-threaded version).
     *
     * @param remoteDirectory remote directory
     * @param attempts attempts
     * @param resume resume
     * @param concurrencyLevel concurrency level (0 - disables multi-threaded transfer)
     * @throws FileTransferException in case of any exception
     */
    public void downloadDir(String remoteDirectory, int attempts, boolean resume, int concurrencyLevel) throws FileTransferException {
        downloadDirectoryOperation = new DownloadDirectoryOperation(TRANSFER, remoteDirectory, resume, preserveTimestampOnDownload, max(attempts + 1, 1), ATTEMPT_PERIOD, "",
                concurrencyLevel > 0 ? concurrencyLevel : null
        );
        downloadDirectoryOperation.applyTo(this);
    }

    /**
     * Downloads files.
     *
     * @param names file names
     * @throws FileTransferException in case of any exception
     */
    public void mdownload(Enumeration names) throws FileTransferException {
        Iterable<?> files = EnumerationUtil.toIterable(names);
        for (Object file : files) {
            String fileName = (String) file;
            download(fileName);
        }
    }

    /**
     * Downloads files filtered by pattern
     *
     * @param pattern pattern
     * @throws FileTransferException in case of any exception
     */
    public void mdownload(String pattern) throws FileTransferException {
        Iterable<?> files = EnumerationUtil.toIterable(getDirListing(pattern));
        for (Object file : files) {
            FileEntry fileEntry = (FileEntry) file;
            if (!fileEntry.isHidden()) {
                if (!isPlainFileName(fileEntry.getName())) {
                    throw FileTransferException.wrap(new IOException("Invalid remote file name: " + fileEntry.getName()));
                }
                download(fileEntry.getName());
            }
        }
    }

    /**
     * Uploads file.
     *
     * @param inputStream input stream
     * @param size size
     * @param remoteFile remote file name
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(InputStream inputStream, long size, String remoteFile, boolean resume) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            long offset = resume ? getFileSizeSafe(path) : 0;
            boolean useCompression = false;
            CountingInputStream countingInputStream = new CountingInputStream(inputStream);
            TransferListener listener = uploadListener(remoteFile, currentRemoteDirectory, "", offset, size, useCompression);
            Stopwatch stopwatch = new Stopwatch();
            fileService.upload(countingInputStream, path, offset, useCompression, listener);
            raiseTransferUploadEvent(remoteFile, "", countingInputStream.getCount(), stopwatch.elapsed());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Uploads bytes.
     *
     * @param contents byte array
     * @param remoteFile remote file name
     * @throws FileTransferException in case of any exception
     */
    public void upload(byte[] contents, String remoteFile) throws FileTransferException {
        upload(contents, remoteFile, false);
    }

    /**
     * Uploads bytes.
     *
     * @param contents byte array
     * @param remoteFile remote file name
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(byte[] contents, String remoteFile, boolean resume) throws FileTransferException {
        upload(new ByteArrayInputStream(contents), contents.length, remoteFile, resume);
    }

    /**
     * Uploads file.
     *
     * @param localFile local file
     * @throws FileTransferException in case of any exception
     */
    public void upload(File localFile) throws FileTransferException {
        try {
            upload(localFile, false);
        } catch (FileTransferException e) {
            raiseErrorEvent(new FileErrorEvent(this, localFile.getName(), getDir(), localFile.getPath(), 0));
            throw e;
        }
    }

    /**
     * Uploads file.
     *
     * @param localFile local file
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(File localFile, boolean resume) throws FileTransferException {
        upload(localFile, localFile.getName(), resume);
    }

    /**
     * Uploads file (and calls rename after upload).
     *
     * @param temporarySuffix temporary suffix
     * @param localFile local file
     * @throws FileTransferException in case of any exception
     */
    public void upload(String temporarySuffix, File localFile)
            throws FileTransferException {
        try {
            String temporaryName = localFile.getName() + temporarySuffix;
            upload(localFile, temporaryName);
            renameFile(temporaryName, localFile.getName());
        } catch (FileTransferException e) {
            raiseErrorEvent(new FileErrorEvent(this, localFile.getName(), getDir(), localFile.getPath(), 0));
            throw e;
        }
    }

    /**
     * Uploads file.
     *
     * @param localFile local file
     * @param remoteFile remote file
     * @throws FileTransferException in case of any exception
     */
    public void upload(File localFile, String remoteFile) throws FileTransferException {
        upload(localFile, remoteFile, false);
    }

    /**
     * Uploads file.
     *
     * @param localFile local file
     * @param remoteFile remote file
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(File localFile, String remoteFile, boolean resume) throws FileTransferException {
        CountingInputStream countingInputStream = null;
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            long offset = resume ? getFileSizeSafe(path) : 0;
            long totalSize = localFile.length();
            boolean useCompression = compressionDecisionService.shouldCompress(localFile.getName(), totalSize);
            countingInputStream = useCompression
                    ? new CountingInputStream(new UploadProgressInputStream(
                    this, new PositionedFileInputStream(localFile, offset),
                    remoteFile, currentRemoteDirectory, localFile.getAbsolutePath(), offset, totalSize, PROGRESS_THRESHOLD))
                    : new CountingInputStream(new PositionedFileInputStream(localFile, offset));
            TransferListener listener = uploadListener(remoteFile, currentRemoteDirectory, localFile.getAbsolutePath(),
                    offset, totalSize, useCompression
            );
            Stopwatch stopwatch = new Stopwatch();
            fileService.upload(countingInputStream, path, offset, useCompression, listener);
            raiseTransferUploadEvent(remoteFile, localFile.getAbsolutePath(), countingInputStream.getCount(), stopwatch.elapsed());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            StreamUtil.closeQuietly(countingInputStream);
        }
    }

    /**
     * Uploads file.
     *
     * @param fileName file name
     * @throws FileTransferException in case of any exception
     */
    public void upload(String fileName) throws FileTransferException {
        upload(fileName, false);
    }

    /**
     * Uploads file.
     *
     * @param fileName file name
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(String fileName, boolean resume) throws FileTransferException {
        upload(fileName, fileName, resume);
    }

    /**
     * Uploads file.
     *
     * @param localFileName local file name
     * @param destinationName destination name
     * @throws FileTransferException in case of any exception
     */
    public void upload(String localFileName, String destinationName) throws FileTransferException {
        upload(localFileName, destinationName, false);
    }

    /**
     * Uploads file.
     *
     * @param localFileName local file name
     * @param destinationName destination name
     * @param resume resume
     * @throws FileTransferException in case of any exception
     */
    public void upload(String localFileName, String destinationName, boolean resume) throws FileTransferException {
        upload(makeAbsoluteLocalPath(localFileName), destinationName, resume);
    }

    /**
     * Uploads file with unique name.
     *
     * @param localFile local file
     * @return unique file name
     * @throws FileTransferException in case of any exception
     */
    public String uploadUnique(String localFile) throws FileTransferException {
        return uploadUnique(makeAbsoluteLocalPath(localFile));
    }

    /**
     * Uploads file with unique name.
     *
     * @param localFile local file
     * @return unique file name
     * @throws FileTransferException in case of any exception
     */
    public String uploadUnique(File localFile) throws FileTransferException {
        try {
            String uniqueName = fileService.uniqueName(currentRemoteDirectory, localFile.getName());
            upload(localFile, uniqueName);
            return uniqueName;
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Uploads file with unique name.
     *
     * @param inputStream input stream
     * @param remoteFile remote file name
     * @return unique file name
     * @throws FileTransferException in case of any exception
     */
    public String uploadUnique(InputStream inputStream, String remoteFile) throws FileTransferException {
        try {
            String uniqueName = fileService.uniqueName(currentRemoteDirectory, remoteFile);
            upload(inputStream, inputStream.available(), uniqueName, false);
            return uniqueName;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Resumes upload.
     *
     * @param localFile local file
     * @param destinationName destination name
     * @param offset offset
     * @throws FileTransferException in case of any exception
     */
    public void resumeUpload(File localFile, String destinationName, long offset) throws FileTransferException {
        CountingInputStream countingInputStream = null;
        try {
            String path = makeAbsoluteRemotePath(destinationName);
            long totalSize = localFile.length() - offset;
            boolean useCompression = compressionDecisionService.shouldCompress(localFile.getName(), totalSize);
            countingInputStream = useCompression
                    ? new CountingInputStream(new UploadProgressInputStream(
                    this, new PositionedFileInputStream(localFile, offset), localFile.getName(),
                    currentRemoteDirectory, localFile.getAbsolutePath(), offset, totalSize, PROGRESS_THRESHOLD))
                    : new CountingInputStream(new PositionedFileInputStream(localFile, offset));
            TransferListener listener = uploadListener(localFile.getName(), currentRemoteDirectory, localFile.getAbsolutePath(),
                    offset, totalSize, useCompression
            );
            Stopwatch stopwatch = new Stopwatch();
            fileService.upload(countingInputStream, path, offset, useCompression, listener);
            raiseTransferUploadEvent(localFile.getName(), localFile.getAbsolutePath(), countingInputStream.getCount(), stopwatch.elapsed());
        } catch (Exception e) {
            raiseErrorEvent(new FileErrorEvent(this, localFile.getName(), getDir(), localFile.getPath(), 0));
            throw FileTransferException.wrap(e);
        } finally {
            StreamUtil.closeQuietly(countingInputStream);
        }
    }

    /**
     * Resumes upload.
     *
     * @param localFile local file
     * @param offset offset
     * @throws FileTransferException in case of any exception
     */
    public void resumeUpload(File localFile, long offset) throws FileTransferException {
        resumeUpload(localFile, localFile.getName(), offset);
    }

    /**
     * Resumes upload.
     *
     * @param localFile local file
     * @param offset offset
     * @throws FileTransferException in case of any exception
     */
    public void resumeUpload(String localFile, long offset) throws FileTransferException {
        resumeUpload(makeAbsoluteLocalPath(localFile), offset);
    }

    /**
     * Uploads directory.
     *
     * @param localDirectory local directory
     * @throws FileTransferException in case of any exception
     */
    public void uploadDir(File localDirectory) throws FileTransferException {
        uploadDir(localDirectory, "");
    }

    /**
     * Uploads directory.
     *
     * @param localDirectory local directory
     * @param remoteDirectory remote directory
     * @throws FileTransferException in case of any exception
     */
    public void uploadDir(File localDirectory, String remoteDirectory) throws FileTransferException {
        uploadDir(localDirectory, 0, false, remoteDirectory);
    }

    /**
     * Uploads directory.
     *
     * @param localDirectory local directory
     * @param attempts attempts
     * @param resume resume
     * @param remoteDirectory remote directory
     * @throws FileTransferException in case of any exception
     */
    public void uploadDir(File localDirectory, int attempts, boolean resume, String remoteDirectory)
            throws FileTransferException {
        uploadDir(localDirectory, attempts, resume, remoteDirectory, 0);
    }

    /**
     * Uploads directory (multi-threaded version).
     *
     * @param localDirectory local directory
     * @param attempts attempts
     * @param resume resume
     * @param remoteDirectory remote directory
     * @param concurrencyLevel concurrency level (0 - disables multi-threaded transfer)
     * @throws FileTransferException in case of any exception
     */
    public void uploadDir(File localDirectory, int attempts, boolean resume, String remoteDirectory, int concurrencyLevel) throws FileTransferException {
        uploadDirectoryOperation = new UploadDirectoryOperation(TRANSFER, localDirectory, remoteDirectory, resume, preserveTimestampOnUpload, max(attempts + 1, 1),
                ATTEMPT_PERIOD, concurrencyLevel > 0 ? concurrencyLevel : null
        );
        uploadDirectoryOperation.applyTo(this);
    }

    /**
     * Uploads files.
     *
     * @param localFiles local files
     * @throws FileTransferException in case of any exception
     */
    public void mupload(Enumeration localFiles) throws FileTransferException {
        Iterable<?> files = EnumerationUtil.toIterable(localFiles);
        for (Object file : files) {
            String localFile = (String) file;
            upload(localFile);
        }
    }

    /**
     * Uploads files.
     *
     * @param pattern pattern
     * @throws FileTransferException in case of any exception
     */
    public void mupload(String pattern) throws FileTransferException {
        Iterable<?> files = EnumerationUtil.toIterable(getLocalDirListing(pattern));
        for (Object file : files) {
            File localFile = (File) file;
            if (!localFile.isDirectory()) {
                upload(localFile);
            }
        }
    }

    /**
     * Gets input stream.
     *
     * @param remoteFile remote file
     * @param offset offset
     * @return input stream
     * @throws FileTransferException in case of any exception
     */
    public InputStream getInputStream(String remoteFile, long offset) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            return fileService.getInputStream(path, offset, false);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Gets output stream.
     *
     * @param remoteFile remote file
     * @param offset offset
     * @return output stream
     * @throws FileTransferException in case of any exception
     */
    public OutputStream getOutputStream(String remoteFile, long offset, boolean r) throws FileTransferException {
        try {
            String path = makeAbsoluteRemotePath(remoteFile);
            return fileService.getOutputStream(path, offset, false);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Creates copy of file transfer.
     *
     * @return copy of file transfer.
     */
    public FileTransfer copy() {
        return new AftpFileTransfer(hostname, port, timeout, username, password,
                securityMode, keyStore, keyStorePassword, wireEncoding,
                mode, useDebugMode, debugStream, logger, logHandler,
                proxyType, proxyAddress, proxyUsername, proxyPassword, currentLocalDirectory,
                currentRemoteDirectory, dataProtectionAlgorithm, dataProtectionKeyLength, downloadRate, uploadRate,
                useCongestionControl, compressionDecisionService,
                preserveTimestampOnUpload, preserveTimestampOnDownload, timeZone, listeners
        );
    }

    /**
     * Interrupts transfer.
     */
    public void interrupt() {
        interrupted = true;
        if (fileService == null) {
            return;
        }
        fileService.interrupt();
    }

    /**
     * Checks if interrupted.
     *
     * @return interrupted
     */
    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Resets file transfer state.
     */
    public void reset() {
        interrupted = false;
    }

    /**
     * Aborts all upload threads.
     */
    public void abortUploadThreads() {
        if (uploadDirectoryOperation == null) {
            return;
        }
        uploadDirectoryOperation.abortAll();
    }

    /**
     * Aborts all download threads.
     */
    public void abortDownloadThreads() {
        if (downloadDirectoryOperation == null) {
            return;
        }
        downloadDirectoryOperation.abortAll();
    }

    /**
     * Aborts upload thread.
     *
     * @param fileName file name
     */
    public void abortUploadThread(String fileName) {
        if (uploadDirectoryOperation == null) {
            return;
        }
        uploadDirectoryOperation.abort(new File(fileName));
    }

    /**
     * Aborts download thread.
     *
     * @param fileName file name
     */
    public void abortDownloadThread(String fileName) {
        if (downloadDirectoryOperation == null) {
            return;
        }
        downloadDirectoryOperation.abort(fileName);
    }

    /**
     * Gets data protection algorithm.
     *
     * @return data protection algorithm
     */
    public String getDataProtectionAlgorithm() {
        return dataProtectionAlgorithm;
    }

    /**
     * Sets data protection algorithm.
     *
     * @param dataProtectionAlgorithm data protection algorithm
     */
    public void setDataProtectionAlgorithm(String dataProtectionAlgorithm) {
        checkNotNull(dataProtectionAlgorithm);
        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
    }

    /**
     * Gets data protection key length.
     *
     * @return data protection key length.
     */
    public int getDataProtectionKeyLength() {
        return dataProtectionKeyLength;
    }

    /**
     * Sets data protection key length.
     *
     * @param dataProtectionKeyLength data protection key length.
     */
    public void setDataProtectionKeyLength(int dataProtectionKeyLength) {
        checkRange(dataProtectionKeyLength, 0L, STRINGS[3]);
        this.dataProtectionKeyLength = dataProtectionKeyLength;
    }

    private void initFileService2() throws Exception {
        ConnectionProtector connectionProtector = connectionProtector();
        Credentials credentials = new Credentials(username, password);
        executorService = Executors.newSingleThreadExecutor(ThreadFactories.named(STRINGS[1]));
        ConnectionDescriptor connectionDescriptor = connectionDescriptor();
        fileService = TunnelHost.create(securityMode.mode, credentials, connectionProtector, dataProtectionAlgorithm,
                dataProtectionKeyLength, logger, downloadRate, uploadRate, useCongestionControl, connectionDescriptor);
    }

    private void initFileService3() throws Exception {
        ConnectionProtector connectionProtector = connectionProtector();
        Credentials credentials = new Credentials(username, password);
        executorService = Executors.newSingleThreadExecutor(ThreadFactories.named(STRINGS[1]));
        ConnectionDescriptor connectionDescriptor = connectionDescriptor();
        fileService = TunnelPeer.create(securityMode.mode, credentials, connectionProtector, dataProtectionAlgorithm,
                dataProtectionKeyLength, logger, downloadRate, uploadRate, useCongestionControl, connectionDescriptor);
    }

    private void openFileService() throws IOException {
        fileService.open();
        currentRemoteDirectory = REMOTE_ROOT_PATH;
        raiseEvent(new FileTransferConnectedEvent(this, hostname));
    }

    private ConnectionProtector connectionProtector() throws Exception {
        if (securityMode == SecurityMode.NO_PROTECTION) {
            return ConnectionProtector.NONE;
        }
        SSLContext sslContext = SslContextFactory.createSslContext(STRINGS[2], keyStore, keyStorePassword, SslContextFactory.settings, true);
        return new SslConnectionProtector(sslContext, null, null, false, false, true, true,
                new SslEventListener(this));
    }

    private void processOperationException(TunnelException e) throws FileTransferException {
        if (e.code == ErrorCode.AUTH_FAILED) {
            throw new AuthenticationException();
        }
        throw FileTransferException.wrap(e);
    }

    private ConnectionDescriptor connectionDescriptor() {
        return new ConnectionDescriptor(new Endpoint(hostname, port), timeout.getMillis());
    }

    private File makeAbsoluteLocalPath(String localFile) {
        return makeAbsoluteLocalPath(currentLocalDirectory, localFile);
    }

    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(':') < 0
                && new File(name).getName().equals(name);
    }

    private File makeAbsoluteLocalPath(File localDirectory, String localFile) {
        return new File(localDirectory, localFile);
    }

    private String makeAbsoluteRemotePath(String remoteFile) {
        return makeAbsoluteRemotePath(currentRemoteDirectory, remoteFile);
    }

    private String makeAbsoluteRemotePath(String currentDirectory, String targetFile) {
        String cleanedTargetFile = stripTrailingSeparator(targetFile.trim());
        if (cleanedTargetFile.startsWith(REMOTE_ROOT_PATH)) {
            return cleanedTargetFile;
        } else if (REMOTE_ROOT_PATH.equals(currentDirectory)) {
            return REMOTE_ROOT_PATH + cleanedTargetFile;
        } else {
            return String.format(PATH_TEMPLATE, currentDirectory, cleanedTargetFile);
        }
    }

    private String stripTrailingSeparator(String targetFile) {
        if (targetFile.length() > 1 && targetFile.endsWith(FILE_SEPARATOR)) {
            return targetFile.substring(0, targetFile.length() - 1);
        }
        return targetFile;
    }

    private Vector<FileEntry> listRecursive(String path) throws Exception {
        List<RemoteEntry> entries = fileService.list(path);
        Vector<FileEntry> files = new Vector<>();
        for (RemoteEntry entry : entries) {
            String name = makeAbsoluteRemotePath(path, entry.name);
            if (entry.isDirectory()) {
                files.addAll(listRecursive(name));
            } else {
                FileEntry fileEntry = asRemoteFile(entry);
                fileEntry.setName(name);
                files.add(fileEntry);
            }
        }
        return files;
    }

    private long getFileSizeSafe(String remoteFile) {
        try {
            return getFilesize(remoteFile);
        } catch (Exception e) {
            return 0;
        }
    }

    private FileEntry asRemoteFile(RemoteEntry entry) {
        return new FileEntry(entry.name, "", entry.isDirectory(), false,
                entry.size, new Date(entry.modified), entry.readable, entry.hidden
        );
    }

    private String formatRemoteFile(FileEntry file) {
        return MessageFormat.format(FILE_LISTING_TEMPLATE,
                file.isHidden() ? 0 : 1,
                file.getName(),
                file.isIncluded() ? 0 : 1,
                file.isSelected() ? 0 : 1,
                SizeFormatter.formatSize(file.getSize()),
                file.getModified()
        );
    }

    private void delete(String path, boolean isDir) throws FileTransferException {
        try {
            fileService.remove(path, false);
            raiseEvent(isDir
                    ? new FileTransferDeleteDirEvent(this, path, currentRemoteDirectory)
                    : new FileTransferDeleteFileEvent(this, path, currentRemoteDirectory));
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    private byte[] getFileHash(File localFile) throws Exception {
        return HashUtil.digest(new PositionedFileInputStream(localFile, 0));
    }

    private TransferListener uploadListener(String remoteFile, String currentDir, String localFile, long offset,
                                            long totalSize, boolean useCompression) {
        return useCompression
                ? TransferListener.NONE
                : new TransferProgressListener(this, remoteFile, currentDir, localFile, 0, offset, totalSize);
    }

    private TransferListener downloadListener(String remoteFile, String currentDir, String localFile, long offset,
                                              long totalSize, boolean useCompression) {
        return useCompression
                ? TransferListener.NONE
                : new TransferProgressListener(this, remoteFile, currentDir, localFile, 1, offset, totalSize);
    }

    private void raiseTransferDownloadEvent(String remoteFile, String localFile, long transferred, long elapsed) {
        raiseEvent(new FileTransferDownloadEvent(
                this, remoteFile, currentRemoteDirectory, localFile, transferred, elapsed, interrupted));
    }

    private void raiseTransferUploadEvent(String remoteFile, String localFile, long transferred, long elapsed) {
        raiseEvent(new FileTransferUploadEvent(this, remoteFile, currentRemoteDirectory, localFile, transferred, elapsed));
    }

    void raiseEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    protected void raiseErrorEvent(FileErrorEvent event) {
        for (FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).onFileError(event);
            }
        }
    }

    private boolean useCompressionForDownload(String path, long offset) throws Exception {
        RemoteEntry entry = fileService.getEntry(path);
        return compressionDecisionService.shouldCompress(entry.name, entry.size - offset);
    }

    private boolean useCompressionForDownload(String path) throws Exception {
        return useCompressionForDownload(path, 0);
    }

    private void adjustLogHandler() {
        closeLogHandler();
        if (logHandlerExists()) {
            return;
        }
        logHandler = new PrintStreamHandler(debugStream, new SimpleFormatter());

        Level level = logger.getLevel() != null ? logger.getLevel() : Level.OFF;
        logHandler.setLevel(level);

        logger.addHandler(logHandler);
    }

    private void closeLogHandler() {
        if (logHandler == null) {
            return;
        }

        logHandler.close();
        logger.removeHandler(logHandler);
    }

    private boolean logHandlerExists() {
        for (Handler handler : logger.getHandlers()) {
            if (handler instanceof PrintStreamHandler) {
                if (((PrintStreamHandler) handler).getStream() == debugStream) {
                    return true;
                }
            }
        }
        return false;
    }
}
