/*
 * Runs a batch of uploads on a background thread through a session of its own, built in the
 * constructor as a copy of the source session's settings. run() connects that session, applies the
 * transfer mode and walks the Vector of local paths. cancel() and closeSession() may be called
 * from another thread to interrupt the session, and isRunning(), hasFailed() and getErrorMessage()
 * report progress and outcome. A TransferException for one file is recorded and reported to the
 * ProgressListener entries among the owner's listeners, and the loop then goes on; any other
 * exception ends the whole run.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

// Referenced classes of package com.elrorio.inet.ftp:
//            RemoteFile, TransferException, EntryVisitor, ProgressListener, StatusEntry

class FileUploadThread extends Thread
{

    /**
     * remotefile1 becomes the owner, whose transport listeners receive failure reports.
     * remotefile2 is the source whose settings are copied, so it must not be null: it is read
     * straight away.
     */
    public FileUploadThread(RemoteFile remotefile1, RemoteFile remotefile2, String s, Vector vector, String s1, File file, boolean flag)
    {

        super();
        this.owner = remotefile1;
        sourceSession = null;
        session = null;
        remotePath = null;
        files = null;
        localDir = null;
        // running starts as true before run() begins, so isRunning() already reports true between
        // construction and the connect.
        running = true;
        currentFile = null;
        baseDir = null;
        recursive = false;
        cancelled = false;
        failed = false;
        errorMessage = null;
        sourceSession = remotefile2;
        remotePath = s;
        files = vector;
        localDir = s1;
        baseDir = file;
        recursive = flag;
        // Copy the settings of the source session into a session of its own
        session = new RemoteFile(remotefile2.getHost(), remotefile2.getUser(), remotefile2.getPassword());
        RemoteFile.getTransport(session).setAccount(RemoteFile.getTransport(remotefile2).getAccount());
        session.setTimeout(remotefile2.getTimeout());
        session.setPort(remotefile2.getPort());
        RemoteFile.getTransport(session).setConnectionType(RemoteFile.getTransport(remotefile2).getConnectionType());
        RemoteFile.getTransport(session).setAuto(RemoteFile.getTransport(remotefile2).getAuto());
        RemoteFile.getTransport(session).setLinger(RemoteFile.getTransport(remotefile2).getLinger());
        session.setLogStream(remotefile2.getLogStream());
        RemoteFile.getTransport(session).setEncoding(RemoteFile.getTransport(remotefile2).getEncoding());
        RemoteFile.getTransport(session).setMinPort(RemoteFile.getTransport(remotefile2).getMinPort());
        RemoteFile.getTransport(session).setMaxPort(RemoteFile.getTransport(remotefile2).getMaxPort());
        session.setPassiveMode(remotefile2.isPassiveMode());
        session.setOption(remotefile2.isDebug());
        session.setLocalDir(remotefile2.getLocalDir());
        session.setFileTransferPath(remotefile2.getDataDir());
        // Compression is copied inside its own try, so an exception there is dropped and the
        // remaining settings are still copied.
        try
        {
            RemoteFile.getTransport(session).setCompression(RemoteFile.getTransport(remotefile2).getCompression());
        }
        catch(Exception exception)
        {
            ;
        }
        session.setBufferLimit(remotefile2.getBufferSize());
        RemoteFile.getTransport(session).setProxy(RemoteFile.getTransport(remotefile2).getProxyHost(), RemoteFile.getTransport(remotefile2).getProxyPort());
        RemoteFile.getTransport(session).setProxyCredentials(RemoteFile.getTransport(remotefile2).getProxyUsername(), RemoteFile.getTransport(remotefile2).getProxyPassword());
        RemoteFile.getTransport(session).setProxyType(RemoteFile.getTransport(remotefile2).getProxyType());
        RemoteFile.getTransport(session).setExtendedPassive(RemoteFile.getTransport(remotefile2).isExtendedPassive());
        RemoteFile.getTransport(session).setDataAddress(RemoteFile.getTransport(remotefile2).getDataAddress());
        session.setChunkSize(remotefile2.getChunkSize());
        RemoteFile.getTransport(session).setListeners(RemoteFile.getTransport(remotefile2).getListeners());
    }

    public boolean isRunning()
    {

        return running;
    }

    /**
     * Interrupts the session but does not set cancelled. The loop in run() stops only on that
     * flag, so after this it may go on to the next file. Any exception from interrupt is
     * swallowed.
     */
    public void closeSession()
    {
        try
        {
            session.interrupt();
        }
        catch(Exception exception)
        {
            ;
        }
    }

    /**
     * Sets cancelled before interrupting. The loop stops at its next pass, and a TransferException
     * seen while session.isInterrupted() is true is not recorded as a failure. running is not
     * cleared here; run() clears it when it ends.
     */
    public void cancel()
    {
        try
        {
            cancelled = true;
            session.interrupt();
        }
        catch(Exception exception) { }
    }

    public boolean hasFailed()
    {

        return failed;
    }

    public String getErrorMessage()
    {

        return errorMessage;
    }

    /**
     * For each path it resets the session, changes to localDir, creates the remote path relative
     * to baseDir and uploads regular files. The session is logged out and running set to false on
     * normal end, on an Exception and on any other Throwable.
     */
    public void run()
    {

        try
        {
            // If connect throws, the outer catch marks the run failed, logs out and returns before
            // any file is tried.
            session.connect(session.getHost(), session.getPort());
            running = true;
            // Apply the transfer mode of the session
            if(session.getMode() == 1)
                session.setAsciiMode();
            else
            if(session.getMode() == 2)
                session.setBinaryMode();
            else
            if(session.getMode() == 0)
                RemoteFile.getTransport(session).setAuto(true);
            // A mode other than 0, 1 or 2 leaves the settings as copied in the constructor. Every
            // element of files must be a String; any other type throws ClassCastException, which
            // the outer catch turns into a failed run.
            Enumeration enumeration = files.elements();
            while(enumeration.hasMoreElements())
            {
                // The flag is checked only before each file, so the file in progress finishes or
                // fails before the loop stops.
                if(cancelled)
                    break;
                // Done at the top of every pass so each file starts from the same state and
                // directory, whatever the previous pass left.
                session.resetState();
                session.changeRemoteDir(localDir);
                String s1 = (String)enumeration.nextElement();
                currentFile = new File(s1);
                String s = "";
                // When PathUtils returns null or an empty string, no remote directories are
                // created for this entry.
                s = PathUtils.relativePath(baseDir, currentFile);
                if(s != null && !s.equals(""))
                    RemoteFile.createRemotePath(session, s);
                // Directories and paths that are not regular files are skipped here, after their
                // remote path has already been created above.
                if(!currentFile.isFile())
                    continue;
                try
                {
                    // The second upload to the current remote directory needs all three
                    // conditions: a non-empty file, recursive set to true, and support for the
                    // strings[0] command on the source session's transport. A false result from
                    // uploadFile becomes a TransferException carrying strings[1], so it is handled
                    // like any other failed upload.
                    session.uploadWithSuffix(remotePath, currentFile);
                    long l = currentFile.length();
                    if(l > 0L && recursive && RemoteFile.getTransport(sourceSession).isCommandSupported(strings[0]))
                    {
                        String s2 = session.getRemoteDir();
                        if(!s2.endsWith("") && !s2.endsWith(""))
                            s2 = (new StringBuilder()).append(s2).append("").toString();
                        if(!session.uploadFile(currentFile, (new StringBuilder()).append(s2).append(currentFile.getName()).toString()))
                            throw new TransferException(strings[1]);
                    }
                }
                catch(TransferException transferexception)
                {
                    // A failure caused by an interrupt is not counted; the next pass checks
                    // cancelled to decide whether to stop.
                    if(session.isInterrupted())
                        continue;
                    // Only the latest failure is kept, so a later failed file overwrites the
                    // message of an earlier one.
                    failed = true;
                    errorMessage = transferexception.getMessage();
                    // Report the failed file to the error listeners of the owning session
                    Iterator iterator = RemoteFile.getTransport(owner).getListeners().iterator();
                    while(iterator.hasNext())
                    {
                        EntryVisitor listener = (EntryVisitor)iterator.next();
                        // Each ProgressListener gets a StatusEntry built from this thread, the
                        // file name, the session's current remote directory, the local path and
                        // the value 0.
                        if(listener instanceof ProgressListener)
                            ((ProgressListener)listener).onTransferEnd(new StatusEntry(this, currentFile.getName(), session.getRemoteDir(), currentFile.getPath(), 0));
                    }
                    transferexception.printStackTrace();
                }
            }
        }
        catch(Exception exception1)
        {
            // Any Exception outside the per-file catch, including one from connect,
            // createRemotePath or the mode calls, is recorded, and the run then logs out and
            // returns.
            failed = true;
            errorMessage = exception1.getMessage();
            session.logout();
            running = false;
            return;
        }
        catch(Throwable throwable)
        {
            // Any other Throwable gets the same logout and running reset, then is rethrown.
            session.logout();
            running = false;
            throw throwable;
        }
        session.logout();
        running = false;
    }

    /**
     * Read only to check command support; all transfers go through session.
     */
    private RemoteFile sourceSession;
    private RemoteFile session;
    /**
     * The transport listeners of this object receive the failure reports from run().
     */
    final RemoteFile owner;
    private String remotePath;
    private Vector files;
    private String localDir;
    private boolean running;
    private File currentFile;
    private File baseDir;
    private boolean recursive;
    private boolean cancelled;
    private boolean failed;
    private String errorMessage;
    /**
     * Filled by the static block. Index 0 is the command whose support is checked, and index 1 is
     * the message for a failed second upload.
     */
    private static final String strings[];

    /**
     * Each entry is built from a char array whose characters are XORed with one of five keys,
     * picked by index modulo 5. The result is then interned.
     */
    static
    {

        String as[] = new String[2];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            switch(j % 5)
            {
            case 0: // '\0'
                c ^= ':';
                break;

            case 1: // '\001'
                c ^= '\022';
                break;

            case 2: // '\002'
                c ^= ')';
                break;

            case 3: // '\003'
                c ^= '5';
                break;

            default:
                c ^= '\027';
                break;
            }
            ac[j] = c;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        i = ac.length;
        for(int k = 0; i > k; k++)
        {
            char c1 = ac[k];
            switch(k % 5)
            {
            case 0: // '\0'
                c1 ^= ':';
                break;

            case 1: // '\001'
                c1 ^= '\022';
                break;

            case 2: // '\002'
                c1 ^= ')';
                break;

            case 3: // '\003'
                c1 ^= '5';
                break;

            default:
                c1 ^= '\027';
                break;
            }
            ac[k] = c1;
        }

        as[1] = (new String(ac)).intern();
        strings = as;
    }
}
