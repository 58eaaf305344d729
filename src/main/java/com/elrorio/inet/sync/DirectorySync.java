/*
 * Copies files from one RemoteFile connection to another by sending commands to both ends and
 * reporting progress to registered EntryListeners. synchronize walks a source folder recursively,
 * calling transfer for each file and mirroring each subfolder on the target, while
 * transferMatching transfers only the files in the current listing whose names pass
 * matchesPattern. Each transfer connects both sides, picks a mode by probing a command, fires a
 * started event, passes part of the source's reply to the target, runs two command threads, waits
 * for the second, fires a finished event and restores the mode. Command texts are XOR-decoded once
 * in the static initializer.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.EntryListener;
import com.elrorio.inet.ftp.FileEvent;
import com.elrorio.inet.ftp.ListingErrorEvent;
import com.elrorio.inet.ftp.ListingEvent;
import com.elrorio.inet.ftp.ListingEntry;
import com.elrorio.inet.ftp.RemoteFile;
import com.elrorio.inet.ftp.TransferException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>DirectorySync</code> contains methods
 * for copying one file, all files recursively or all files
 * matching wildcards from one <code>Session</code> to another.
 *
 * @see     RemoteFile
 * @see     EntryListener
 */
public class DirectorySync {
    private Vector listeners = new Vector();
    private static final String strings[];

    static {
        // The five decoded strings are gathered here and assigned to the final field only once, at
        // the end of the block.
        String decoded[] = new String[5];
        char chars[] = "".toCharArray();
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            // buffer aliases chars, so each XOR rewrites the array in place before it becomes a
            // String.
            char buffer[] = chars;
            int pos = i;
            char c = buffer[pos];
            char key;
            // The key repeats every five chars, so for example index 7 gives 7 % 5 = 2 and is
            // XORed with '.'.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;

                case 1:
                    key = 6;
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '0';
                    break;

                default:
                    key = '\037';
                    break;
            }
            buffer[pos] = (char) (c ^ key);
        }

        decoded[0] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; length > i; i++) {
            char buffer[] = chars;
            int pos = i;
            char c = buffer[pos];
            char key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;

                case 1:
                    key = 6;
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '0';
                    break;

                default:
                    key = '\037';
                    break;
            }
            buffer[pos] = (char) (c ^ key);
        }

        decoded[1] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; length > i; i++) {
            char buffer[] = chars;
            int pos = i;
            char c = buffer[pos];
            char key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;

                case 1:
                    key = 6;
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '0';
                    break;

                default:
                    key = '\037';
                    break;
            }
            buffer[pos] = (char) (c ^ key);
        }

        decoded[2] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; length > i; i++) {
            char buffer[] = chars;
            int pos = i;
            char c = buffer[pos];
            char key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;

                case 1:
                    key = 6;
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '0';
                    break;

                default:
                    key = '\037';
                    break;
            }
            buffer[pos] = (char) (c ^ key);
        }

        decoded[3] = (new String(chars)).intern();
        chars = "".toCharArray();
        length = chars.length;

        for (int i = 0; length > i; i++) {
            char buffer[] = chars;
            int pos = i;
            char c = buffer[pos];
            char key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;

                case 1:
                    key = 6;
                    break;

                case 2:
                    key = '.';
                    break;

                case 3:
                    key = '0';
                    break;

                default:
                    key = '\037';
                    break;
            }
            buffer[pos] = (char) (c ^ key);
        }

        decoded[4] = (new String(chars)).intern();
        strings = decoded;
    }

    /**
     * Add <code>EntryListener</code> to the <code>DirectorySync</code>.
     *
     * @param entrylistener <code>EntryListener</code>
     */
    public synchronized void addListener(EntryListener entrylistener) {
        // Duplicates are allowed, so a listener added twice receives every event twice.
        listeners.addElement(entrylistener);
    }

    /**
     * Remove <code>EntryListener</code> from the <code>DirectorySync</code>.
     *
     * @param entrylistener <code>EntryListener</code>
     */
    public synchronized void removeListener(EntryListener entrylistener) {
        // removeElement drops only the first match, so a listener added twice must be removed
        // twice.
        if (listeners.contains(entrylistener))
            listeners.removeElement(entrylistener);
    }

    /**
     * Connects both sessions if they are not connected yet.
     */
    private void prepare(RemoteFile session, RemoteFile target) throws TransferException {
        // Each side reconnects to its own stored host and port; an already connected side is left
        // alone.
        if (!session.isConnected())
            session.connect(session.getHost(), session.getPort());
        if (!target.isConnected())
            target.connect(target.getHost(), target.getPort());
    }

    /**
     * Synchronize the given folder in the target.  Every file of the folder
     * is transferred to the target and subfolders are synchronized recursively.
     *
     * @param session      <code>Session</code>
     * @param target         <code>Session</code>
     * @param folder       <code>String</code>
     */
    public void synchronize(RemoteFile session, RemoteFile target, String folder) throws TransferException {
        prepare(session, target);
        TransferException error = null;
        // The starting directories are saved so the finally block can return both sides to them,
        // even when a transfer fails.
        String sessionDir = session.getRemoteDir();
        String targetDir = target.getRemoteDir();
        session.changeRemoteDir(folder);
        // Any failure to create the folder is ignored, so an existing target folder does not stop
        // the run; the changeRemoteDir call below is what must succeed.
        try {
            target.createRemoteDir(folder);
        } catch (Exception ignored) {
        }
        target.changeRemoteDir(folder);
        try {
            // Subfolders recurse with their bare names, which works because both sides are already
            // inside the current folder and each nested call restores them on exit.
            Enumeration enumeration = session.listCurrent();
            do {
                if (!enumeration.hasMoreElements())
                    break;
                ListingEntry listingEntry = (ListingEntry) enumeration.nextElement();
                if (!listingEntry.isDirectory())
                    transfer(session, target, listingEntry.getFilename());
                else
                    synchronize(session, target, listingEntry.getFilename());
            } while (true);
        } catch (TransferException transferexception) {
            // The first TransferException ends the listing loop and is rethrown only after both
            // directories are restored.
            error = transferexception;
        } finally {
            session.changeRemoteDir(sessionDir);
            target.changeRemoteDir(targetDir);
        }
        if (error != null)
            throw error;
        else
            return;
    }

    /**
     * Transfer specific file to target folder.
     * @param session <code>Session</code>
     * @param target <code>Session</code>
     * @param fileName <code>String</code>
     * @throws TransferException
     */
    public void transfer(final RemoteFile session, final RemoteFile target, String fileName) throws TransferException {
        prepare(session, target);
        boolean unique;
        try {
            // If either side rejects this probe, unique becomes false and the transfer falls back
            // to setting data protection on both sides.
            session.executeCommand(strings[4]);
            target.executeCommand(strings[4]);
            unique = true;
        } catch (TransferException ignored) {
            unique = false;
        }
        if (unique) {
            // In the probed mode only the source gets the extra commands, here before the copy and
            // after it at the end.
            session.executeCommand(strings[3]);
        } else {
            session.setDataProtection('C');
            target.setDataProtection('C');
        }
        fireStarted(session, target, fileName);
        // The source's reply is what the target is given; the substring below assumes the reply
        // holds both delimiters.
        String newfile = session.executeCommand(strings[1]);
        // pass the part of the source reply between the delimiters on to the target
        String file = newfile.substring(newfile.indexOf("") + 1, newfile.lastIndexOf(""));
        target.executeCommand(strings[0] + file);
        (new RemoteCommandThread(this, session, target, fileName)).start();
        AltRemoteCommandThread thread = new AltRemoteCommandThread(this, session, target, fileName);
        thread.start();
        // wait until the second command thread has finished
        do {
            if (!thread.isAlive())
                break;
            try {
                // Polls every 100 ms; an interrupt during the sleep is swallowed and polling
                // continues.
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        } while (true);
        fireFinished(session, target, fileName);
        if (unique)
            session.executeCommand(strings[2]);
        else {
            session.setDataProtection('P');
            target.setDataProtection('P');
        }
    }

    /**
     * Transfer all files in target folder which match pattern.
     * @param session <code>Session</code>
     * @param target <code>Session</code>
     * @param filePattern <code>String</code>
     * @throws TransferException
     */
    public void transferMatching(RemoteFile session, RemoteFile target, String filePattern) throws TransferException {
        // The listing is taken from the session's current directory without calling prepare first;
        // prepare runs later inside each transfer call.
        Enumeration enumeration = session.listCurrent();
        do {
            if (!enumeration.hasMoreElements())
                break;
            ListingEntry listingEntry = (ListingEntry) enumeration.nextElement();
            String name = listingEntry.getFilename();
            // Directories are skipped, not recursed into, so only files directly in the current
            // directory are matched.
            if (!listingEntry.isDirectory() && matchesPattern(name, filePattern))
                transfer(session, target, name);
        } while (true);
    }

    /**
     * Fire a <code>started</code> event.
     */
    protected void fireStarted(RemoteFile session, RemoteFile target, String fileName) {
        Vector entryListeners = null;
        FileEvent entryEvent = new FileEvent(session, target, fileName);
        synchronized (this) {
            // The list is cloned under the lock so listeners can be added or removed during a
            // callback, and callbacks run without the lock held.
            entryListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < entryListeners.size(); i++) {
            EntryListener entryListener = (EntryListener) entryListeners.elementAt(i);
            entryListener.onFileEvent(entryEvent);
        }

    }

    /**
     * Fire a <code>finished</code> event.
     */
    protected void fireFinished(RemoteFile session, RemoteFile target, String fileName) {
        Vector entryListeners = null;
        // Finished events go to onStatusEvent as a ListingEvent, while started events use
        // onFileEvent with a FileEvent.
        ListingEvent entryEvent = new ListingEvent(session, target, fileName);
        synchronized (this) {
            entryListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < entryListeners.size(); i++) {
            EntryListener entryListener = (EntryListener) entryListeners.elementAt(i);
            entryListener.onStatusEvent(entryEvent);
        }

    }

    /**
     * Fire an <code>error</code> event
     */
    protected void fireError(RemoteFile session, RemoteFile target, String fileName, Exception exception) {
        Vector entryListeners = null;
        // Error events carry the exception and reach each listener in the order they were added.
        ListingErrorEvent entryErrorEvent = new ListingErrorEvent(session, target, fileName, exception);
        synchronized (this) {
            entryListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < entryListeners.size(); i++) {
            EntryListener entryListener = (EntryListener) entryListeners.elementAt(i);
            entryListener.onErrorEvent(entryErrorEvent);
        }

    }

    /**
     * Compare file string with pattern.
     * @param name <code>String</code>
     * @param pattern <code>String</code>
     * @return <code>true</code> if the name matches the pattern
     */
    private static boolean matchesPattern(String name, String pattern) {
        // Checks run in order: a pattern equal to the first literal matches every name, then an
        // exact match, then a leading marker matches names ending with the rest of the pattern,
        // then a trailing marker matches names starting with the part before its last occurrence;
        // anything else fails. For example, a five-char pattern with the leading marker compares
        // its last four chars with the end of the name.
        return pattern.equals("") ? true : name.equals(pattern) ? true : pattern.startsWith("") && name.endsWith(pattern.substring(1)) ? true : !pattern.endsWith("") ? false : name.startsWith(pattern.substring(0, pattern.lastIndexOf("")));
    }
}
