/*
 * Holds a label and a path for FtpClient; a path that begins with a vertical bar marks the entry
 * as a header.
 */
package com.elrorio.inet.ftp;

// Referenced classes of package com.elrorio.inet.ftp:
//            FtpClient

class ListEntry
{

    public ListEntry(FtpClient ftpclient, String s, String s1)
    {

        super();
        this.outer = ftpclient;
        label = null;
        path = null;
        label = s;
        path = s1;
    }

    public String getLabel()
    {

        return label;
    }

    public String getPath()
    {

        return path;
    }

    /**
     * Throws NullPointerException when path was constructed as null.
     */
    public boolean isHeader()
    {

        return getPath().startsWith("|");
    }

    private String label;
    private String path;
    final FtpClient outer;
}
