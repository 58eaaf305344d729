package com.elrorio.inet.sync;

import com.elrorio.inet.ftp.RemoteFile;

/**
 * Runs a command on the second session in the background.
 *
 */
public class AltRemoteCommandThread extends Thread {
    private DirectorySync callback;

    private RemoteFile sourceClient;
    private RemoteFile client;
    private String path;
    private static final String PREFIX;

    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        PREFIX = new String(chars).intern();
    }

    /**
     * Creates a new AltRemoteCommandThread.
     *
     * @param callback receives errors
     * @param sourceClient first session passed on errors
     * @param client session that runs the command
     * @param path String
     */
    public AltRemoteCommandThread(DirectorySync callback,
                                  RemoteFile sourceClient,
                                  RemoteFile client,
                                  String path) {
        this.callback = callback;

        this.sourceClient = sourceClient;
        this.client = client;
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
            callback.fireError(sourceClient, client, path, e);
        }
    }
}
