/*
 * Carries one progress report to TransferListener.progress: the request's URL, the running byte
 * total and the direction, all fixed when the event is made and read through its getters.
 */
package com.elrorio.inet.data;

import java.util.EventObject;

/**
 * Bytes moved so far; direction is 1 while sending and 0 while receiving.
 */
public class TransferProgressEvent extends EventObject {
    private final String url;
    private final long totalBytes;
    private final int direction;

    public TransferProgressEvent(Object source, String url, long totalBytes, int direction) {
        super(source);
        this.url = url;
        this.totalBytes = totalBytes;
        this.direction = direction;
    }

    public String getUrl() {
        return url;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getDirection() {
        return direction;
    }
}
