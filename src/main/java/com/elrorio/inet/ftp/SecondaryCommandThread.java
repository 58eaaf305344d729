package com.elrorio.inet.ftp;

public class SecondaryCommandThread extends Thread {
    private ConnectionManager errorHandler;
    private RemoteFile primaryChannel;
    private RemoteFile secondaryChannel;
    private String command;
    private static final String prefix;

    public SecondaryCommandThread(ConnectionManager errorHandler, RemoteFile primaryChannel, RemoteFile secondaryChannel, String command) {
        this.errorHandler = errorHandler;
        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel;
        this.command = command;
    }

    public void run() {
        try {
            this.secondaryChannel.execute(prefix + this.command);
        } catch (Exception e) {
            this.errorHandler.handleError(this.primaryChannel, this.secondaryChannel, this.command, e);
        }

    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char c = chars[index];
            byte key = -1;
            switch(index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 90;
            }

            chars[index] = (char)(c ^ key);
        }

        prefix = (new String(chars)).intern();
    }
}
