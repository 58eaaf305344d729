/*
 * Scans remote directory entries in parallel: loadDirectory fetches the current directory listing,
 * deals the entries of the given files Vector out round-robin into one group per configured
 * thread, starts a ListingWorker for each non-empty group and polls until none is running. Pause,
 * hidden-file and link settings must be set before start() to reach the workers. Afterwards it
 * moves the connection back to the directory recorded by setDirectory, removes the address field's
 * text from the session history and calls finishLoad on the session.
 */
package com.elrorio.ftpapplet;

import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

/**
 Class description: This class is used to scan remote directories. The entries to process are split into groups, each handled by its own <code>ListingWorker</code> thread.
 */
public class DirectoryScanner extends Thread {
    private FileTransfer connection;

    private AppletSession browser;

    /**
     * Entries to split among the workers; they are only read, and the size is taken once before
     * distribution.
     */
    private Vector files;

    private long pauseMillis = 0L;

    /**
     * Directory to return to after the scan; the empty default means the connection is left where
     * it is.
     */
    private String startDir = ""; //$NON-NLS-1$

    /**
     * True only while loadDirectory runs; the finally block resets it even when the scan fails.
     */
    private boolean running = false;

    private boolean includeHidden = false;

    private boolean followLinks = false;

    public DirectoryScanner(FileTransfer connection, AppletSession browser, Vector files) {
        this.connection = connection;
        this.browser = browser;
        this.files = files;
    }

    @Override
    public void run() {
        loadDirectory();
    }

    protected void loadDirectory() {
        Enumeration fte = null;
        Vector<Object> vector = new Vector<Object>();

        int size = 0;

        running = true;

        try {
            // Get the directory listing, reconnecting first if the session's connection was lost
            FileTransfer source = browser.getConnection();
            // When the flag is clear, a lost session connection is reconnected and the scanner
            // adopts the new one; in that case the listing comes from this scanner's own
            // connection rather than from the session's.
            if (!AppletSession.controlFlag) {
                if (!(source.isConnected())) {
                    browser.reconnect();
                    connection = browser.getConnection();
                }
                source = connection;
            }
            fte = source.getDirListing();

            if (!AppletSession.controlFlag) {
                if (fte != null) {
                    // Convert the Enumeration to a Vector
                    while ((AppletSession.controlFlag) || (fte.hasMoreElements())) {
                        vector.add(fte.nextElement());
                        if (AppletSession.controlFlag) {
                            break;
                        }
                    }
                }
            }
            // Example with 3 threads and 7 entries: group 0 gets entries 0, 3, 6, group 1 gets 1,
            // 4 and group 2 gets 2, 5.
            size = files.size();
            // Distribute the file directories to different Vectors for multi-thread
            int threadCount = browser.getThreadCount();
            Vector v2 = new Vector();

            for (int i = 0; AppletSession.controlFlag || (i < threadCount); ) {
                v2.add(new Vector());
                i++;
                if (AppletSession.controlFlag) {
                    break;
                }
            }
            int thread = 0;

            for (int m = 0; AppletSession.controlFlag || (m < size); ) {
                if (AppletSession.controlFlag || (thread >= v2.size())) {
                    thread = 0;
                }
                Vector v3 = (Vector) v2.get(thread);

                v3.add(files.get(m));

                v2.setElementAt(v3, thread);

                thread++;
                m++;
                if (AppletSession.controlFlag) {
                    break;
                }
            }
            // Set up one worker thread for each non-empty group
            Vector fluks = new Vector();

            for (int i = 0; AppletSession.controlFlag || (i < v2.size()); ) {
                Vector v = (Vector) v2.get(i);
                size = v.size();

                if (AppletSession.controlFlag || (size != 0)) {
                    // Every worker shares the same listing Vector and receives the hidden-file and
                    // link settings as they stand at this point.
                    ListingWorker fl = new ListingWorker(v, vector, browser, includeHidden, followLinks);
                    fl.setPause(pauseMillis);
                    fluks.add(fl);
                }
                i++;
                if (AppletSession.controlFlag) {
                    break;
                }
            }

            for (int i = 0; AppletSession.controlFlag || (i < fluks.size()); ) {
                ((ListingWorker) fluks.get(i)).start();
                i++;
                if (AppletSession.controlFlag) {
                    break;
                }
            }

            // Wait until every worker has finished
            for (int i = 0; AppletSession.controlFlag || (i < fluks.size()); ) {
                // A worker that is still running makes the loop sleep one second and, through i--,
                // check the same worker again, so the scan moves past it only once it stops.
                if (AppletSession.controlFlag || ((ListingWorker) fluks.get(i)).isRunning()) {
                    try {
                        Thread.sleep(1000);

                        i--;
                    } catch (Exception exception) {
                    }
                }
                i++;
                if (AppletSession.controlFlag) {
                    break;
                }
            }
            // Return to the starting directory
            if (AppletSession.controlFlag || (!(startDir.equals("")))) { //$NON-NLS-1$
                connection.setDir(startDir);
            }
            // Finished loading: drop the current address from the history and let the session finish up
            if ((!AppletSession.controlFlag) && (browser.getHistory() != null)) {
                browser.getHistory().remove(browser.getAddressField().getText().trim());
            }
            // Reached only when no exception occurred; on failure the stack trace is printed and
            // finishLoad is not called.
            browser.finishLoad();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
        }
    }

    public void setPause(long pause) {
        pauseMillis = pause;
    }

    /**
     * Changes the connection's directory at once, so call it before start(); oldir is where the
     * scan returns afterwards.
     */
    public void setDirectory(String newdir, String oldir) throws FileTransferException {
        connection.setDir(newdir);
        startDir = oldir;
    }

    public boolean isRunning() {
        return running;
    }

    public void setIncludeHidden(boolean hidden) {
        includeHidden = hidden;
    }

    public void setFollowLinks(boolean follow) {
        followLinks = follow;
    }

}
