/*
 * Checks SftpTransfer in two ways: against an in-process Sshd whose key exchange fails, and with
 * its Sftp implementation joined to a local sftp-server process through that process's standard
 * streams. The second test walks making folders, relative and absolute moves, a resumed upload,
 * listing, renaming, downloading, existence checks and recursive deletion, and checks the effects
 * in the temp folder.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.Sshd;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.transport.session.ConnectionMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SftpTransferTest {

    @TempDir
    Path dir;

    @Test
    void connectReportsTheKeyExchangeFailureAndStaysUnconnected() throws Exception {
        try (Sshd sshd = new Sshd(dir)) {
            SftpConfiguration cfg = new SftpConfiguration();
            cfg.getSshConfiguration().getTransportConfiguration().setProtocolVersion("2.0"); // masked (empty)
            cfg.getSshConfiguration().getTransportConfiguration().setSoftVersion("test");
            SftpTransfer transfer = new SftpTransfer(new SshParameters("127.0.0.1", sshd.port, "user", "pw"), cfg);

            // The failure comes wrapped in a FileTransferException, and afterwards the transfer
            // holds no connection and no current folder.
            FileTransferException e = assertThrows(FileTransferException.class, transfer::connect);
            assertTrue(e.getMessage().contains("key exchange"), e.getMessage());
            assertInstanceOf(LinkageError.class, e.getCause().getCause()); // the masked DH prime
            assertFalse(transfer.isConnected());
            assertNull(transfer.getDir());
        }
    }

    @Test
    void resolvesNamesInTheCurrentFolderOverSftpServer() throws Exception {
        Process server = new ProcessBuilder("/usr/lib/openssh/sftp-server").directory(dir.toFile()).start();
        // The Sftp implementation is connected through a ConnectionMethod over the process's
        // pipes, rather than through the transfer's own connect.
        SftpTransfer t = new SftpTransfer(new SshParameters("127.0.0.1", 22, "user", "pw"), new SftpConfiguration());
        ((Sftp) t.getImplementation()).connect(new ConnectionMethod() {
            public InputStream getInputStream() { return server.getInputStream(); }
            public OutputStream getOutputStream() { return server.getOutputStream(); }
            public void close() { server.destroy(); }
        });
        // The starting folder is expected as the real path of the folder the server runs in, so
        // links in the temp path are resolved first.
        String home = dir.toRealPath().toString();
        assertEquals(home, t.getDir());

        t.makeDirRecursive("a/b");
        t.setDir("a/b");
        assertEquals(home + "/a/b", t.getDir());
        t.upload("abc".getBytes(), "f");
        t.upload("abcdef".getBytes(), "f", true); // resumes after the 3 bytes there
        t.setDirUp();
        FileEntry b = (FileEntry) t.getDirListing().nextElement();
        // At this point a holds only b, and the entry's path is the folder that was listed, not
        // b's own path.
        assertTrue(b.getName().equals("b") && b.isDirectory() && (home + "/a").equals(b.getPath()));
        t.renameFile("b/f", "g");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // download takes an absolute path here, while renameFile above worked relative to the
        // current folder a.
        t.download(out, home + "/a/g");
        assertEquals("abcdef", out.toString());
        assertTrue(t.directoryExists("b"));
        assertFalse(t.directoryExists("g") || t.directoryExists("missing"));

        t.setDir("/");
        // Moving up from "/" leaves the current folder at "/".
        t.setDirUp();
        assertEquals("/", t.getDir());
        // "tmp" is resolved against the current folder "/", and "/a/g" is absolute, so the file in
        // the temp folder does not count.
        assertTrue(t.exists("tmp") && !t.exists("/a/g"));
        t.setDir(home);
        // The true flag deletes a together with b and the file g inside it.
        t.deleteDir("a", true);
        assertFalse(Files.exists(dir.resolve("a")));
        t.disconnect();
        assertFalse(t.isConnected());
    }
}
