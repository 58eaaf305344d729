package com.elrorio.filetransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;

import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.webdav.lib.WebdavResource;

import com.elrorio.util.StreamUtil;

/**
 * Takes what is written into the output stream of {@link WebDavFileTransfer#getOutputStream} out
 * of its pipe and stores it in the remote file, from the position on, once the stream is closed.
 * From the start, the data goes to the server as it comes; from a later position it is first
 * gathered in a temporary file and then sent as that range of the remote file. A failure closes
 * the pipe, so that the writer's next write fails, and is reported to the transfer's error
 * listeners.
 */
class PipeDownloadThread extends Thread {

    private final WebDavFileTransfer transfer;
    private final String path;
    private final PipedInputStream in;
    private final long position;

    PipeDownloadThread(WebDavFileTransfer transfer, String path, PipedInputStream in, long position) {
        this.transfer = transfer;
        this.path = path;
        this.in = in;
        this.position = position;
    }

    public void run() {
        WebdavResource resource = WebDavFileTransfer.accessResource(transfer);
        File part = null;
        // This starts as the pipe and becomes the temporary file from a later position. Whichever
        // it is, finally closes it.
        InputStream body = in;
        boolean stored = false;
        try {
            PutMethod put = new PutMethod(URIUtil.encodePath(path, "UTF-8"));
            // Minus one tells the request entity that the length is not known beforehand, so the
            // pipe's data is streamed as it arrives.
            long length = -1;
            if (position > 0) {
                part = File.createTempFile("webdav", ".part");
                OutputStream out = new FileOutputStream(part);
                try {
                    // The whole rest of the pipe is gathered first because the Content-Range
                    // header needs its length. This blocks until the writer closes the stream.
                    StreamUtil.copy(in, out);
                } finally {
                    out.close();
                }
                length = part.length();
                body = new FileInputStream(part);
                // Position 100 with 50 bytes gives "bytes 100-149/150", so the range is sent as
                // the end of the remote file.
                long end = position + length - 1;
                put.setRequestHeader("Content-Range", "bytes " + position + "-" + end + "/" + (end + 1));
            }
            put.setRequestEntity(new InputStreamRequestEntity(body, length));
            int status = resource.executeHttpRequestMethod(resource.retrieveSessionInstance(), put);
            // Any 2xx status counts as stored. Any other status, and any IOException, ends in the
            // error event below.
            stored = status >= 200 && status < 300;
        } catch (IOException e) {
            stored = false;
        } finally {
            // The pipe is closed even when the request failed before reading it all. The writer's
            // next write then fails instead of waiting on a reader that is gone.
            StreamUtil.closeQuietly((InputStream) in);
            StreamUtil.closeQuietly(body);
            if (part != null) part.delete();
            // Only the name after the last slash is reported, in the transfer's current folder.
            if (!stored) transfer.fireErrorEvent(new FileErrorEvent(transfer,
                    path.substring(path.lastIndexOf('/') + 1), transfer.getDir(), "", 0));
        }
    }
}
