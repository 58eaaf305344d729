package com.elrorio.ftpapplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.elrorio.ftpapplet.credentials.CredentialStore;
import com.elrorio.ftpapplet.input.ConnectionSettings;

/**
 * The standalone start: the applet's user interface in a window of its own. The
 * arguments are the applet's parameters, each as {@code name=value}.
 */
public class FtpClientFrame extends JFrame {

    /**
     * Created in the constructor and never replaced.
     */
    private final FtpApplet applet;

    FtpClientFrame(final Map<String, String> parameters) {
        super("File transfer");
        applet = new FtpApplet();
        // Only the parameters come from the command line; the document base, code base and applet
        // context are null when the applet is started this way.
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
        // Closing the window ends the whole program.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().add(applet);
        // init runs before pack, so the frame is sized to what init puts into the applet; start
        // follows once the frame is laid out.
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
            // An argument with no '=' or with nothing before it is skipped. The value may be
            // empty, and a later repeat of a name wins. For example, "a=b=c" gives name "a" and
            // value "b=c".
            if (eq > 0) {
                parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        // The one-element array carries the frame back out of the runnable. invokeAndWait returns
        // only after run has ended, so frame[0] is set when it is read.
        final FtpClientFrame[] frame = new FtpClientFrame[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new FtpClientFrame(parameters);
                frame[0].setVisible(true);
                frame[0].openLogin(parameters);
            }
        });
        return frame[0];
    }

    public static void main(String[] args) throws Exception {
        open(args);
    }

    // --- options ---

    private JDialog loginWindow;
    private JTextField loginUser;
    private JPasswordField loginPassword;
    // What calls for the login window's one-off notice is not in the code (its texts are
    // masked): nothing sets it.
    private boolean noticeRequired;

    /**
     * The login window, where the parameter {@code host} names a site (and {@code port} its
     * port): the user and the password to log in with, and a box that remembers them
     * ({@link ConnectAction}). A login remembered is filled in, with the box ticked.
     */
    void openLogin(Map<String, String> parameters) {
        String host = parameters.get("host");
        if (host == null) {
            return;
        }
        ConnectionSettings settings = getSession(this).getConnectionSettings();
        settings.setHost(host);
        String port = parameters.get("port");
        // Only 1 to 5 digits are taken; anything else gives 0. For example, "2121" gives 2121 and
        // "99999" gives 99999, while "-1" or "21a" gives 0.
        settings.setPort(port != null && port.matches("[0-9]{1,5}") ? Integer.parseInt(port) : 0);
        String[] saved;
        try {
            // A load that fails is treated like no saved login: the fields are empty and the box
            // is unticked. saved[0] holds the user and saved[1] the password.
            saved = CredentialStore.load();
        } catch (IOException e) {
            saved = null;
        }
        loginUser = new JTextField(saved == null ? "" : saved[0], 16);
        loginPassword = new JPasswordField(saved == null ? "" : saved[1], 16);
        final JCheckBox remember = new JCheckBox("Remember me", saved != null);
        // Set from the box's starting state, because the item listener hears only later changes.
        SettingsFlags.remember = remember.isSelected();
        remember.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                SettingsFlags.remember = remember.isSelected();
            }
        });
        JButton login = new JButton("Log in");
        // a button tells the listener added last first: the login runs, then the window ends
        login.addActionListener(new ConfirmDialogListener(this));
        login.addActionListener(new ConnectAction(this, remember, loginUser, loginPassword));
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("User"));
        fields.add(loginUser);
        fields.add(new JLabel("Password"));
        fields.add(loginPassword);
        fields.add(remember);
        fields.add(login);
        // The window is not modal, so the frame stays usable and open returns while the login
        // window is showing.
        loginWindow = new JDialog(this, "Log in to " + host, false);
        loginWindow.getContentPane().add(fields);
        // Enter in either field presses Log in.
        loginWindow.getRootPane().setDefaultButton(login);
        loginWindow.pack();
        loginWindow.setLocationRelativeTo(this);
        loginWindow.setVisible(true);
    }

    static AppletSession getSession(FtpClientFrame frame) {
        return frame.applet.getSession();
    }

    static boolean isNoticeRequired(FtpClientFrame frame) {
        return frame.noticeRequired;
    }

    /** Ends the login window. */
    static void finishAction(FtpClientFrame frame) {
        // This works only after openLogin has made the window; before that, loginWindow is null.
        frame.loginWindow.dispose();
    }

    /** The session logs in anew with the login window's user and password; a failure is shown. */
    static void refreshSession(FtpClientFrame frame) {
        AppletSession session = getSession(frame);
        ConnectionSettings settings = session.getConnectionSettings();
        // The user is trimmed, but the password is taken exactly as typed.
        settings.setUser(frame.loginUser.getText().trim());
        settings.setLogin(new String(frame.loginPassword.getPassword()));
        LoginResult login = session.login(settings.getUser(), settings.getLogin());
        if (login.isSuccess()) {
            SessionUtils.store(login.getResult());
        }
    }
}
