/*
 * Resolves a host name to its textual IP address on a separate thread. When the thread has
 * finished, the static accessors isResolved and getAddress give the outcome.
 */
package com.elrorio.inet.ftp;

import java.net.InetAddress;

// Referenced classes of package com.elrorio.inet.ftp:
//            FtpClient

class HostResolveThread extends Thread
{

    public HostResolveThread(FtpClient ftpclient, String s)
    {

        super();
        this.outer = ftpclient;
        address = null;
        resolved = false;
        address = s;
    }

    /**
     * On success, address is replaced by the resolved address, and finally sets resolved. On
     * failure, flag keeps finally from setting resolved, and address keeps the original text.
     */
    public void run()
    {

        boolean flag = false;
        try
        {
            address = InetAddress.getByName(address).getHostAddress();
        }
        catch(Exception exception)
        {
            flag = true;
            resolved = false;
            return;
        }
        finally
        {
            if(!flag)
                resolved = true;
        }
    }

    /**
     * Read after the thread has ended, for example after join(), to get the final value.
     */
    static boolean isResolved(HostResolveThread hostresolvethread)
    {

        return hostresolvethread.resolved;
    }

    static String getAddress(HostResolveThread hostresolvethread)
    {

        return hostresolvethread.address;
    }

    private String address;
    private boolean resolved;
    final FtpClient outer;
}
