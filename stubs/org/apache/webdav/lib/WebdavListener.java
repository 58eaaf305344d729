package org.apache.webdav.lib;

/*
 * Part of our own small replacement of Slide's WebDAV client library (org.apache.webdav.lib),
 * which no registry serves with the calls this code makes (see WebdavResource): hears how many
 * bytes of a file a request has moved.
 */
public interface WebdavListener {

    void progress(WebdavProgressEvent event);
}
