package org.apache.webdav.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Our own small replacement of Slide's WebDAV client library (org.apache.webdav.lib): the stock
 * slide-webdavlib 2.1 lacks WebdavListener, WebdavProgressEvent and calls that
 * com.elrorio.filetransfer.WebDavFileTransfer makes, and no registry serves a version with them.
 * It holds only the members that WebDavFileTransfer and its helpers call. A WebdavResource is a
 * file or a folder on a WebDAV server; its requests (PROPFIND, GET, PUT, DELETE, MKCOL, MOVE) go
 * through the served commons-httpclient 3.1, with Basic authentication from the user and
 * password of the URL. Paths are unescaped; a path that does not start with "/" is taken inside
 * this resource's folder. The GETs and PUTs to and from a local file (not those of bytes or of
 * a stream) report its bytes to the WebdavListeners as they move.
 */
public class WebdavResource {

    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
            + "<D:getlastmodified/><D:getcontenttype/></D:prop></D:propfind>";

    private final HttpClient client;
    private final boolean ownsClient;
    private final List<WebdavListener> listeners;
    private HttpURL httpURL;
    private boolean collection;
    private long contentLength;
    private long lastModified;
    private String contentType;
    private int statusCode;
    private int debug;
    private volatile HttpMethod currentMethod;

    /** Opens the resource at the URL, reading its properties; fails where the server refuses. */
    public WebdavResource(HttpURL httpURL) throws IOException {
        if (httpURL.getHost() == null || httpURL.getHost().length() == 0)
            throw new URIException("No host in the URL: " + httpURL);
        this.client = new HttpClient();
        this.ownsClient = true;
        this.listeners = new CopyOnWriteArrayList<WebdavListener>();
        this.httpURL = httpURL;
        client.getHostConfiguration().setHost(httpURL);
        if (httpURL.getUser() != null) {
            client.getParams().setAuthenticationPreemptive(true);
            client.getState().setCredentials(new AuthScope(httpURL.getHost(), AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(httpURL.getUser(), httpURL.getPassword()));
        }
        String path = httpURL.getPath();
        setPath(path == null || path.length() == 0 ? "/" : path);
    }

    private WebdavResource(WebdavResource parent, Properties properties) throws IOException {
        this.client = parent.client;
        this.ownsClient = false;
        this.listeners = parent.listeners;
        try {
            this.httpURL = (HttpURL) parent.httpURL.clone();
        } catch (CloneNotSupportedException e) {
            throw new IOException(e);
        }
        this.debug = parent.debug;
        httpURL.setPath(properties.path);
        apply(properties);
    }

    public HttpURL getHttpURL() {
        return httpURL;
    }

    public String getPath() {
        try {
            return httpURL.getPath();
        } catch (URIException e) {
            return httpURL.getEscapedPath();
        }
    }

    /** @return the last part of the path, without a closing "/" */
    public String getName() {
        String path = getPath();
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean isCollection() {
        return collection;
    }

    public long getGetContentLength() {
        return contentLength;
    }

    public long getGetLastModified() {
        return lastModified;
    }

    /** @return the status code of the last request */
    public int getStatusCode() {
        return statusCode;
    }

    /** Above 0, each request and its status are printed on the standard output. */
    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.add(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.remove(listener);
    }

    public HttpClient retrieveSessionInstance() {
        return client;
    }

    /** Moves this resource to the path, once the server has shown the path to exist. */
    public void setPath(String path) throws IOException {
        List<Properties> found = propfind(resolve(path), 0);
        if (found.isEmpty()) throw new HttpException("No properties for " + path);
        httpURL.setPath(resolve(path));
        apply(found.get(0));
    }

    /** @return the members of this folder */
    public WebdavResource[] listWebdavResources() throws IOException {
        List<WebdavResource> children = new ArrayList<WebdavResource>();
        for (Properties properties : propfind(getPath(), 1)) {
            if (!trimSlash(properties.path).equals(trimSlash(getPath())))
                children.add(new WebdavResource(this, properties));
        }
        return children.toArray(new WebdavResource[children.size()]);
    }

    public WebdavResources getChildResources() throws IOException {
        return new WebdavResources(listWebdavResources());
    }

    /**
     * @return one String[] for each member of this folder: its size, its content type (or
     * "COLLECTION" for a folder), its date and, last, its name
     */
    public Vector listBasic() throws IOException {
        Vector entries = new Vector();
        for (WebdavResource child : listWebdavResources()) {
            entries.addElement(new String[] {Long.toString(child.contentLength),
                    child.collection ? "COLLECTION" : String.valueOf(child.contentType),
                    DateUtil.formatDate(new Date(child.lastModified)), child.getName()});
        }
        return entries;
    }

    /** Executes the method with the client, keeping its status code; the response is released. */
    public int executeHttpRequestMethod(HttpClient client, HttpMethod method) throws IOException {
        try {
            return execute(client, method);
        } finally {
            release(method);
        }
    }

    /** Downloads the file at the path into the local file. */
    public boolean getMethod(String path, File file) throws IOException {
        GetMethod method = new GetMethod(encode(path));
        try {
            if (!succeeded(execute(client, method))) return false;
            OutputStream out = new FileOutputStream(file);
            try {
                copy(method.getResponseBodyAsStream(), out, new Progress(file.getName(), 0, method.getResponseContentLength()));
            } finally {
                out.close();
            }
            return true;
        } finally {
            release(method);
        }
    }

    /** Downloads the bytes from start to end of the file at the path into the same place of the local file. */
    public boolean getMethod(String path, File file, long start, long end, long total) throws IOException {
        GetMethod method = new GetMethod(encode(path));
        method.setRequestHeader("Range", "bytes=" + start + "-" + end);
        try {
            int status = execute(client, method);
            if (!succeeded(status)) return false;
            // a server that ignores the range sends the whole file
            long offset = status == 206 ? start : 0;
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                if (offset == 0) out.setLength(0);
                out.seek(offset);
                copy(method.getResponseBodyAsStream(), Channels.newOutputStream(out.getChannel()),
                        new Progress(file.getName(), offset, total));
            } finally {
                out.close();
            }
            return true;
        } finally {
            release(method);
        }
    }

    /** @return the contents of the file at the path from the position on; closing it ends the request */
    public InputStream getMethodData(String path, long position) throws IOException {
        final GetMethod method = new GetMethod(encode(path));
        if (position > 0) method.setRequestHeader("Range", "bytes=" + position + "-");
        int status = execute(client, method);
        if (!succeeded(status)) {
            release(method);
            throw new HttpException(method.getStatusLine().toString());
        }
        InputStream in = new FilterInputStream(method.getResponseBodyAsStream()) {
            public void close() {
                release(method);
            }
        };
        if (status == 200 && position > 0) in.skipNBytes(position);
        return in;
    }

    public boolean putMethod(String path, byte[] data) throws IOException {
        return put(path, new ByteArrayInputStream(data), data.length, null, null);
    }

    /** Uploads what the stream holds, of a length not known beforehand. */
    public boolean putMethod(String path, InputStream data) throws IOException {
        return put(path, data, -1, null, null);
    }

    /** Uploads the bytes from start to end of the local file into the same place of the file at the path. */
    public boolean putMethod(String path, File file, long start, long end, long total) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            if (in.skip(start) != start) throw new IOException("Cannot read " + file + " from " + start);
            return put(path, in, end - start + 1, "bytes " + start + "-" + end + "/" + total,
                    new Progress(file.getName(), start, total));
        } finally {
            in.close();
        }
    }

    public boolean deleteMethod(String path) throws IOException {
        return succeeded(executeHttpRequestMethod(client, new DeleteMethod(encode(path))));
    }

    public boolean mkcolMethod(String path) throws IOException {
        return succeeded(executeHttpRequestMethod(client, new DavMethod("MKCOL", encode(path))));
    }

    public boolean moveMethod(String source, String destination) throws IOException {
        DavMethod method = new DavMethod("MOVE", encode(source));
        int port = httpURL.getPort();
        method.setRequestHeader("Destination", httpURL.getScheme() + "://" + httpURL.getHost()
                + (port > 0 ? ":" + port : "") + encode(destination));
        return succeeded(executeHttpRequestMethod(client, method));
    }

    /** Stops the request under way. */
    public void interrupt() {
        HttpMethod method = currentMethod;
        if (method != null) method.abort();
    }

    /** Closes the connection of a resource opened from a URL; its members share it and leave it open. */
    public void close() throws IOException {
        HttpConnectionManager manager = client.getHttpConnectionManager();
        if (ownsClient && manager instanceof SimpleHttpConnectionManager)
            ((SimpleHttpConnectionManager) manager).shutdown();
    }

    private boolean put(String path, InputStream in, long length, String range, Progress progress)
            throws IOException {
        PutMethod method = new PutMethod(encode(path));
        if (range != null) method.setRequestHeader("Content-Range", range);
        method.setRequestEntity(new Body(in, length, progress));
        return succeeded(executeHttpRequestMethod(client, method));
    }

    /** Sends the request; {@link #interrupt()} stops it until {@link #release(HttpMethod)}. */
    private int execute(HttpClient client, HttpMethod method) throws IOException {
        currentMethod = method;
        statusCode = client.executeMethod(method);
        if (debug > 0) System.out.println(method.getName() + " " + method.getPath() + " " + method.getStatusLine());
        return statusCode;
    }

    private void release(HttpMethod method) {
        if (currentMethod == method) currentMethod = null;
        method.releaseConnection();
    }

    private List<Properties> propfind(String path, int depth) throws IOException {
        DavMethod method = new DavMethod("PROPFIND", encode(path));
        method.setRequestHeader("Depth", Integer.toString(depth));
        method.setRequestEntity(new StringRequestEntity(PROPFIND_BODY, "text/xml", "utf-8"));
        try {
            if (execute(client, method) != 207) throw new HttpException(method.getStatusLine().toString());
            return parseMultistatus(method.getResponseBodyAsStream());
        } finally {
            release(method);
        }
    }

    private static List<Properties> parseMultistatus(InputStream in) throws IOException {
        List<Properties> found = new ArrayList<Properties>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList responses = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                Properties properties = new Properties();
                String href = text(response, "href");
                if (href.startsWith("http")) href = new URI(href, true).getEscapedPath();
                properties.path = URIUtil.decode(href, "UTF-8");
                NodeList propstats = response.getElementsByTagNameNS(DAV, "propstat");
                for (int j = 0; j < propstats.getLength(); j++) {
                    Element propstat = (Element) propstats.item(j);
                    if (text(propstat, "status").indexOf(" 200 ") < 0) continue;
                    properties.collection |= propstat.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                    String length = text(propstat, "getcontentlength");
                    if (length.length() > 0) properties.contentLength = Long.parseLong(length);
                    String modified = text(propstat, "getlastmodified");
                    if (modified.length() > 0) properties.lastModified = DateUtil.parseDate(modified).getTime();
                    String type = text(propstat, "getcontenttype");
                    if (type.length() > 0) properties.contentType = type;
                }
                found.add(properties);
            }
            return found;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read the server's answer: " + e.getMessage(), e);
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private void apply(Properties properties) {
        collection = properties.collection;
        contentLength = properties.contentLength;
        lastModified = properties.lastModified;
        contentType = properties.contentType;
    }

    private String resolve(String path) {
        if (path.startsWith("/")) return path;
        String base = getPath();
        if (!base.endsWith("/")) base = collection ? base + "/" : base.substring(0, base.lastIndexOf('/') + 1);
        return base + path;
    }

    private String encode(String path) throws URIException {
        return URIUtil.encodePath(resolve(path), "UTF-8");
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static boolean succeeded(int status) {
        return status >= 200 && status < 300;
    }

    /** Copies the stream, telling the listeners of each part where a progress is given. */
    private static void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            if (progress != null) progress.moved(n);
        }
    }

    /** The properties that a PROPFIND gives of one resource. */
    private static final class Properties {
        String path;
        boolean collection;
        long contentLength;
        long lastModified;
        String contentType;
    }

    /** Tells the listeners how many bytes of a file have been moved. */
    private final class Progress {

        private final String fileName;
        private final long totalBytes;
        private long bytes;

        Progress(String fileName, long offset, long totalBytes) {
            this.fileName = fileName;
            this.bytes = offset;
            this.totalBytes = totalBytes;
        }

        void moved(int count) {
            bytes += count;
            WebdavProgressEvent event = new WebdavProgressEvent(WebdavResource.this, fileName, bytes, totalBytes);
            for (WebdavListener listener : listeners) listener.progress(event);
        }
    }

    /** A request body read from a stream, of the given length (-1 for all the stream holds). */
    private static final class Body implements RequestEntity {

        private final InputStream in;
        private final long length;
        private final Progress progress;

        Body(InputStream in, long length, Progress progress) {
            this.in = in;
            this.length = length;
            this.progress = progress;
        }

        public boolean isRepeatable() {
            return false;
        }

        public void writeRequest(OutputStream out) throws IOException {
            copy(length < 0 ? in : new LimitedInputStream(in, length), out, progress);
        }

        public long getContentLength() {
            return length;
        }

        public String getContentType() {
            return null;
        }
    }

    /** At most the first bytes of a stream. */
    private static final class LimitedInputStream extends FilterInputStream {

        private long left;

        LimitedInputStream(InputStream in, long limit) {
            super(in);
            this.left = limit;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) return -1;
            int n = super.read(b, off, (int) Math.min(len, left));
            if (n > 0) left -= n;
            return n;
        }
    }

    /** A WebDAV request of the given method name, with or without a body. */
    private static final class DavMethod extends EntityEnclosingMethod {

        private final String name;

        DavMethod(String name, String path) {
            super(path);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
