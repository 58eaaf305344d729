package com.elrorio.ftpapplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * The standalone start: the applet's user interface in a window of its own. The
 * arguments are the applet's parameters, each as {@code name=value}.
 */
public class FtpClientFrame extends JFrame {

    private final FtpApplet applet;

    FtpClientFrame(final Map<String, String> parameters) {
        super("File transfer");
        applet = new FtpApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return parameters.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().add(applet);
        applet.init();
        pack();
        setLocationRelativeTo(null);
        applet.start();
    }

    public FtpApplet getApplet() {
        return applet;
    }

    /** Opens the window on the event thread and returns it. */
    public static FtpClientFrame open(String[] args) throws InterruptedException, InvocationTargetException {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        final FtpClientFrame[] frame = new FtpClientFrame[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new FtpClientFrame(parameters);
                frame[0].setVisible(true);
            }
        });
        return frame[0];
    }

    public static void main(String[] args) throws Exception {
        open(args);
    }
}
