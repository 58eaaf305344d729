package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import com.elrorio.ftpapplet.input.NavigableForm;
import com.elrorio.ftpapplet.menu.ShowItem;

/**
 * The applet: a quick-connect bar ({@link NavigableForm}) over a local pane and a remote
 * pane side by side, a menu bar, and the session ({@link AppletSession}) that the panes,
 * menus and dialogs call. The menu bar holds the items of the two context menus, which
 * can't be built without their texts, under its own titles. Its settings
 * are the applet's parameters (in a browser page those of the applet tag; standalone,
 * the {@code name=value} arguments that {@link FtpClientFrame} is started with):
 * <ul>
 * <li>{@code localDir}: the folder the local pane starts in (the user's home folder);</li>
 * <li>{@code showHiddenFiles}: {@code true} lists hidden files too;</li>
 * <li>{@code fileFilter}: a regular expression that names of listed files must match,
 * or must not match where {@code filterMode} is {@code exclude};</li>
 * <li>{@code includeNames}, {@code excludeNames}: remote folder names to keep or leave out;</li>
 * <li>{@code threadCount}: how many connections a download or upload uses at once (2), and
 * {@code retryDelay}: the milliseconds to wait before connecting again after a failure (1000);</li>
 * <li>{@code blockTransferSize}: the bytes a transfer reads and writes at once (16384);</li>
 * <li>{@code wireEncoding}: the charset of SFTP's remote names, and
 * {@code startSubsystemReplyNeeded}: {@code false} where SFTP's subsystem request takes no reply;</li>
 * <li>{@code font}, {@code language}, {@code dateFormat}, {@code linkUrl},
 * {@code cacheListings}, and {@code false} for the menu items'
 * {@code *Enabled} settings that {@link AppletSession} reads.</li>
 * </ul>
 */
public class FtpApplet extends JApplet implements ActionListener {

    // Opaque flag: an obfuscator's, never assigned.
    public static boolean bypassChecks;

    /** The resource bundle that {@link LocalizedText} loads. */
    static final String BUNDLE = "com.elrorio.ftpapplet.messages";

    private AppletSession session;
    private LocalizedText resources;
    private JPanel mainPanel;
    private FileTable localTable;
    private EditorPanel localPathField;
    private JPanel localPane;
    private NavigableForm connectBar;
    private FileListPanel remotePanel;
    private ContextMenu localMenu;
    private ContextMenu remoteMenu;
    private JProgressBar progress;
    private int busy;

    @Override
    public void init() {
        String font = getParameter("font");
        if (font != null) {
            DefaultFonts.setDefaultFont(font);
        }
        session = new AppletSession(this);
        try {
            resources = new LocalizedText(BUNDLE, getParameter("language"));
            session.setResources(resources);
        } catch (MissingResourceException e) {
            // PropertyBundleControl's format and charset names are masked (empty), so no
            // bundle can be read: the texts, and the context menus built on them, are missing
            System.err.println("No texts: " + e + " (" + e.getCause() + ")");
        }

        localPathField = new EditorPanel();
        localPathField.setEditable(false);
        localTable = new FileTable(this, session, localPathField);
        localPane = new JPanel(new BorderLayout());
        localPane.add(localPathField, BorderLayout.NORTH);
        localPane.add(new JScrollPane(localTable), BorderLayout.CENTER);
        remotePanel = new FileListPanel(session);

        if (resources != null) {
            localMenu = new ContextMenu("", resources, session, false);
            remoteMenu = new ContextMenu("", resources, session, true);
            localTable.setComponentPopupMenu(localMenu);
            remotePanel.getTable().setComponentPopupMenu(remoteMenu);
        }

        JSplitPane panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localPane, remotePanel);
        panes.setResizeWeight(0.5);
        progress = new JProgressBar();
        progress.setIndeterminate(true);
        progress.setVisible(false);
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setPreferredSize(new Dimension(800, 500));
        connectBar = new NavigableForm(session);
        JPanel top = new JPanel(new BorderLayout());
        top.add(connectBar, BorderLayout.NORTH);
        top.add(new WarningPanel(this), BorderLayout.SOUTH);
        mainPanel.add(top, BorderLayout.NORTH);
        mainPanel.add(createTransferViews(panes), BorderLayout.CENTER);
        mainPanel.add(progress, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        addPropertyChangeListener(new AppletResizeListener(this, null));

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        JMenuItem keyStore = new JMenuItem("Client key store...");
        keyStore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KeyStoreCallback dialog = new KeyStoreCallback(session);
                new KeyStoreLoader(dialog).initialize();
                dialog.setVisible(true);
            }
        });
        fileMenu.add(new QuitAction(this, session, "Quit"));
        fileMenu.add(keyStore);
        fileMenu.add(createSiteOptionsItem());
        menuBar.add(fileMenu);
        JMenu local = new JMenu("Local");
        local.setMnemonic('L');
        addItem(local, new RefreshTask(this, session, "Refresh", false), session.isRefreshEnabled());
        addItem(local, new ConditionalTask(this, session, "New folder", false), true);
        addItem(local, new RenameItem(this, session, "Rename", false), session.isRenameEnabled());
        addItem(local, new DeleteItem(this, session, "Delete", false), session.isDeleteEnabled());
        addItem(local, new ShowItem(this, session, "Size"), session.isUploadEnabled());
        JMenuItem upload = new JMenuItem("Upload");
        upload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                session.upload();
            }
        });
        addItem(local, upload, session.isUploadEnabled());
        local.add(chooserItem(false));
        menuBar.add(local);
        JMenu remote = new JMenu("Remote");
        remote.setMnemonic('R');
        addItem(remote, new RefreshTask(this, session, "Refresh", true), session.isAltRefreshEnabled());
        addItem(remote, new ConditionalTask(this, session, "New folder", true), true);
        addItem(remote, new RenameItem(this, session, "Rename", true), session.isAltRenameEnabled());
        addItem(remote, new DeleteItem(this, session, "Delete", true), session.isAltDeleteEnabled());
        addItem(remote, new DownloadItem(this, session, "Download"), session.isAltUploadEnabled());
        addItem(remote, new PropertiesItem(this, session, "Properties"), session.isAltUploadEnabled());
        addItem(remote, new ConnectionAction(this, session, "Disconnect", true), true);
        remote.add(chooserItem(true));
        menuBar.add(remote);
        setJMenuBar(menuBar);

        String start = getParameter("localDir");
        localTable.setCurrentDirectory(new File(start != null ? start : System.getProperty("user.home")));
    }

    private static void addItem(JMenu menu, JMenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        menu.add(item);
    }

    /** Carries out the menu bar's items. */
    public void actionPerformed(ActionEvent e) {
        ((ActionCommand) e.getSource()).execute();
    }

    public AppletSession getSession() {
        return session;
    }

    static JPanel getMainPanel(FtpApplet applet) {
        return applet.mainPanel;
    }

    public Component getMainComponent() {
        return mainPanel;
    }

    public FileTable getLocalTable() {
        return localTable;
    }

    public EditorPanel getLocalPathField() {
        return localPathField;
    }

    public JPanel getLocalPane() {
        return localPane;
    }

    public NavigableForm getConnectBar() {
        return connectBar;
    }

    public FileListPanel getRemotePanel() {
        return remotePanel;
    }

    public ContextMenu getLocalMenu() {
        return localMenu;
    }

    public ContextMenu getRemoteMenu() {
        return remoteMenu;
    }

    // texts, colours and alignments

    public String getString(String key) {
        return session.getString(key);
    }

    public Color getPanelBackground() {
        return UIManager.getColor("Panel.background");
    }

    public Color getDialogBackground() {
        return UIManager.getColor("Panel.background");
    }

    public Color getButtonBackground() {
        return UIManager.getColor("Button.background");
    }

    public Color getButtonForeground() {
        return UIManager.getColor("Button.foreground");
    }

    public Color getLabelForeground() {
        return UIManager.getColor("Label.foreground");
    }

    public Color getFieldBackground() {
        return UIManager.getColor("TextField.background");
    }

    public Color getFieldForeground() {
        return UIManager.getColor("TextField.foreground");
    }

    public int getSizeAlignment() {
        return SwingConstants.RIGHT;
    }

    // busy state, shown by the progress bar

    public synchronized void startBusy() {
        busy++;
        setProgressVisible(true);
    }

    public synchronized void endBusy() {
        if (busy > 0) {
            busy--;
        }
        if (busy == 0) {
            setProgressVisible(false);
        }
    }

    void setProgressVisible(boolean visible) {
        progress.setVisible(visible);
    }

    // listing settings

    public boolean showHiddenFiles() {
        return getFlagParameter("showHiddenFiles", false);
    }

    /** @return the pattern that listed file names must match (or not match), or null */
    public String getFileFilter() {
        return getParameter("fileFilter");
    }

    /** @return false where the file filter names the files to leave out */
    public boolean isIncludeFilter() {
        return !"exclude".equalsIgnoreCase(getParameter("filterMode"));
    }

    int getIntParameter(String name, int fallback) {
        String value = getParameter(name);
        return value == null || !value.trim().matches("[0-9]{1,9}") ? fallback : Integer.parseInt(value.trim());
    }

    boolean getFlagParameter(String name, boolean fallback) {
        String value = getParameter(name);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    /** Sorts the files between the two indexes by name, case ignored. */
    public void sortFiles(Vector files, int from, int to) {
        Collections.sort(files.subList(from, to + 1), new Comparator() {
            public int compare(Object a, Object b) {
                return ((File) a).getName().compareToIgnoreCase(((File) b).getName());
            }
        });
    }

    // --- console ---

    private com.elrorio.ftpapplet.console.TransferController transferController;

    /**
     * Puts the transfer list (the running, completed and failed transfers, each with the
     * controller's popup menu) and the log console in tabs below the panes.
     */
    private Component createTransferViews(Component panes) {
        javax.swing.JTextArea console = new javax.swing.JTextArea();
        console.setEditable(false);
        session.setStatusLog(new com.elrorio.ftpapplet.console.TextAreaPrintStream(console, true));
        com.elrorio.ftpapplet.console.FileTableModel running = new com.elrorio.ftpapplet.console.FileTableModel();
        com.elrorio.ftpapplet.console.FileTableModel completed = new com.elrorio.ftpapplet.console.FileTableModel();
        com.elrorio.ftpapplet.console.FileTableModel failed = new com.elrorio.ftpapplet.console.FileTableModel();
        transferController = new com.elrorio.ftpapplet.console.TransferController(session, running, completed, failed);
        transferController.setPopupMenu(new com.elrorio.ftpapplet.console.PopupMenu(transferController));
        javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
        tabs.addTab("Transfers", transferTable(running));
        tabs.addTab("Completed", transferTable(completed));
        tabs.addTab("Failed", transferTable(failed));
        tabs.addTab("Log", new JScrollPane(console));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panes, tabs);
        split.setResizeWeight(0.7);
        return split;
    }

    private Component transferTable(com.elrorio.ftpapplet.console.FileTableModel model) {
        javax.swing.JTable table = new javax.swing.JTable(model);
        table.setSelectionModel(model.getSelectionModel());
        table.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent e) {
                mouseReleased(e);
            }

            public void mouseReleased(java.awt.event.MouseEvent e) {
                if (e.isPopupTrigger()) {
                    transferController.showPopup(e);
                }
            }
        });
        return new JScrollPane(table);
    }

    public com.elrorio.ftpapplet.console.TransferController getTransferController() {
        return transferController;
    }

    // --- options ---

    /** File &gt; Site options...: the site options ({@link BrowserPanel}) over the window. */
    private JMenuItem createSiteOptionsItem() {
        JMenuItem item = new JMenuItem("Site options...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowserPanel.showDialog(session);
            }
        });
        return item;
    }

    // --- chooser ---

    /** An item that opens the directory chooser of a pane, whose chosen folder the pane opens. */
    private JMenuItem chooserItem(final boolean remote) {
        JMenuItem item = new JMenuItem("Choose folder...");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                java.awt.Container top = session.getTopContainer();
                new DirectoryChooser(session, remote, top instanceof javax.swing.JFrame ? (javax.swing.JFrame) top : null,
                        "Choose folder").setVisible(true);
            }
        });
        return item;
    }
}
