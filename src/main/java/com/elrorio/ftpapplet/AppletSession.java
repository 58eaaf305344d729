package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;
import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileErrorEvent;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.ftpapplet.console.TransferItem;
import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.ftpapplet.settings.SettingsStore;
import com.elrorio.ftpapplet.transfer.TransferFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The applet's session: what the panes, menus and dialogs call. It holds the texts, the
 * window, the connection settings and the transfer made from them (none until a
 * connect), and the remote listing's state, and it carries out the menus' actions on
 * the two panes.
 * Where the files use several names for one member, one holds the value and the
 * others hand on to it.
 */
public class AppletSession implements AppContext2 {

    // Opaque flags: an obfuscator's, never assigned.
    public static boolean flag;
    public static boolean controlFlag;
    public static boolean enabled;
    public static boolean flowFlag;

    /** What the name asked for by the next {@link ConnectDialog} is for. */
    private static final int MAKE_FOLDER = 0;
    private static final int RENAME = 1;

    private final FtpApplet applet;
    private LocalizedText resources;
    private volatile FileTransfer transfer;
    private ConnectionConfig config = new ConnectionConfig();
    private final ConnectionSettings settings = new ConnectionSettings();
    private final AtomicInteger errors = new AtomicInteger();
    private final Hashtable cache = new Hashtable();
    private final List<Window> dialogs = new CopyOnWriteArrayList<Window>();
    private volatile TransferQueue loader;
    private String directory;
    private String lastDir;
    private String homeDir;
    private boolean atRoot = true;
    private int pendingName = MAKE_FOLDER;
    private boolean pendingRemote;
    private Region region;
    private boolean remoteFileSystem;
    // the server certificate of an FTPS connection: 0 none, 1 accepted, 2 rejected, 3 pending
    private int certificateState;
    private boolean handshakeDone;
    private X509Certificate[] peerCertificates;
    private Window certificateWindow;
    private volatile boolean cancelled;
    private SettingsStore settingsStore;

    public AppletSession(FtpApplet applet) {
        this.applet = applet;
        config.setFilter(applet.getFileFilter());
        TransferFactory.applet = this;
    }

    public FtpApplet getApplet() {
        return applet;
    }

    // texts

    void setResources(LocalizedText resources) {
        this.resources = resources;
    }

    public LocalizedText getResources() {
        return resources;
    }

    public String getText(String key) {
        return resources.getText(key);
    }

    public String getString(String key) {
        return getText(key);
    }

    public String getMessage(String key) {
        return getText(key);
    }

    public String format(String pattern, String[] arguments) {
        return MessageFormat.format(pattern, (Object[]) arguments);
    }

    // colours and alignments

    public Color getBackgroundColor() {
        return applet.getPanelBackground();
    }

    public Color getForegroundColor() {
        return applet.getLabelForeground();
    }

    public Color getDialogBackground() {
        return applet.getDialogBackground();
    }

    public Color getLabelBackground() {
        return applet.getPanelBackground();
    }

    public Color getLabelForeground() {
        return applet.getLabelForeground();
    }

    public Color getFieldBackground() {
        return applet.getFieldBackground();
    }

    public Color getFieldForeground() {
        return applet.getFieldForeground();
    }

    public int getCellAlignment() {
        return SwingConstants.LEFT;
    }

    public int getHeaderAlignment() {
        return SwingConstants.LEFT;
    }

    public String getDateFormatPattern() {
        return applet.getParameter("dateFormat");
    }

    public String getLinkUrl() {
        return applet.getParameter("linkUrl");
    }

    // window owners

    /** @return the standalone window, or the applet itself in a browser page */
    public Container getTopContainer() {
        Window window = SwingUtilities.getWindowAncestor(applet);
        return window instanceof JFrame ? window : applet;
    }

    public Container getFrame() {
        return getTopContainer();
    }

    public Component getParentComponent() {
        return getTopContainer();
    }

    public Component getDialogOwner() {
        return getTopContainer();
    }

    public Component getParent() {
        return getParentComponent();
    }

    public Frame getOwnerFrame() {
        return JOptionPane.getFrameForComponent(getTopContainer());
    }

    private JFrame getJFrame() {
        Container top = getTopContainer();
        return top instanceof JFrame ? (JFrame) top : null;
    }

    public static void centerWindow(Window window) {
        window.setLocationRelativeTo(null);
    }

    // the certificate state, read and set by SslSessionHandler and the certificate window

    static boolean isHandshakeDone(AppletSession session) {
        return session.handshakeDone;
    }

    static void setHandshakeDone(AppletSession session, boolean done) {
        session.handshakeDone = done;
    }

    static int getCertificateState(AppletSession session) {
        return session.certificateState;
    }

    static void setCertificateState(AppletSession session, int state) {
        session.certificateState = state;
    }

    /** A certificate accepted in the window (pending) is accepted for the connection. */
    static void applyCertificateDecision(AppletSession session) {
        session.certificateState = 1;
    }

    static void setPeerCertificates(AppletSession session, Certificate[] certificates) {
        session.peerCertificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
    }

    static X509Certificate[] getPeerCertificates(AppletSession session) {
        return session.peerCertificates;
    }

    static void setCertificateWindow(AppletSession session, Window window) {
        session.certificateWindow = window;
    }

    static Window getCertificateWindow(AppletSession session) {
        return session.certificateWindow;
    }

    static FileTransfer getFileTransfer(AppletSession session) {
        return session.getTransfer();
    }

    /** Keeps an open dialog so that {@link #shutdown()} can close it. */
    public void registerDialog(JDialog dialog) {
        dialogs.add(dialog);
    }

    // menu settings: a parameter "false" turns an item off

    public boolean isRefreshEnabled() {
        return applet.getFlagParameter("refreshEnabled", true);
    }

    public boolean isDeleteEnabled() {
        return applet.getFlagParameter("deleteEnabled", true);
    }

    public boolean isRenameEnabled() {
        return applet.getFlagParameter("renameEnabled", true);
    }

    public boolean isUploadEnabled() {
        return applet.getFlagParameter("uploadEnabled", true);
    }

    public boolean isAltRefreshEnabled() {
        return applet.getFlagParameter("remoteRefreshEnabled", true);
    }

    public boolean isAltDeleteEnabled() {
        return applet.getFlagParameter("remoteDeleteEnabled", true);
    }

    public boolean isAltRenameEnabled() {
        return applet.getFlagParameter("remoteRenameEnabled", true);
    }

    public boolean isAltUploadEnabled() {
        return applet.getFlagParameter("remoteUploadEnabled", true);
    }

    public boolean isDeleteAllowed() {
        return isAltDeleteEnabled();
    }

    // connection

    /** @return the transfer of the joined protocol, or null while none is joined */
    public FileTransfer getTransfer() {
        return transfer;
    }

    public FileTransfer getFileTransfer() {
        return getTransfer();
    }

    public FileTransfer getConnection() {
        return getTransfer();
    }

    public FileTransfer getRemoteClient() {
        return getTransfer();
    }

    public void setTransfer(FileTransfer transfer) {
        this.transfer = transfer;
        cache.clear();
    }

    public ConnectionSettings getConnectionSettings() {
        return settings;
    }

    public String getUser() {
        return settings.getUser();
    }

    /** Connects with the connection settings in the background ({@link TransferThread}). */
    public void startConnect() {
        new TransferThread(this).start();
    }

    /**
     * Makes the transfer of the settings' protocol and connects it with the user name and
     * password given; a failure is shown. The session works with the result once stored
     * ({@link SessionUtils#store(FileTransfer)}); a transfer connected before is closed.
     */
    public LoginResult login(String user, String password) {
        cancelled = false;
        try {
            FileTransfer created = TransferFactory.createTransfer(settings);
            attachTransferViews(created);
            created.setUsername(user);
            created.setPassword(password);
            created.connect();
            disconnect();
            homeDir = created.getDir();
            return new LoginResult(true, created);
        } catch (FileTransferException e) {
            if (!cancelled) {
                showError("Connect", e.getMessage() == null ? e.toString() : e.getMessage());
            }
            return new LoginResult(false, null);
        }
    }

    /** Called where the settings lack the host, the user or the password, or where a step of the connect fails. */
    public void cancelConnect() {
        showError("Connect", "Not connected: the host, the user or the password is missing, or the connection failed.");
    }

    /** Logs the connect; the remote pane shows the folder opened. */
    public void finishConnect() {
        log("Connected to " + settings.getHost() + ", in " + transfer.getDir());
    }

    /** Whether the remote system lists like Unix (false) or in a form of its own (true). */
    public void setRemoteFileSystemFlag(boolean flag) {
        remoteFileSystem = flag;
    }

    /** Opens a remote folder, named from the server's root or the current folder, and lists it. */
    public void openTargetPath(String path) {
        if (transfer == null || path.length() == 0) {
            return;
        }
        try {
            transfer.setDir(path);
        } catch (FileTransferException e) {
            showError("Open", e.getMessage());
        }
        getTransferQueue();
    }

    /** @return the listing of the remote folder under way, a new one started where none is */
    public synchronized TransferQueue getTransferQueue() {
        TransferQueue queue = loader;
        if (queue == null) {
            queue = new TransferQueue(this, applet.getRemotePanel());
            loader = queue;
            queue.start();
        }
        return queue;
    }

    /** Takes the connection's settings; the settings of the site stay as they are. */
    public void applyConnectionConfig(ConnectionConfig config) {
        this.config = config;
    }

    /** The settings come from one profile, the quick-connect bar's: there is none other to select. */
    public void applyProfileSelection() {
    }

    public boolean isS3Transfer() {
        return transfer instanceof S3FileTransfer;
    }

    public boolean isS3() {
        return isS3Transfer();
    }

    /** A new folder at an S3 root is a bucket, which needs a region. */
    public boolean isRegionEnabled() {
        return atRoot;
    }

    public boolean isReady() {
        return transfer != null && transfer.isConnected();
    }

    /** Connects the joined protocol's transfer; with none joined there is nothing to connect. */
    public void connect() {
        if (transfer == null) {
            return;
        }
        try {
            transfer.connect();
            homeDir = transfer.getDir();
        } catch (FileTransferException e) {
            showError(e.getClass().getSimpleName(), e.getMessage());
        }
    }

    public void disconnect() {
        try {
            if (transfer != null && transfer.isConnected()) {
                transfer.disconnect();
            }
        } catch (FileTransferException e) {
            logError(e.getMessage());
        }
    }

    /** Stops the listing, closes the connection and the open dialogs. */
    public void shutdown() {
        if (loader != null) {
            loader.interrupt();
        }
        disconnect();
        for (Window dialog : dialogs) {
            dialog.dispose();
        }
        dialogs.clear();
    }

    // remote listing state

    public ConnectionConfig getConfig() {
        return config;
    }

    public ConnectionConfig getConnectionConfig() {
        return getConfig();
    }

    public Hashtable getCache() {
        return cache;
    }

    public Hashtable getHistory() {
        return getCache();
    }

    /** @return the remote pane's path field */
    public EditorPanel getPathField() {
        return applet.getRemotePanel().getPathField();
    }

    public EditorPanel getAddressField() {
        return getPathField();
    }

    public boolean isCaching() {
        return applet.getFlagParameter("cacheListings", false);
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public void setLastDir(String lastDir) {
        this.lastDir = lastDir;
    }

    public String getLastDir() {
        return lastDir;
    }

    public String getHomeDir() {
        return homeDir;
    }

    public void setAtRoot(boolean atRoot) {
        this.atRoot = atRoot;
    }

    public boolean isShowHidden() {
        return applet.showHiddenFiles();
    }

    public String getIncludeFilter() {
        return applet.getParameter("includeNames");
    }

    public String getExcludeFilter() {
        return applet.getParameter("excludeNames");
    }

    public boolean isInverted() {
        return !applet.isIncludeFilter();
    }

    /** Sorts the remote entries (FileEntry) between the two indexes by name. */
    public void sortEntries(Vector entries, int from, int to) {
        Collections.sort(entries.subList(from, to + 1), new Comparator() {
            public int compare(Object a, Object b) {
                return ((FileEntry) a).getName().compareToIgnoreCase(((FileEntry) b).getName());
            }
        });
    }

    public Component getListComponent() {
        return applet.getRemotePanel().getTable();
    }

    /** The S3 listing needs nothing set up before it. */
    public void prepareListing() {
    }

    /** The protocol has no listing of its own: the common one follows. */
    public void handleUnsupported() {
    }

    public void startLoading() {
        applet.startBusy();
    }

    public void stopLoading() {
        applet.endBusy();
    }

    public void onLoaderStopped() {
        loader = null;
        setNavEnabled(true);
        setButtonsEnabled(true);
        setMenuEnabled(true);
        setToolbarEnabled(true);
    }

    public void setNavEnabled(boolean on) {
        applet.getRemotePanel().getPathField().setEnabled(on);
    }

    public void setButtonsEnabled(boolean on) {
        applet.getRemotePanel().getTable().setEnabled(on);
    }

    public void setMenuEnabled(boolean on) {
        if (applet.getRemoteMenu() != null) {
            applet.getRemoteMenu().setEnabled(on);
        }
    }

    public void setToolbarEnabled(boolean on) {
        applet.getJMenuBar().setEnabled(on);
    }

    public void setProgressVisible(boolean visible) {
        applet.setProgressVisible(visible);
    }

    public void log(String message) {
        getStatusLog().println(message);
    }

    public void logError(String message) {
        getStatusLog().println(message);
    }

    /** Shows an error; from a worker thread, without waiting for the user to close it. */
    public void showError(final String title, final String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showError(title, message);
                }
            });
            return;
        }
        JOptionPane.showMessageDialog(getParentComponent(), message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void showMessage(final String title, final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(getParentComponent(), message, title, JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    /** A file that a transfer worker failed on: logged and counted. */
    public void fireError(FileErrorEvent event) {
        errors.incrementAndGet();
        logError("Failed: " + event.getName());
    }

    /** @return how many files the transfer workers failed on so far */
    public int getErrorCount() {
        return errors.get();
    }

    // connection settings of the workers

    /** @return how many connections a download or upload may use at once */
    public int getThreadCount() {
        return applet.getIntParameter("threadCount", 2);
    }

    /** @return the size of the blocks that a transfer reads and writes at once */
    public int getBlockTransferSize() {
        return applet.getIntParameter("blockTransferSize", 16384);
    }

    /** @return how long to wait before connecting again after a failure, in milliseconds */
    public long getRetryDelay() {
        return applet.getIntParameter("retryDelay", 1000);
    }

    // SFTP

    /** @return the applet's parameter {@code wireEncoding}, the charset of remote names; null for the transfer's own */
    public String getWireEncoding() {
        return applet.getParameter("wireEncoding");
    }

    /** @return whether the SFTP subsystem request waits for the reply (parameter {@code startSubsystemReplyNeeded}) */
    public boolean isStartSubsystemReplyNeeded() {
        return !"false".equals(applet.getParameter("startSubsystemReplyNeeded"));
    }

    public Container getParentContainer() {
        return getTopContainer();
    }

    // Opaque values: an obfuscator's, never assigned; SftpTransfer's a and b take them.
    private static int sftpTransferOption;
    private static int sftpTransferSetting;

    public int getSftpTransferOption() {
        return sftpTransferOption;
    }

    public int getSftpTransferSetting() {
        return sftpTransferSetting;
    }

    /** @return the saved sites' settings, in {@code .elrorio-sites} in the home folder */
    public synchronized Object getSettingsManager() {
        if (settingsStore == null) {
            try {
                settingsStore = new SettingsStore(new File(System.getProperty("user.home"), ".elrorio-sites"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return settingsStore;
    }

    /** @return whether the fingerprint differs from the one saved for the site */
    public boolean isUnknownHostKey(String fingerprint) {
        return !fingerprint.equals(((SettingsStore) getSettingsManager()).getFingerprint(settings));
    }

    /** A connect that the user called off: its failure is not shown. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public PrintStream getStatusLog() {
        return statusLog;
    }

    /** Clears the interrupted state that a stopped transfer left. */
    public void reset() {
        transfer.reset();
    }

    /** Connects again where the connection was lost; @return whether it is up */
    public boolean tryConnect() {
        if (!transfer.isConnected()) {
            connect();
        }
        return isReady();
    }

    public void reconnect() {
        connect();
    }

    /** @return whether the remote pane is an S3 store, whose folders are deleted its own way */
    public boolean isRemote() {
        return isS3Transfer();
    }

    /** @return whether an S3 listing is inside a bucket (else it lists the buckets) */
    public boolean isDirectoryMode() {
        return !atRoot;
    }

    // the local pane, as the connect leaves it

    /** The local pane goes back to the folder it started in. */
    public void resetLocalView() {
        String start = applet.getParameter("localDir");
        applet.getLocalTable().setCurrentDirectory(new File(start != null ? start : System.getProperty("user.home")));
    }

    public void setLocalViewVisible(boolean visible) {
        applet.getLocalPane().setVisible(visible);
    }

    /** Shows the local pane where the folder it is in. */
    public void openLocalView() {
        setLocalViewVisible(true);
    }

    public void refreshLocalView(boolean reload) {
        if (reload) {
            applet.getLocalTable().reload();
        }
    }

    // actions of the menus

    /** Lists a pane's folder again, the remote one from the server (not from the cache) once connected. */
    public void refresh(boolean remote) {
        if (!remote) {
            applet.getLocalTable().reload();
        } else if (transfer != null && loader == null) {
            cache.remove(String.valueOf(directory));
            getTransferQueue();
        }
    }

    public void refresh() {
        refresh(true);
    }

    public void refreshView() {
        applet.getRemotePanel().repaint();
    }

    /** An upload is over: the remote folder is listed again. */
    public void finishLoad() {
        refresh(true);
    }

    /** A download is over: the local folder is listed again. */
    public void transferComplete() {
        refresh(false);
    }

    /** Opens a remote folder, or goes up for the parent row. */
    public void openRemote(FileEntry2 entry) {
        try {
            if (entry.isParentEntry()) {
                transfer.setDirUp();
            } else if (entry.getType() == FileEntry2.DIRECTORY) {
                transfer.setDir(entry.getName());
            } else {
                return;
            }
            getTransferQueue();
        } catch (FileTransferException e) {
            showError(e.getClass().getSimpleName(), e.getMessage());
        }
    }

    public void newFolder(boolean remote) {
        askName(remote, MAKE_FOLDER, "New folder", "Name:");
    }

    public void rename(boolean remote) {
        askName(remote, RENAME, "Rename", "New name:");
    }

    private void askName(boolean remote, int purpose, String title, String label) {
        pendingName = purpose;
        pendingRemote = remote;
        ConnectDialog dialog = new ConnectDialog(this, remote, getJFrame(), title, label);
        dialog.setVisible(true);
    }

    /** Makes or renames a local entry with the name that {@link ConnectDialog} asked for. */
    public void submitLocal(String name) {
        FileTable table = applet.getLocalTable();
        File directory = table.getCurrentDirectory();
        if (pendingName == RENAME) {
            Vector selected = table.getSelectedFiles();
            if (!selected.isEmpty()) {
                ((File) selected.get(0)).renameTo(new File(directory, name));
            }
        } else {
            new File(directory, name).mkdir();
        }
        table.reload();
    }

    /** Makes or renames a remote entry with the name that {@link ConnectDialog} asked for. */
    public void submitRemote(String name) {
        try {
            if (pendingName == RENAME) {
                Vector selected = applet.getRemotePanel().getSelectedEntries();
                if (!selected.isEmpty()) {
                    transfer.renameFile(((FileEntry2) selected.get(0)).getName(), name);
                }
            } else {
                transfer.makeDir(name);
            }
            refresh(true);
        } catch (FileTransferException e) {
            showError(e.getClass().getSimpleName(), e.getMessage());
        }
    }

    /** A new S3 bucket: the S3 transfer makes it in the region, the name made like a folder. */
    public void submitRemoteInRegion(String name, Region region) {
        this.region = region;
        if (transfer instanceof S3FileTransfer) {
            ((S3FileTransfer) transfer).setRegion(region);
        }
        submitRemote(name);
    }

    public Region getRegion() {
        return region;
    }

    /** Asks, then deletes the selected entries of a pane. */
    public void deleteSelected(boolean remote) {
        SimpleDialog dialog = new SimpleDialog(this, remote, getJFrame(), "Delete",
                "Delete the selected entries?");
        dialog.setVisible(true);
    }

    public void deleteSelected() {
        deleteSelected(true);
    }

    public void deleteSelection() {
        deleteSelected();
    }

    /** Deletes the selected local files and folders (folders with all they hold). */
    public void confirmLocal() {
        Vector selected = applet.getLocalTable().getSelectedFiles();
        for (int i = 0; i < selected.size(); i++) {
            deleteLocal((File) selected.get(i));
        }
        applet.getLocalTable().reload();
    }

    private static void deleteLocal(File file) {
        File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteLocal(child);
            }
        }
        file.delete();
    }

    /** Deletes the selected remote entries in the background ({@link DeleteWorker}). */
    public void confirmRemote() {
        JTable table = applet.getRemotePanel().getTable();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        new DeleteWorker(this, (FileTableModel2) table.getModel(), rows).start();
    }

    /**
     * Downloads the selected remote files into the local pane's folder ({@link DownloadTask}),
     * and the selected folders with all they hold ({@link LocalDirTransfer}).
     */
    public void download() {
        if (transfer == null) {
            return;
        }
        Vector selected = applet.getRemotePanel().getSelectedEntries();
        String dir = transfer.getDir();
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        File local = applet.getLocalTable().getCurrentDirectory();
        Vector items = new Vector();
        Vector folders = new Vector();
        for (int i = 0; i < selected.size(); i++) {
            FileEntry2 entry = (FileEntry2) selected.get(i);
            if (entry.getType() != FileEntry2.DIRECTORY) {
                items.add(new TransferItem(new File(local, entry.getName()).getPath(), prefix + entry.getName(), 1));
            } else {
                folders.add(entry);
            }
        }
        if (!items.isEmpty()) {
            new DownloadTask(this, items).start();
        }
        if (!folders.isEmpty()) {
            downloadFolders(folders, local);
        }
    }

    /** Uploads the selected local files and folders into the remote folder ({@link ParallelUploadTask}). */
    public void upload() {
        Vector selected = applet.getLocalTable().getSelectedFiles();
        if (transfer != null && !selected.isEmpty()) {
            new ParallelUploadTask(this, selected).start();
        }
    }

    /** Shows the size of the selected local entry, a folder's added up in the background. */
    public void showSize() {
        Vector selected = applet.getLocalTable().getSelectedFiles();
        if (selected.isEmpty()) {
            return;
        }
        FolderSizeCalculator calculator = new FolderSizeCalculator((File) selected.get(0), this);
        calculator.addSizeListener(new SizeListener() {
            public void sizeComputed(final SizeEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showSizeMessage(event.getRoot().getName(), event.getSize());
                    }
                });
            }
        });
        calculator.start();
    }

    /** Shows the size of the selected remote entry. */
    public void showProperties() {
        Vector selected = applet.getRemotePanel().getSelectedEntries();
        if (selected.isEmpty()) {
            return;
        }
        FileEntry2 entry = (FileEntry2) selected.get(0);
        try {
            long size = entry.getType() == FileEntry2.DIRECTORY
                    ? transfer.getRecursiveDirectorySize(entry.getName())
                    : transfer.getFilesize(entry.getName());
            showSizeMessage(entry.getName(), size);
        } catch (FileTransferException e) {
            showError(e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void showSizeMessage(String name, long size) {
        JOptionPane.showMessageDialog(getParentComponent(), name + ": " + size + " bytes");
    }

    // --- console ---

    /** The log console's stream once the window has one, System.out before. */
    private PrintStream statusLog = System.out;

    void setStatusLog(PrintStream statusLog) {
        this.statusLog = statusLog;
    }

    public com.elrorio.ftpapplet.console.TransferController getTransferController() {
        return applet.getTransferController();
    }

    /**
     * The transfer list hears the transfer's events, and those of its copies, which carry
     * its listeners; its debug output (the commands and replies) goes to the log console.
     */
    private void attachTransferViews(FileTransfer transfer) {
        transfer.addFileTransferListener(getTransferController());
        transfer.setDebugStream(getStatusLog());
        transfer.setDebug(true);
    }

    // --- engine ---

    /** @return how many connections a folder download ({@link LocalDirTransfer}) opens at once */
    public int getConnectionCount() {
        return getThreadCount();
    }

    /** After a folder download the transfer goes back to the local folder it had before. */
    public boolean shouldRestoreLocalDir() {
        return true;
    }

    /**
     * Downloads remote folders ({@link FileEntry2}) of the current remote folder, each with all
     * it holds, into a local folder: {@link LocalDirTransfer} spreads them over
     * {@link #getConnectionCount()} connections of their own.
     */
    public void downloadFolders(Vector folders, File localDir) {
        LocalDirTransfer folderTransfer = new LocalDirTransfer(transfer, this, folders);
        folderTransfer.setLocalDirectory(localDir, transfer.getLocalDir());
        folderTransfer.start();
    }

    // --- options ---

    private javax.swing.JRadioButton optionButton;
    private javax.swing.ButtonGroup optionGroup;

    /** @return the remote home folder, where the last login started */
    public String getHome() {
        return getHomeDir();
    }

    /** Opens the remote folder and lists it (the listing is made anew either way). */
    public void navigate(com.elrorio.ftpapplet.input.RemotePath path, boolean refresh) {
        openTargetPath(path.getPath());
    }

    /** Takes the option button that {@link OptionRadioButton} makes, and its group. */
    public void registerOptionButton(javax.swing.JRadioButton button) {
        optionButton = button;
    }

    public void registerButtonGroup(javax.swing.ButtonGroup group) {
        optionGroup = group;
    }

    /** Carries out the option button: it becomes its group's choice. */
    public void applyOption() {
        optionGroup.setSelected(optionButton.getModel(), true);
    }

    // --- chooser ---

    /** A window of an applet in a browser page, which has no frame to stand over: centred. */
    public static void registerWindow(Window window) {
        centerWindow(window);
    }

    /** @return the remote folders the directory chooser offers: those visited, as cached */
    public java.util.Enumeration getFavorites() {
        return getHistory().keys();
    }

    /** @return the roots of the local file systems */
    public java.util.Enumeration getRoots() {
        return Collections.enumeration(Arrays.asList(File.listRoots()));
    }

    /**
     * The remote pane lists again, from the server, the buckets (true) or the folder the
     * S3 transfer was set to (false).
     */
    public void setRemoteMode(boolean atRoot) {
        setAtRoot(atRoot);
        refresh(true);
    }

    /** The local pane opens the folder. */
    public void selectFile(File folder) {
        applet.getLocalTable().setCurrentDirectory(folder);
    }

    /** The remote pane opens the folder. */
    public void changeDirectory(String path) {
        openTargetPath(path);
    }
}
