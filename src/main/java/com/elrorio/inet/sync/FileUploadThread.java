/*
 * Uploads a list of local files on a background thread through a private session copied from
 * another session's settings. For each name, run moves the session into the remote directory,
 * changes further into the path of the file relative to the local root, and uploads it when it is
 * a regular file, with optional verification afterwards. Names that are not regular files are
 * skipped without any report. A per-file TransferException marks the thread failed and notifies
 * the owner's progress listeners; any other exception ends the run. Callers poll isRunning,
 * hasFailed and getErrorMessage and can abort with cancel or disconnect.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.EntryVisitor;
import com.elrorio.inet.ftp.ProgressListener;
import com.elrorio.inet.ftp.StatusEntry;
import com.elrorio.inet.ftp.TransferException;
import com.elrorio.util.PathUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Background thread that uploads single files through its own session.
 *
 */
class FileUploadThread extends Thread {
    /**
     * Supplies the copied settings and is the session asked whether verification is supported.
     */
    private RemoteSession settingsSource = null;
    /**
     * Private session built in the constructor, connected and disconnected only by run, and
     * aborted from other threads by cancel or disconnect.
     */
    private RemoteSession workClient = null;
    /**
     * Passed to uploadFile for every file as the remote root.
     */
    private String remoteRoot = null;
    /**
     * Elements are cast to String in run, so a non-String element ends the whole run as a failure.
     */
    private Vector fileNames = null;
    /**
     * Remote directory the session returns to before each file, so directory changes from the
     * previous file do not carry over.
     */
    private String remoteDir = null;
    /**
     * True from construction until the finally block of run, so it also reads true before the
     * thread starts.
     */
    private boolean running = true;
    /**
     * Kept as a field so the catch block can name the file that failed.
     */
    private File currentFile = null;
    /**
     * Base against which each file's relative path is computed to choose the remote subdirectory.
     */
    private File localRoot = null;
    private boolean recursive = false;

    /**
     * Checked only at the start of each loop pass; the upload in progress is stopped by the abort
     * in cancel instead.
     */
    private boolean cancelRequested = false;

    /**
     * Never reset, so any failed file leaves the whole thread marked as failed.
     */
    private boolean failed = false;
    /**
     * Replaced by each later failure, so it holds the latest error.
     */
    private String errorMessage = null;
    /**
     * Session whose listeners receive transferError for failed files.
     */
    final RemoteSession owner;
    /**
     * Entry 0 is the failed-verification message; entry 1 is the name checked with supports.
     */
    private static final String[] STRINGS;

    static {
        // Both entries are decoded the same way: each char is XORed with a key picked by its index
        // modulo 5 (116, 60, 116, 108, 122), then interned.
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[0] = new String(chars).intern();
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        strings[1] = new String(chars2).intern();
        STRINGS = strings;
    }

    /**
     * Creates a new upload thread whose session copies the settings of the given one.
     *
     */
    public FileUploadThread(RemoteSession ownerRemoteSession, RemoteSession settingsSource, String remoteRoot, Vector fileNames, String remoteDir, File localRoot, boolean recursive) {
        this.owner = ownerRemoteSession;
        this.settingsSource = settingsSource;
        this.remoteRoot = remoteRoot;
        this.fileNames = fileNames;
        this.remoteDir = remoteDir;
        this.localRoot = localRoot;
        this.recursive = recursive;

        // Opens a separate session from host, user and password and then copies the listed
        // settings, so transfers run with the same options over their own connection.
        workClient = new RemoteSession(settingsSource.getHostname(), settingsSource.getUsername(), settingsSource.getPassword());
        workClient.setAccount(settingsSource.getAccount());
        workClient.setTimeout(settingsSource.getTimeout());
        workClient.setPort(settingsSource.getPort());
        workClient.setRemoteDir(settingsSource.getRemoteDir());
        workClient.setAuto(settingsSource.getAuto());
        workClient.setLinger(settingsSource.getLinger());
        workClient.setDebug(settingsSource.getDebug());
        workClient.setDebugStream(settingsSource.getDebugStream());
        workClient.setProxyHost(settingsSource.getProxyHost(), settingsSource.getProxyPort());
        workClient.setWireEncoding(settingsSource.getWireEncoding());
        workClient.setPassive(settingsSource.getPassive());
        workClient.setLocalDir(settingsSource.getLocalDir());
        workClient.setCompression(settingsSource.getCompression());
        workClient.setErrorOnSizeCommand(settingsSource.getErrorOnSizeCommand());
        workClient.setProxyAuthentication(settingsSource.getProxyUsername(), settingsSource.getProxyPassword());
        workClient.setDataPortRange(settingsSource.getDataPortStart(), settingsSource.getDataPortEnd());
        workClient.setBlockTransferSize(settingsSource.getBlockTransferSize());
        workClient.setPortAddress(settingsSource.getPortAddress());
        workClient.setProxyType(settingsSource.getProxyType());

    }

    /**
     * Checks if this upload thread is running.
     *
     * @return true if running, false otherwise.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Aborts the background session.
     */
    public void disconnect() {
        try {
            // Exceptions from abort are swallowed so this call never throws to its caller.
            workClient.abort();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels transfer and aborts the background session.
     */
    public void cancel() {
        try {
            // The flag is set before aborting, so the loop sees it as soon as the aborted upload
            // returns.
            cancelRequested = true;
            workClient.abort();
        } catch (Exception e) {
        }
    }

    /**
     * Checks if this transfer failed.
     *
     * @return true if failure occurred, false otherwise.
     */
    public boolean hasFailed() {
        return failed;
    }

    /**
     * Gets the error message of this transfer if failed.
     *
     * @return error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    //implementation of Runnable

    /**
     * Uploads the queued files.
     */
    @Override
    public void run() {

        try {
            // A connect failure goes to the outer catch and marks the thread failed, and the
            // finally block still runs.
            workClient.connect();

            // Mode 1 selects ASCII, 2 binary and 0 automatic; other values leave the copied
            // settings in place.
            if (workClient.getTransferMode() == 1) {
                workClient.setAscii();
            } else if (workClient.getTransferMode() == 2) {
                workClient.setBinary();
            } else if (workClient.getTransferMode() == 0) {
                workClient.setAuto(true);
            }

            running = true;


            for (Enumeration files = fileNames.elements(); files.hasMoreElements();) {
                if (cancelRequested) {
                    break;
                }

                // Clears any cancelled state from an earlier aborted file before this file's
                // errors are judged.
                workClient.resetCancelled();
                workClient.setRemoteDir(remoteDir);

                String fileName = (String) files.nextElement();

                currentFile = new File(fileName);

                // Unlike the remote-directory reset above, the local directory is never changed
                // per file; only the remote side follows the relative path.
                String temp = PathUtil.getRelativePath(localRoot, currentFile);

                if (temp != null) {
                    if (!temp.equals("")) {
                        // Changes into the relative path starting from remoteDir; a null or empty
                        // path leaves the session in remoteDir.
                        RemoteSession.changeDirectory(workClient, temp);
                    }
                }

                try {
                    // Directories and other non-regular entries fall through with no upload and no
                    // event.
                    if (currentFile.isFile()) {
                        //send as file
                        workClient.uploadFile(remoteRoot, currentFile);

                        // Empty files and non-recursive runs skip verification, as do sessions
                        // whose settings source does not report support.
                        if (currentFile.length() > 0) {
                            if (recursive) {
                                if (settingsSource.supports(STRINGS[1])) {
                                    // The remote path to verify is the session's current directory
                                    // followed by the file name.
                                    String remoteDirectory = workClient.getCurrentDir();
                                    if (!remoteDirectory.endsWith("")) {
                                        if (!remoteDirectory.endsWith("")) {
                                            remoteDirectory += "";
                                        }
                                    }

                                    if (!workClient.verifyUpload(currentFile, remoteDirectory + currentFile.getName())) {
                                        // Raised as a TransferException so a failed check is
                                        // reported exactly like a failed upload.
                                        throw new TransferException(STRINGS[0]);
                                    }
                                }
                            }
                        }
                    }
                } catch (TransferException e) {
                    // a cancelled transfer is not reported as a failure
                    if (!workClient.isCancelled()) {
                        failed = true;
                        errorMessage = e.getMessage();

                        // Listeners of the owner that are not ProgressListener instances are
                        // skipped.
                        Iterator itListeners = RemoteSession.getListeners(owner).iterator();

                        while (itListeners.hasNext()) {
                            EntryVisitor entry = (EntryVisitor) itListeners.next();

                            if (!(entry instanceof ProgressListener)) {
                                continue;
                            }

                            ProgressListener listener = (ProgressListener) entry;

                            // The event carries the file name, the session's current remote
                            // directory, the local path and code 0.
                            listener.transferError(new StatusEntry(this, currentFile.getName(), workClient.getCurrentDir(), currentFile.getPath(), 0));
                        }

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // a session that fails ends the thread as a failure
            failed = true;
            // An exception here stops the loop, leaving the remaining files untried.
            errorMessage = e.getMessage();
        } finally {
            // Runs on every path, so the session is always disconnected and isRunning becomes
            // false when run ends.
            workClient.disconnect();
            running = false;
        }
    }
}
