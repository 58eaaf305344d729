package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

class ErrorDialogTask implements Runnable {
    final DownloadTask owner;
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= ' ';
                    break;
                case 1:
                    c ^= 'N';
                    break;
                case 2:
                    c ^= '\u0003';
                    break;
                case 3:
                    c ^= '\u0007';
                    break;
                default:
                    c ^= '\u0015';
                }
                data[i] = c;
            }
            decoded[0] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= ' ';
                    break;
                case 1:
                    c ^= 'N';
                    break;
                case 2:
                    c ^= '\u0003';
                    break;
                case 3:
                    c ^= '\u0007';
                    break;
                default:
                    c ^= '\u0015';
                }
                data[i] = c;
            }
            decoded[1] = new String(data).intern();
        }
        strings = decoded;
    }

    ErrorDialogTask(DownloadTask owner) {
        super();
        this.owner = owner;
    }

    public void run() {
        JOptionPane.showMessageDialog(DownloadTask.getSession(owner).getParentComponent(), DownloadTask.getSession(owner).getString(strings[1]), DownloadTask.getSession(owner).getString(strings[0]), JOptionPane.ERROR_MESSAGE);
    }
}
