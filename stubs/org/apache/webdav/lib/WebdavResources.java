package org.apache.webdav.lib;

/*
 * Part of our own small replacement of Slide's WebDAV client library (see WebdavResource): the
 * members of a folder, found by name or by path.
 */
public class WebdavResources {

    private final WebdavResource[] resources;

    WebdavResources(WebdavResource[] resources) {
        this.resources = resources;
    }

    /** @return the member whose name or path is {@code name}, or null */
    public WebdavResource getResource(String name) {
        for (WebdavResource resource : resources) {
            String path = resource.getPath();
            if (resource.getName().equals(name) || path.equals(name) || path.equals(name + "/")) return resource;
        }
        return null;
    }
}
