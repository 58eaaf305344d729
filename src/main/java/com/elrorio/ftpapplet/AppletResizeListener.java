/*
 * Keeps the applet's main panel height in step with an integer-valued bean property.
 * propertyChange filters events by a name built once in the static block, reads the old and new
 * values as integers, and adds their difference to the main panel's preferred height while keeping
 * its width.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class AppletResizeListener implements PropertyChangeListener {
    final FtpApplet applet;
    private static final String propertyName;

    static {
        // The name is built by XOR-ing each character with a key that cycles through five values
        // by position modulo 5, then interning the result.
        char ac[] = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 15;
                    break;

                case 1:
                    key = 61;
                    break;

                case 2:
                    key = 60;
                    break;

                case 3:
                    key = 52;
                    break;

                default:
                    key = 75;
                    break;

            }
            ac[j] = (char) (ac[j] ^ key);
        }

        propertyName = (new String(ac)).intern();
    }

    private AppletResizeListener(FtpApplet ftpapplet) {
        applet = ftpapplet;
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        // When AppletSession.controlFlag is set, the name filter and the -1 guard below are both
        // skipped.
        boolean flag = AppletSession.controlFlag;
        int matches = propertychangeevent.getPropertyName().equals(propertyName) ? 1 : 0;
        if (!flag) {
            if (matches == 0)
                return;
            // The new value is parsed from its toString form, so a non-integer value throws
            // NumberFormatException.
            matches = new Integer(propertychangeevent.getNewValue().toString());
        }
        int i = matches;
        int oldValue = new Integer(propertychangeevent.getOldValue().toString());
        int j = oldValue;
        int k = -1;
        // An old value of -1 is treated as "no previous size", and nothing is resized. Otherwise,
        // with old 120 and new 100, the height grows by 120 - 100 = 20; with old 100 and new 120,
        // it shrinks by 20.
        if (!flag) {
            if (j == k)
                return;
            j = oldValue;
            k = i;
        }
        // grow or shrink the panel by the difference between old and new value
        FtpApplet.getMainPanel(applet).setPreferredSize(new Dimension(FtpApplet.getMainPanel(applet).getPreferredSize().width,
                FtpApplet.getMainPanel(applet).getPreferredSize().height + (j - k)));
    }

    AppletResizeListener(FtpApplet ftpapplet, FactoryTag factorytag) {
        this(ftpapplet);
    }
}
