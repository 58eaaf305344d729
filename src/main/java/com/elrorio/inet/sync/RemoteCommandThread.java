package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.RemoteFile;

/**
 * Runs a command on the first session in the background.
 *
 */
public class RemoteCommandThread extends Thread {
    private DirectorySync callback;

    private RemoteFile client;
    private RemoteFile backupClient;
    private String path;
    private static final String PREFIX;

    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        PREFIX = new String(chars).intern();
    }

    /**
     * Creates a new RemoteCommandThread.
     *
     * @param callback receives errors
     * @param client session that runs the command
     * @param backupClient second session passed on errors
     * @param path String
     */
    public RemoteCommandThread(DirectorySync callback,
                               RemoteFile client,
                               RemoteFile backupClient,
                               String path) {
        this.callback = callback;

        this.client = client;
        this.backupClient = backupClient;
        this.path = path;
    }

    /**
     * Implementation of Runnable
     */
    @Override
    public void run() {
        try {
            client.executeCommand(PREFIX + path);
            client.readReply();
        } catch (Exception e) {
            callback.fireError(client, backupClient, path, e);
        }
    }
}
