package org.apache.webdav.lib;

import java.util.EventObject;

/*
 * Part of our own small replacement of Slide's WebDAV client library (see WebdavResource): the
 * bytes of a file that a GET or PUT has moved so far, out of its size (-1 where it is unknown).
 */
public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
