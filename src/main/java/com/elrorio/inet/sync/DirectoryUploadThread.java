/*
 * Uploads a list of file names on a background thread through a private session whose settings are
 * copied from another session when the thread is built. run connects that session, applies the
 * transfer mode, then for each name points the session at the remote and local directories
 * (narrowed by the name's path relative to the remote directory), uploads the file and, when
 * asked, verifies it. A per-file TransferException marks the thread failed and is reported to the
 * owner's progress listeners, and the loop goes on. Any other exception ends the loop. Other
 * threads poll isRunning, hasFailed and getErrorMessage, and may call cancel or disconnect to
 * abort the session.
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
 * Background thread that uploads a list of files through its own session.
 *
 */
class DirectoryUploadThread extends Thread {
    /**
     * Supplies the connection settings copied in the constructor, and is the session asked whether
     * verification is supported.
     */
    private RemoteSession settingsSource = null;
    /**
     * Private session created in the constructor; run connects and disconnects it, while cancel
     * and disconnect abort it from the calling thread.
     */
    private RemoteSession workClient = null;
    /**
     * Each element is cast to String in run and turned into a File, so a non-String element throws
     * and ends the whole run as a failure.
     */
    private Vector fileNames = null;
    /**
     * One of three conditions that must all hold before an upload is verified.
     */
    private boolean recursive = false;
    private String remoteDir = null;
    private File localDir = null;
    /**
     * Starts true, so isRunning reports true even before the thread is started; only the finally
     * block of run sets it false.
     */
    private boolean running = true;

    /**
     * Set by cancel and checked only at the top of each loop pass, so the file in progress is
     * ended by the abort, not by this flag.
     */
    private boolean cancelRequested = false;

    /**
     * Once set it is never cleared, so one failed file marks the whole thread as failed.
     */
    private boolean failed = false;
    /**
     * Overwritten by each later failure, so it holds the most recent error.
     */
    private String errorMessage = null;
    /**
     * Session whose listener list receives transferError events for failed files.
     */
    final RemoteSession owner;
    /**
     * Entry 0 is the message for a failed verification; entry 1 is the name passed to supports
     * before verifying.
     */
    private static final String[] STRINGS;

    static {
        // Both entries are built the same way: each char is XORed with a key chosen by its index
        // modulo 5 (48, 93, 30, 67, 14), and the result is interned.
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 14;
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
                    key = 48;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 14;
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
    public DirectoryUploadThread(RemoteSession ownerRemoteSession, RemoteSession settingsSource, Vector fileNames, boolean recursive, String remoteDir, File localDir) {
        this.owner = ownerRemoteSession;
        this.settingsSource = settingsSource;
        this.fileNames = fileNames;
        this.recursive = recursive;
        this.remoteDir = remoteDir;
        this.localDir = localDir;

        // A new session is built from host, user and password, then the listed settings are copied
        // one by one, so uploads use the same options over a separate connection.
        workClient = new RemoteSession(settingsSource.getHostname(), settingsSource.getUsername(), settingsSource.getPassword());
        workClient.setTimeout(settingsSource.getTimeout());
        workClient.setPort(settingsSource.getPort());
        workClient.setAccount(settingsSource.getAccount());
        workClient.setDebugStream(settingsSource.getDebugStream());
        // This starting remote directory is replaced for every file in run.
        workClient.setRemoteDir(settingsSource.getRemoteDir());
        workClient.setAuto(settingsSource.getAuto());
        workClient.setLinger(settingsSource.getLinger());
        workClient.setDebug(settingsSource.getDebug());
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
        // Exceptions from abort are ignored, so the caller is never interrupted by a failure to
        // abort.
        try {
            workClient.abort();
        } catch (Exception e) {
        }
    }

    /**
     * Cancels transfer and aborts the background session.
     */
    public void cancel() {
        try {
            // The flag is set before the abort, so when the aborted upload returns the loop stops
            // at its next check.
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
            // A failed connect goes to the outer catch, which marks the thread failed; the finally
            // block still disconnects.
            workClient.connect();

            // Mode 1 selects ASCII, 2 binary and 0 automatic; any other value keeps the settings
            // copied in the constructor.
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

                // Clears the cancelled state left by an earlier aborted file, so this file's
                // errors are judged on their own.
                workClient.resetCancelled();
                // Both directories are reset for each file because the step below may have changed
                // them for the previous one.
                workClient.setRemoteDir(remoteDir);
                workClient.setLocalDir(localDir);

                String fileName = (String) files.nextElement();

                File currentFile = new File(fileName);

                // When the relative path is non-null and non-empty, the session moves to it and
                // its local directory is resolved from it; otherwise the defaults set just above
                // stay in force.
                String temp = PathUtil.getRelativePath(new File(remoteDir), currentFile);

                if (temp != null && !temp.equals("")) {
                    workClient.setRemoteDir(temp);
                    workClient.setLocalDir(workClient.resolveLocalDir(temp));
                }

                try {
                    // Only the bare file name is passed, so the directories set above decide where
                    // the file is read from and written to.
                    workClient.upload(currentFile.getName());

                    // Local path is the session's local directory followed directly by the name;
                    // it is used for the size check and for verification.
                    File localFile = new File(workClient.getLocalDir() + "" + currentFile.getName());

                    // Verification needs a non-empty local file, recursive mode, and support
                    // reported by the settings session, not by the working session.
                    if (localFile.length() > 0 && recursive && settingsSource.supports(STRINGS[1])) {
                        String remoteDirectory = workClient.getCurrentDir();
                        if (!remoteDirectory.endsWith("")) {
                            if (!remoteDirectory.endsWith("")) {
                                remoteDirectory = remoteDirectory + "";
                            }
                        }

                        // A failed verification is turned into a TransferException so it is
                        // handled by the same catch as a failed upload.
                        if (!workClient.verifyUpload(localFile, remoteDirectory + currentFile.getName())) {
                            throw new TransferException(STRINGS[0]);
                        }
                    }
                } catch (TransferException e) {
                    // a cancelled transfer is not reported as a failure
                    if (workClient.isCancelled()) {
                        continue;
                    }

                    failed = true;
                    errorMessage = e.getMessage();

                    // Only listeners that are ProgressListener instances get the event, with the
                    // file name, remoteDir plus the relative path, the local path built with
                    // separators, and code 1.
                    Iterator itListeners = RemoteSession.getListeners(owner).iterator();

                    while (itListeners.hasNext()) {
                        EntryVisitor entry = (EntryVisitor) itListeners.next();

                        if (entry instanceof ProgressListener) {
                            ((ProgressListener) entry).transferError(new StatusEntry(this, currentFile.getName(), remoteDir + "" + temp,
                                    localDir + File.separator + temp + File.separator + currentFile.getName(), 1));
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // a session that fails ends the thread as a failure
            failed = true;
            // An exception here ends the loop, so the remaining files are not attempted.
            errorMessage = e.getMessage();
        } finally {
            // Runs on every path, so the session is always disconnected and isRunning turns false
            // when run ends.
            workClient.disconnect();
            running = false;
        }
    }
}
