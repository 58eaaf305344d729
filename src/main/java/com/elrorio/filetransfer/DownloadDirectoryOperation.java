package com.elrorio.filetransfer;

import com.elrorio.util.Timeout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a remote folder with its subfolders into the local folder of that name (or of the name given),
 * below the transfer's local folder.
 */
public class DownloadDirectoryOperation extends DirectoryOperation<String> {

    private final String remoteDirectory;
    private final String localDirectory;
    private final Map<String, String> localNames = new ConcurrentHashMap<>();

    /**
     * @param localDirectory   the local folder's name, or "" for the remote folder's
     * @param concurrencyLevel the number of connections to share the files, or null for the transfer's own
     */
    public DownloadDirectoryOperation(TransferMode mode, String remoteDirectory, boolean resume,
                                      boolean preserveTimestamp, int attempts, Timeout attemptPeriod,
                                      String localDirectory, Integer concurrencyLevel) {
        super(mode, resume, preserveTimestamp, attempts, attemptPeriod, concurrencyLevel);
        this.remoteDirectory = remoteDirectory;
        this.localDirectory = localDirectory;
    }

    /** Stops the download of the remote file. */
    public void abort(String remoteFile) {
        abortFile(remoteFile);
    }

    List<String> prepare(FileTransfer transfer) throws FileTransferException {
        String remote = join(transfer.getDir(), remoteDirectory);
        // getName keeps only the last part, so remote "a/b" becomes local folder "b".
        String local = localDirectory.isEmpty() ? new File(remoteDirectory).getName() : localDirectory;
        List<String> files = new ArrayList<>();
        // The map is rebuilt each run, and worker threads read it in transferFile.
        localNames.clear();
        for (Object name : transfer.getRemoteFileList(remote)) {
            String remoteName = (String) name;
            // A full path under remote loses that prefix. With remote "d/x", "d/x/s/f" becomes
            // "s/f".
            String relative = remoteName.startsWith(remote + "/") ? remoteName.substring(remote.length() + 1) : remoteName;
            // A path with a ".." segment is skipped, so no file is written outside the local
            // folder.
            if (leavesFolder(relative)) {
                continue;
            }
            String localName = join(local, relative);
            File parent = new File(localName).getParentFile();
            if (parent != null) {
                // Folders are made here, before any worker starts.
                transfer.makeLocalDir(parent.getPath());
            }
            files.add(remoteName);
            localNames.put(remoteName, localName);
        }
        return files;
    }

    /** @return whether a path that a listing gives, put below a local folder, leads out of it */
    public static boolean leavesFolder(String relative) {
        // The split is on both / and \, so "a\..\b" counts as leaving too.
        for (String segment : relative.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    void transferFile(FileTransfer transfer, String remoteFile) throws FileTransferException {
        String localName = localNames.get(remoteFile);
        File localFile = new File(transfer.getLocalDir(), localName);
        // A resumed download continues from the local file's length. Without resume, an existing
        // file is fetched again from the start.
        if (resume && localFile.exists()) {
            transfer.resumeDownload(localName, remoteFile, localFile.length());
        } else {
            transfer.download(localName, remoteFile);
        }
        if (preserveTimestamp) {
            // The timestamp is set after the download, since writing the file changes it.
            localFile.setLastModified(transfer.getFileTimestamp(remoteFile).getTime());
        }
    }
}
