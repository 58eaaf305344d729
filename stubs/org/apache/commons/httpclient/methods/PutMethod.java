package org.apache.commons.httpclient.methods;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;

/*
 * Our own replacement of the PutMethod of the served commons-httpclient 3.1, which has no
 * addProgressListener and no interrupt, the two calls that WebDavFileTransfer makes on it beside
 * the served ones. It stands before the served class on the class path; the request itself is the
 * served EntityEnclosingMethod's. addProgressListener: the bytes of the body, as they are sent,
 * go to a WebdavListener (of our org.apache.webdav.lib); interrupt: the served abort().
 */
public class PutMethod extends EntityEnclosingMethod {

    private final List<WebdavListener> listeners = new CopyOnWriteArrayList<WebdavListener>();

    /**
     * Only this constructor is given, while the commons-httpclient 3.1 PutMethod also has one
     * without arguments.
     */
    public PutMethod(String uri) {
        super(uri);
    }

    public String getName() {
        return "PUT";
    }

    public void addProgressListener(WebdavListener listener) {
        listeners.add(listener);
    }

    /** Stops the request, closing its connection. */
    public void interrupt() {
        abort();
    }

    protected RequestEntity generateRequestEntity() {
        final RequestEntity entity = super.generateRequestEntity();
        if (entity == null || listeners.isEmpty()) return entity;
        return new RequestEntity() {
            public boolean isRepeatable() {
                return entity.isRepeatable();
            }

            public void writeRequest(OutputStream out) throws IOException {
                entity.writeRequest(new FilterOutputStream(out) {
                    private long bytes;

                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        bytes += len;
                        String path = getPath();
                        WebdavProgressEvent event = new WebdavProgressEvent(PutMethod.this,
                                path.substring(path.lastIndexOf('/') + 1), bytes, entity.getContentLength());
                        for (WebdavListener listener : listeners) listener.progress(event);
                    }

                    public void write(int b) throws IOException {
                        write(new byte[] {(byte) b}, 0, 1);
                    }
                });
            }

            public long getContentLength() {
                return entity.getContentLength();
            }

            public String getContentType() {
                return entity.getContentType();
            }
        };
    }
}
