/*
 * Declares the operations a data-transfer connection must offer. These are beginSession, which
 * takes ten values of string, int and boolean types; input and output streams; limits, ranges,
 * passive mode, timeout and buffer size; file sending and the last response. beginSession, the two
 * stream getters, setLimits, setRange and sendFile may throw TransferException. disconnect,
 * isConnected, getResponse and the three plain setters declare no checked exception.
 */
package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

// Referenced classes of package com.elrorio.inet.ftp:
//            TransferException

public interface TransferChannel
{

    public abstract void beginSession(String s, int i, int j, boolean flag, int k, 
            String s1, int l, String s2, String s3, 
            String s4)
        throws TransferException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract InputStream getInputStream()
        throws TransferException;

    public abstract OutputStream getOutputStream()
        throws TransferException;

    public abstract void setLimits(int i, int j, int k)
        throws TransferException;

    public abstract void setRange(int i, int j)
        throws TransferException;

    public abstract void sendFile(String s, int i, int j, int k, boolean flag)
        throws TransferException;

    public abstract String getResponse();

    public abstract void setPassive(boolean flag);

    public abstract void setTimeout(int i);

    public abstract void setBufferSize(int i);
}
