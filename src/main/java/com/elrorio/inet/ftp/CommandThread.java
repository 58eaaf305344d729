package com.elrorio.inet.ftp;

public class CommandThread extends Thread {
    private ConnectionManager errorHandler;
    private RemoteFile primaryChannel;
    private RemoteFile secondaryChannel;
    private String command;
    private static final String prefix;

    public CommandThread(ConnectionManager errorHandler, RemoteFile primaryChannel, RemoteFile secondaryChannel, String command) {
        this.errorHandler = errorHandler;
        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel;
        this.command = command;
    }

    public void run() {
        try {
            this.primaryChannel.execute(prefix + this.command);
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
                    key = 64;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 120;
            }

            chars[index] = (char)(c ^ key);
        }

        prefix = (new String(chars)).intern();
    }
}
