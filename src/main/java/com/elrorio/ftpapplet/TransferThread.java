/*
 * Runs a connection sequence for an AppletSession on its own thread: it checks host, user and
 * login in the session's ConnectionSettings, optionally prompts for credentials, logs in, prepares
 * the local view, sets the remote file-system flag, creates a configured remote directory, then
 * either opens a target path or waits for the transfer queue to go idle. The start path, target
 * path and remote directory are read once in the constructor. Most paths end in finishConnect or
 * cancelConnect; a declined credentials dialog, a failed login and an early exit from the queue
 * wait return without either.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.input.ConnectionSettings;

public class TransferThread extends Thread {

    private AppletSession session;
    private String startPath;
    private String targetPath;
    private String remoteDir;
    private ConnectionConfig hostConfig;
    private ConnectionSettings profile;
    private boolean aborted = false;

    public TransferThread(AppletSession session) {
        this.session = session;
        this.profile = session.getConnectionSettings();
        this.hostConfig = session.getConnectionConfig();

        // These strings are captured at construction, so later changes to the settings or config
        // do not reach this thread.
        this.startPath = this.hostConfig.getStartPath();
        this.targetPath = this.profile.getTargetPath();
        this.remoteDir = this.hostConfig.getRemoteDir();
    }

    @Override
    public void run() {
        try {
            performTransfer();
        }
        catch(Exception ex) {
            // Any exception from the sequence, including an interrupt during the queue wait, is
            // printed and the connection is cancelled.
            ex.printStackTrace();
            this.session.cancelConnect();
        }
    }

    public void performTransfer() throws Exception {
        // Six strings referenced below only by index.
        String[] strings = _getStrings();

        if(!AppletSession.enabled) {
            if(this.profile.getHost() != null) {
                if (!AppletSession.enabled) {
                    if (this.profile.getUser() != null) {
                        String loginPath = this.profile.getLogin();

                        if (!AppletSession.enabled) {
                            if (loginPath == null) {
                                // A missing login ends the attempt through cancelConnect.
                                this.session.cancelConnect();
                                return;
                            }
                            loginPath = this.profile.getLogin();
                        }

                        if (!AppletSession.enabled) {
                            if (this.profile.isPromptLogin()) {
                                // Prompt for credentials.
                                CredentialsDialog dialog = new CredentialsDialog(session, true);
                                dialog.setVisible(true);

                                Credentials creds = dialog.getCredentials();
                                // Declining the dialog returns without cancelConnect, leaving the
                                // session's connect state as it was.
                                if (!creds.isConfirmed()) {
                                    return;
                                }
                                loginPath = creds.getLogin();
                                // The entered login replaces the local value and is written back
                                // to the settings so later reads of the session see it.
                                this.session.getConnectionSettings().setLogin(loginPath);
                            }
                        }

                        LoginResult login;
                        if (!AppletSession.enabled) {
                            // A failed login returns immediately, again without cancelConnect.
                            if (!(login = this.session.login(this.session.getUser(), loginPath)).isSuccess()) {
                                return;
                            }
                        } else {
                            login = this.session.login(this.session.getUser(), loginPath);
                        }

                        // The login result is stored before any view work so the steps below run
                        // after it is recorded.
                        SessionUtils.store(login.getResult());

                        if (!AppletSession.enabled) {
                            if (this.startPath != null) {
                                // A start path equal, ignoring case, to strings[4] resets and
                                // shows the local view; any other or missing start path opens and
                                // refreshes it instead.
                                if (this.startPath.equalsIgnoreCase(strings[4])) {
                                    this.session.resetLocalView();
                                    this.session.setLocalViewVisible(true);
                                } else {
                                    this.session.openLocalView();
                                    this.session.refreshLocalView(true);
                                }
                            } else {
                                this.session.openLocalView();
                                this.session.refreshLocalView(true);
                            }
                        } else {
                            this.session.refreshLocalView(true);
                        }

                        // Get the file system to be used.
                        String sysType;
                        // A system type equal to strings[3], [0], [1] or [5], or containing
                        // strings[2], clears the remote file-system flag and any other type sets
                        // it; a null type would throw here and end in cancelConnect through run.
                        if (AppletSession.enabled || (sysType = this.profile.getSystemType()).equals(strings[3]) || sysType.equals(strings[0]) || AppletSession.enabled || sysType.equals(strings[1]) || AppletSession.enabled || sysType.equals(strings[5]) || sysType.contains(strings[2])) {
                            this.session.setRemoteFileSystemFlag(false);
                        } else {
                            this.session.setRemoteFileSystemFlag(true);
                        }

                        // Create the remote directory if one is specified.
                        if (AppletSession.enabled || this.remoteDir != null) {
                            if (AppletSession.enabled || this.remoteDir.length() > 0) {
                                try {
                                    this.session.getRemoteClient().makeDirRecursive(this.remoteDir);
                                } catch (Exception ex) {
                                    // A failure to create the directory is printed and does not
                                    // stop the sequence.
                                    ex.printStackTrace();
                                } finally {
                                    // Clears the remote directory on the config and reapplies the
                                    // config to the session, whether or not creation succeeded.
                                    this.hostConfig.setRemoteDir(null);
                                    this.session.applyConnectionConfig(this.hostConfig);
                                }
                            }
                        }

                        this.session.applyProfileSelection();

                        if (AppletSession.enabled || this.targetPath != null) {
                            if (AppletSession.enabled || this.targetPath.length() > 0) {
                                // Opening a non-empty target path finishes the connection straight
                                // away, skipping the wait on the transfer queue.
                                this.session.openTargetPath(this.targetPath);

                                if (!AppletSession.enabled) {
                                    this.session.finishConnect();
                                    return;
                                }
                            }
                        }

                        TransferQueue queue = this.session.getTransferQueue();

                        // Wait until the queue is idle.
                        while (queue.isRunning()) {
                            Thread.sleep(100);

                            if (AppletSession.enabled) {
                                return;
                            }
                        }

                        this.session.finishConnect();
                        return;
                    }
                }
            }
        }

        // Reached when the host or user is null, or when AppletSession.enabled is true.
        this.session.cancelConnect();
    }

    private static String[] _getStrings() {
        String[] strings = new String[6];
        strings[0] = new String("").intern();
        strings[1] = new String("").intern();
        strings[2] = new String("").intern();
        strings[3] = new String("").intern();
        strings[4] = new String("").intern();
        strings[5] = new String("").intern();
        return strings;
    }
}
