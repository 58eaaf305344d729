/*
 * Loads one directory listing on a background thread and hands the result to a FileListPanel as
 * rows. run connects if needed, locks the UI, and gets raw entries from listDirectory.
 * listDirectory prefers an S3 listing, then a cached one, then a fresh one from the transfer. run
 * sorts the entries into three groups, filters and sorts each group, and numbers them after a
 * leading parent row. The shared AppletSession controller supplies connection state, cache,
 * filters, icons and UI toggles. Most methods branch on AppletSession.flag, and the notes below
 * follow the path taken when it is false.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.util.event.listener.Listener;
import com.elrorio.util.event.listener.ListenerEvent;

import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class TransferQueue extends Thread implements Listener {
    AppletSession controller;
    FileListPanel listPanel;
    /**
     * Set only by interrupt; run checks it before each entry while building rows and returns early
     * when it is set.
     */
    boolean cancelled = false;
    /**
     * Starts true at construction and is cleared by interrupt or by run's finally block, so
     * isRunning reports false once either has happened.
     */
    boolean running = true;
    private static final String fileIconPath;
    private static final String dirIconPath;
    private static final String symlinkIconPath;
    /**
     * Indices used below: 0 is the fallback error text, 1 is the key for the error title, 2 is the
     * parent-row name, 3 and 4 are the regex-error dialog title and message, 5 is the log prefix.
     */
    private static final String[] strings;

    // decodes the string constants
    static {
        // Collects the six general constants; the three icon paths are assigned straight to their
        // own final fields.
        String[] array = new String[6];
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            // The key cycles by position i % 5 through five values, so character 7 uses the same
            // key as character 2.
            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            fileIconPath = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            dirIconPath = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            symlinkIconPath = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[0] = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[1] = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[2] = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[3] = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[4] = new String(decoded).intern();
        }
        {
            char[] encoded = "".toCharArray();
            char key;
            char[] decoded = encoded;

            for (int i = 0, n = decoded.length; n > i; i++) {
                decoded[i] ^= (key = (char) (i % 5)) == 0 ? 0x64 : key == 0x1 ? 0x34 : key == 0x2 ? 0x22 : key == 0x3 ? 0x51 : 0x4b;
            }
            array[5] = new String(decoded).intern();
        }
        strings = array;
    }

    public TransferQueue(AppletSession controller, FileListPanel listPanel) {
        this.controller = controller;
        this.listPanel = listPanel;
    }

    @Override
    public void interrupt() {
        this.cancelled = true;
        this.running = false;
        this.controller.onLoaderStopped();
    }

    // drops empty path segments and resolves parent-directory segments
    private String normalizePath(String path) {
        boolean flag = AppletSession.flag;
        String trimmed = path.replace("", "").trim();
        StringBuilder builder = new StringBuilder();
        Vector parts = new Vector();
        Vector segments = new Vector();

        try {
            String[] split = trimmed.split("");
            int index = 0;
            int length;
            // First pass collects each non-empty split piece into parts in order.
            while (true) {
                if (index < split.length) {
                    length = split[index].length();
                    if (flag) {
                        break;
                    }

                    if (!flag && length > 0) {
                        parts.add(split[index]);
                    }

                    index++;
                    if (!flag) {
                        continue;
                    }
                }

                // length is reset to 0 on exit because it doubles as the starting index of the
                // next loop.
                length = 0;
                break;
            }

            int partIndex = length;
            int isParent;
            // Second pass treats each trimmed part equal to strings[2] as a step back that removes
            // the last kept segment, and keeps every other part.
            while (true) {
                if (partIndex < parts.size()) {
                    String part = parts.get(partIndex).toString().trim();
                    isParent = part.equals(strings[2]) ? 1 : 0;
                    if (flag) {
                        break;
                    }

                    if (!flag) {
                        if (isParent != 0) {
                            // A step back with nothing kept yet is dropped silently, so leading
                            // parent markers cannot go above the first segment.
                            if (segments.size() - 1 >= 0) {
                                segments.remove(segments.size() - 1);
                            }

                            if (flag) {
                                segments.add(part);
                            }
                        } else {
                            segments.add(part);
                        }
                    }

                    partIndex++;
                    if (!flag) {
                        continue;
                    }
                }

                builder.append("");
                isParent = 0;
                break;
            }

            // isParent was reset to 0 on exit, so joining starts at the first kept segment.
            int segmentIndex = isParent;
            while (segmentIndex < segments.size()) {
                builder.append(segments.elementAt(segmentIndex));
                builder.append("");
                segmentIndex++;
                if (flag) {
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown; whatever the builder held so far becomes the
            // result.
            this.controller.logError(strings[5] + e.getMessage());
        }

        String normalized = builder.toString();
        String result = normalized;
        if (!flag) {
            // An empty normalized result falls back to the trimmed input, so callers never get an
            // empty string from a non-empty path.
            if (result.length() > 0) {
                return normalized;
            }

            result = trimmed;
        }

        return result;
    }

    /**
     * Returns raw FileEntry objects for path. Any failure after normalization resets the
     * controller and transfer to fallbackDir and rethrows.
     */
    private Vector listDirectory(String path, String fallbackDir) throws Exception {
        boolean flag = AppletSession.flag;
        Vector entries = new Vector();
        if (!flag) {
            // When the controller is ready, a non-null S3 listing short-circuits everything below,
            // including normalization and caching.
            if (this.controller.isReady()) {
                Vector listing = this.fetchDirListing();
                if (flag) {
                    return listing;
                }

                if (listing != null) {
                    return listing;
                }

                if (flag) {
                    this.controller.handleUnsupported();
                }
            } else {
                this.controller.handleUnsupported();
            }
        } else {
            this.controller.handleUnsupported();
        }

        try {
            String dir = this.normalizePath(path);
            // The controller directory is set before listing, which is why the catch block must
            // restore fallbackDir.
            this.controller.setDirectory(dir);
            boolean useCache = this.controller.isReady();
            if (!flag) {
                if (!useCache) {
                    // The transfer directory is changed only when the controller is not ready.
                    this.controller.getTransfer().setDir(dir);
                }

                // A cache hit requires caching to be on and the normalized directory to be a key;
                // the stored Vector is returned shared, not copied.
                useCache = this.controller.isCaching();
                if (useCache) {
                    Hashtable cache = this.controller.getCache();
                    useCache = cache.containsKey(dir);
                }
            }

            // a listing cached for this directory is returned as is
            if (useCache) {
                return (Vector) this.controller.getCache().get(dir);
            }

            Enumeration listing = null;

            try {
                // A listing error here is printed and treated as an empty directory rather than as
                // a failure.
                listing = this.controller.getTransfer().getDirListing();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!flag && listing == null) {
                return new Vector();
            }

            while (listing.hasMoreElements()) {
                entries.add(listing.nextElement());
                if (flag) {
                    return entries;
                }
            }

            // Only freshly fetched listings are cached, keyed by the normalized directory.
            if (!flag && this.controller.isCaching()) {
                this.controller.getCache().put(dir, entries);
            }

            return entries;
        } catch (Exception e) {
            this.controller.setDirectory(fallbackDir);
            this.controller.getTransfer().setDir(fallbackDir);
            throw e;
        }
    }

    /**
     * Returns the S3 listing after prepareListing when the transfer is S3; otherwise it calls
     * handleUnsupported and returns null, which listDirectory treats as "list normally".
     */
    private Vector fetchDirListing() throws FileTransferException {
        boolean flag = AppletSession.flag;
        Vector listing = null;
        if (!flag) {
            if (this.controller.isS3Transfer()) {
                this.controller.prepareListing();
                return ((S3FileTransfer) this.controller.getTransfer()).getListing();
            }
        }

        this.controller.handleUnsupported();
        return listing;
    }

    @Override
    public void run() {
        // Order matters: connect, record the root state, lock the UI, list, classify, build rows,
        // publish, then unlock in finally and report any transfer error.
        boolean flag = AppletSession.flag;
        this.controller.startLoading();
        boolean failed = false;
        boolean hasFilter = false;
        String errorMessage = null;

        try {
            boolean connected = this.controller.getTransfer().isConnected();
            if (!flag) {
                if (!connected) {
                    // Connects only when the transfer reports no connection; isReady then decides
                    // whether root state is recorded.
                    this.controller.connect();
                }

                connected = this.controller.isReady();
            }

            if (connected) {
                String dir = this.controller.getTransfer().getDir();
                if (flag) {
                    this.controller.setAtRoot(false);
                } else if (dir != null && !dir.trim().isEmpty() && !dir.trim().equals("")) {
                    this.controller.setAtRoot(false);
                } else {
                    this.controller.setAtRoot(true);
                }
            }

            // Cursor 3 is Cursor.WAIT_CURSOR; the finally block restores cursor 0,
            // Cursor.DEFAULT_CURSOR.
            this.controller.getListComponent().setCursor(Cursor.getPredefinedCursor(3));
            this.controller.setNavEnabled(false);
            this.controller.setButtonsEnabled(false);
            this.controller.setMenuEnabled(false);
            this.controller.setToolbarEnabled(false);
            this.controller.setProgressVisible(false);
            String currentDir = "";

            try {
                currentDir = this.controller.getTransfer().getDir();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fallbackDir = currentDir;
            if (!flag) {
                if (currentDir != null && !currentDir.trim().isEmpty()) {
                    // A blank current directory is not stored as the last directory.
                    this.controller.setLastDir(currentDir);
                }

                // On failure, listDirectory resets to the home directory, not to the directory
                // being left.
                fallbackDir = this.controller.getHomeDir();
            }

            Vector listing = this.listDirectory(currentDir, fallbackDir);
            if (!flag) {
                if (currentDir != null && currentDir.endsWith("") && !currentDir.equals("")) {
                    currentDir = currentDir.substring(0, currentDir.length() - 1);
                }

                this.listPanel.setDirectory(currentDir);
            }

            Vector directories = new Vector(10);
            Vector files = new Vector(10);
            Vector links = new Vector(10);
            String[] includes = null;
            String[] excludes = null;
            ConnectionConfig config = this.controller.getConfig();
            String includeFilter = config.getFilter();
            if (!flag) {
                if (includeFilter != null) {
                    // hasFilter depends on the configured regex filter, while includeFilter is
                    // then replaced by the controller's include list.
                    hasFilter = true;
                }

                includeFilter = this.controller.getIncludeFilter();
            }

            if (!flag) {
                if (includeFilter != null) {
                    includeFilter = this.controller.getIncludeFilter();
                    includes = tokenize(includeFilter);
                }
            } else {
                includes = tokenize(includeFilter);
            }

            String excludeFilter = this.controller.getExcludeFilter();
            if (!flag) {
                if (excludeFilter != null) {
                    excludeFilter = this.controller.getExcludeFilter();
                    excludes = tokenize(excludeFilter);
                }
            } else {
                excludes = tokenize(excludeFilter);
            }

            // Entries whose isHidden is true go to directories, filtered by exact name against the
            // include list if one exists, or else against the exclude list. The other entries must
            // pass the regex filter when one is configured, and are kept when showHidden is on or
            // hasName is false. Readable ones go to links, the rest to files.
            boolean showHidden = this.controller.isShowHidden();
            Vector counted = listing;
            if (!flag) {
                if (listing != null) {
                    for (int index = 0; index < listing.size(); index++) {
                        if (this.cancelled) {
                            return;
                        }

                        FileEntry entry = (FileEntry) listing.get(index);
                        if (entry.isHidden()) {
                            // the include list wins over the exclude list
                            if (includes != null) {
                                if (containsMatch(entry.getName(), includes)) {
                                    directories.addElement(entry);
                                }
                            } else if (excludes != null) {
                                if (!containsMatch(entry.getName(), excludes)) {
                                    directories.addElement(entry);
                                }
                            } else {
                                directories.addElement(entry);
                            }
                        } else if (!hasFilter || this.matchesFilter(entry.getName(), config.getFilter())) {
                            if (showHidden || !entry.hasName()) {
                                if (entry.isReadable()) {
                                    links.addElement(entry);
                                } else {
                                    files.addElement(entry);
                                }
                            }
                        }
                    }
                }

                counted = directories;
            }

            int dirCount = counted.size();
            Vector entries = new Vector();
            // Row 0 is always the parent entry named strings[2], added even when the listing is
            // empty.
            FileEntry2 parentEntry = new FileEntry2(strings[2], FileEntry2.DIRECTORY, 0, 1);
            parentEntry.setIcon(new ImageIcon(TransferQueue.class.getResource(dirIconPath)));
            entries.add(parentEntry);
            // Positions run across all three groups in order. For 2 directories, 1 link and 3
            // files, the rows are parent 0, directories 1 and 2, link 3, files 4 to 6.
            int position = 1;
            if (!flag && directories != null && directories.size() > 0) {
                if (directories.size() > 1) {
                    // sortEntries takes inclusive bounds, so the last index is size minus one;
                    // single entries need no sort.
                    this.controller.sortEntries(directories, 0, directories.size() - 1);
                }

                for (int index = 0; index < directories.size(); index++) {
                    if (this.cancelled) {
                        return;
                    }

                    Object element = directories.elementAt(index);
                    if (element != null) {
                        FileEntry entry = (FileEntry) element;
                        String name = entry.getName();
                        // the parent entry is already listed first
                        if (name.equals(strings[2]) || name.equals("")) {
                            dirCount--;
                        } else {
                            FileEntry2 item = new FileEntry2(name, FileEntry2.DIRECTORY, position, 1);
                            item.setIcon(new ImageIcon(TransferQueue.class.getResource(dirIconPath)));
                            item.setModified(entry.getModified());
                            item.setFlagged(entry.isFlagged());
                            entries.add(item);
                            position++;
                        }
                    }
                }
            }

            if (!flag && links != null && links.size() > 0) {
                if (links.size() > 1) {
                    this.controller.sortEntries(links, 0, links.size() - 1);
                }

                for (int index = 0; index < links.size(); index++) {
                    if (this.cancelled) {
                        return;
                    }

                    Object element = links.elementAt(index);
                    if (element != null) {
                        // An entry that fails while building its row is skipped without a message,
                        // and its position is not consumed.
                        try {
                            FileEntry entry = (FileEntry) links.elementAt(index);
                            FileEntry2 item = new FileEntry2(entry.getName(), FileEntry2.LINK, position, 1);
                            item.setSize(new Long(entry.getSize()));
                            item.setModified(entry.getModified());
                            item.setIcon(new ImageIcon(DirectoryLoader.class.getResource(symlinkIconPath)));
                            item.setFlagged(entry.isFlagged());
                            entries.add(item);
                            position++;
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (!flag && files != null && files.size() > 0) {
                if (files.size() > 1) {
                    this.controller.sortEntries(files, 0, files.size() - 1);
                }

                for (int index = 0; index < files.size(); index++) {
                    if (this.cancelled) {
                        return;
                    }

                    Object element = files.elementAt(index);
                    if (element != null) {
                        try {
                            FileEntry entry = (FileEntry) files.elementAt(index);
                            FileEntry2 item = new FileEntry2(entry.getName(), FileEntry2.FILE, position, 1);
                            item.setSize(new Long(entry.getSize()));
                            item.setModified(entry.getModified());
                            item.setFlagged(entry.isFlagged());
                            item.setIcon(new ImageIcon(DirectoryLoader.class.getResource(fileIconPath)));
                            entries.add(item);
                            position++;
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Rows are published only when every group finished; a cancelled run returns before
            // this and leaves the panel unchanged.
            this.listPanel.setEntries(entries);
            this.listPanel.invalidate();
        } catch (FileTransferException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            // Only FileTransferException leads to an error dialog; other exceptions are printed
            // and the panel is left as it was.
            failed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even on a cancelled early return, so the cursor is restored and the controller
            // notified; stopLoading below is skipped in that case.
            this.running = false;
            this.controller.onLoaderStopped();
            this.controller.getListComponent().setCursor(Cursor.getPredefinedCursor(0));
        }

        if (failed) {
            if (!flag && (errorMessage == null || errorMessage.equals(""))) {
                // An empty or missing exception message is replaced by strings[0] so the dialog
                // always has text.
                errorMessage = strings[0];
            }

            this.controller.showError(this.controller.getString(strings[1]), errorMessage);
        }

        this.controller.stopLoading();
    }

    /**
     * Uses a full-name match: with filter .*\.txt, a.txt gives true and a.txt.bak gives false.
     * Inversion flips the result, and the pattern is recompiled for each entry.
     */
    private boolean matchesFilter(String name, String filter) {
        boolean flag = AppletSession.flag;
        boolean matched = false;

        try {
            Pattern pattern = Pattern.compile(filter);
            Matcher matcher = pattern.matcher(name);
            boolean inverted = this.controller.isInverted();
            if (!flag) {
                if (inverted) {
                    matched = !matcher.matches();
                } else {
                    matched = matcher.matches();
                }
            } else {
                matched = inverted;
            }
        } catch (PatternSyntaxException e) {
            // An invalid pattern shows an error dialog (type 0 is JOptionPane.ERROR_MESSAGE) for
            // each entry checked, and the entry counts as not matching.
            JOptionPane.showMessageDialog(null, strings[4], strings[3], 0);
        }

        boolean result = matched;
        if (flag) {
            result = !result;
        }

        return result;
    }

    /**
     * Exact, case-sensitive name equality against each candidate, not pattern matching; null
     * candidates give false.
     */
    private static boolean containsMatch(String name, String[] candidates) {
        boolean flag = AppletSession.flag;
        boolean found = false;
        if (candidates != null) {
            for (int index = 0; !flag && index < candidates.length; ++index) {
                if (name.equals(candidates[index])) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns null when there are no tokens, and otherwise an array sized by countTokens with each
     * token trimmed. Callers pass only non-null values on the normal path.
     */
    private static String[] tokenize(String value) {
        boolean flag = AppletSession.flag;
        String[] tokens = null;
        StringTokenizer tokenizer = new StringTokenizer(value, "");
        int count = tokenizer.hasMoreElements() ? 1 : 0;
        if (!flag) {
            if (count == 0) {
                return tokens;
            }

            count = tokenizer.countTokens();
        }

        tokens = new String[count];
        for (int index = 0; tokenizer.hasMoreElements(); ++index) {
            String token = (String) tokenizer.nextElement();
            if (flag) {
                return tokens;
            }

            tokens[index] = token.trim();
        }

        return tokens;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * The Listener contract is met with a no-op, so events delivered here have no effect on
     * loading.
     */
    public void handleEvent(ListenerEvent event) {
    }
}
