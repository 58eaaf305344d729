package com.elrorio.inet.ftp;

import com.elrorio.util.PathUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

// Referenced classes of package com.elrorio.inet.ftp:
//            RemoteFile, TransferException, SessionListener, TransferErrorListener, TransferErrorEvent

class FileUploadThread extends Thread
{

    public FileUploadThread(RemoteFile remotefile1, RemoteFile remotefile2, String s, Vector vector, String s1, File file, boolean flag)
    {

        super();
        this.owner = remotefile1;
        sourceSession = null;
        session = null;
        remotePath = null;
        files = null;
        localDir = null;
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
        session = new RemoteFile(remotefile2.getHostname(), remotefile2.getUsername(), remotefile2.getPassword());
        session.setAccount(remotefile2.getAccount());
        session.setTimeout(remotefile2.getTimeout());
        session.setPort(remotefile2.getPort());
        session.setConnectionType(remotefile2.getConnectionType());
        session.setAuto(remotefile2.getAuto());
        session.setLinger(remotefile2.getLinger());
        session.setDebugStream(remotefile2.getDebugStream());
        session.setEncoding(remotefile2.getEncoding());
        session.setPortRange(remotefile2.getMinPort(), remotefile2.getMaxPort());
        session.setPassive(remotefile2.getPassive());
        session.setDebug(remotefile2.getDebug());
        session.setLocalDirectory(remotefile2.getLocalDirectory());
        session.setRemoteDirectory(remotefile2.getStartDirectory());
        try
        {
            session.setCompression(remotefile2.getCompression());
        }
        catch(Exception exception)
        {
            ;
        }
        session.setBufferSize(remotefile2.getBufferSize());
        session.setProxy(RemoteFile.getClient(remotefile2).getProxyHost(), RemoteFile.getClient(remotefile2).getProxyPort());
        session.setProxyCredentials(RemoteFile.getClient(remotefile2).getProxyUsername(), RemoteFile.getClient(remotefile2).getProxyPassword());
        session.setProxyType(RemoteFile.getClient(remotefile2).getProxyType());
        session.setUseEpsv(remotefile2.getUseEpsv());
        session.setDataAddress(remotefile2.getDataAddress());
        session.setTransferBufferSize(remotefile2.getTransferBufferSize());
        RemoteFile.getClient(session).setListeners(RemoteFile.getClient(remotefile2).getListeners());
    }

    public boolean isRunning()
    {

        return running;
    }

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

    public void run()
    {

        try
        {
            session.connect();
            running = true;
            // Apply the transfer mode of the session
            if(session.getTransferMode() == 1)
                session.setAscii();
            else
            if(session.getTransferMode() == 2)
                session.setBinary();
            else
            if(session.getTransferMode() == 0)
                session.setAuto(true);
            Enumeration enumeration = files.elements();
            while(enumeration.hasMoreElements())
            {
                if(cancelled)
                    break;
                session.reset();
                session.setRemoteDirectory(localDir);
                String s1 = (String)enumeration.nextElement();
                currentFile = new File(s1);
                String s = "";
                s = PathUtils.getRelativePath(baseDir, currentFile);
                if(s != null && !s.equals(""))
                    RemoteFile.enterRemoteDirectory(session, s);
                if(!currentFile.isFile())
                    continue;
                try
                {
                    session.upload(remotePath, currentFile);
                    long l = currentFile.length();
                    if(l > 0L && recursive && sourceSession.isFeatureSupported(strings[0]))
                    {
                        String s2 = session.getRemoteDirectory();
                        if(!s2.endsWith("") && !s2.endsWith(""))
                            s2 = (new StringBuilder()).append(s2).append("").toString();
                        if(!session.preserveFileTime(currentFile, (new StringBuilder()).append(s2).append(currentFile.getName()).toString()))
                            throw new TransferException(strings[1]);
                    }
                }
                catch(TransferException transferexception)
                {
                    if(session.isInterrupted())
                        continue;
                    failed = true;
                    errorMessage = transferexception.getMessage();
                    // Report the failed file to the error listeners of the owning session
                    Iterator iterator = RemoteFile.getClient(owner).getListeners().iterator();
                    while(iterator.hasNext())
                    {
                        SessionListener listener = (SessionListener)iterator.next();
                        if(listener instanceof TransferErrorListener)
                            ((TransferErrorListener)listener).transferFailed(new TransferErrorEvent(this, currentFile.getName(), session.getRemoteDirectory(), currentFile.getPath(), 0));
                    }
                    transferexception.printStackTrace();
                }
            }
        }
        catch(Exception exception1)
        {
            session.disconnect();
            running = false;
            return;
        }
        catch(Throwable throwable)
        {
            session.disconnect();
            running = false;
            throw throwable;
        }
        session.disconnect();
        running = false;
    }

    private RemoteFile sourceSession;
    private RemoteFile session;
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
    private static final String strings[];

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
