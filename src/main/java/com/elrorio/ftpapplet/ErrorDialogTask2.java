/*
 * Shows a modal error dialog on behalf of a parallel upload. As a Runnable, it reads the parent
 * component, message and title from the owner task's client only when run() is called.
 */
package com.elrorio.ftpapplet;

import javax.swing.JOptionPane;

class ErrorDialogTask2 implements Runnable {
    final ParallelUploadTask owner;
    /**
     * Index 1 holds the message key and index 0 the title key, both looked up through the client's
     * getText.
     */
    private static final String[] textKeys;

    ErrorDialogTask2(ParallelUploadTask paralleluploadtask) {
        owner = paralleluploadtask;
    }

    public void run() {
        // Type 0 is JOptionPane.ERROR_MESSAGE. The dialog blocks the calling thread until the user
        // closes it.
        JOptionPane.showMessageDialog(
                ParallelUploadTask.getClient(owner).getParentComponent(),
                ParallelUploadTask.getClient(owner).getText(textKeys[1]),
                ParallelUploadTask.getClient(owner).getText(textKeys[0]), 0);
    }

    static {
        // Both keys are built by XOR-ing each character with a key chosen by position modulo 5
        // (22, 111, 40, 101, 90), then interned.
        String as[] = new String[2];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 22;
                    break;

                case 1:
                    key = 111;
                    break;

                case 2:
                    key = 40;
                    break;

                case 3:
                    key = 101;
                    break;

                default:
                    key = 90;
                    break;

            }
            ac[j] = (char) (ac[j] ^ key);
        }

        as[0] = (new String(ac)).intern();
        char ac2[] = "".toCharArray();
        int i1 = ac2.length;
        for (int j1 = 0; i1 > j1; j1++) {
            int key;
            switch (j1 % 5) {
                case 0:
                    key = 22;
                    break;

                case 1:
                    key = 111;
                    break;

                case 2:
                    key = 40;
                    break;

                case 3:
                    key = 101;
                    break;

                default:
                    key = 90;
                    break;

            }
            ac2[j1] = (char) (ac2[j1] ^ key);
        }

        as[1] = (new String(ac2)).intern();
        textKeys = as;
    }
}
