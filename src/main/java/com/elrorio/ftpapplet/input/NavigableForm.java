package com.elrorio.ftpapplet.input;

import com.elrorio.ftpapplet.AppletSession;
import com.elrorio.ftpapplet.SecureTextField;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The quick-connect bar over the two panes: host (for WebDAV the server's URL), port, user
 * and password, the remote and the local folder, and the connect button. Enter in one of
 * the connection's fields connects, as the button does ({@link EnterKeyHandler}); Enter in
 * a folder field opens that folder in its pane.
 */
public class NavigableForm extends JPanel {

    private final AppletSession session;
    private final JTextField hostField = new JTextField(22);
    private final JTextField portField = new JTextField(4);
    private final JTextField userField = new JTextField(8);
    private final JPasswordField passwordField = new SecureTextField();
    private final JTextField remotePathField = new JTextField(20);
    private final JTextField localPathField = new JTextField(20);
    private final JButton connectButton = new JButton("Connect");

    public NavigableForm(AppletSession session) {
        // Two rows: the connection's fields above, the folder fields below.
        super(new GridLayout(2, 1));
        this.session = session;
        // The password field's width is set here, not in its constructor.
        passwordField.setColumns(8);
        JPanel site = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        add(site, "Host", hostField);
        add(site, "Port", portField);
        add(site, "User", userField);
        add(site, "Password", passwordField);
        // The button ends the first row, after the password.
        site.add(connectButton);
        JPanel folders = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        add(folders, "Remote folder", remotePathField);
        add(folders, "Local folder", localPathField);
        add(site);
        add(folders);
        // One handler listens on every field and on the button, so Enter works wherever the focus
        // is.
        EnterKeyHandler keys = new EnterKeyHandler(this);
        JComponent[] fields = {hostField, portField, userField, passwordField, remotePathField, localPathField,
                connectButton};
        for (int i = 0; i < fields.length; i++) {
            fields[i].addKeyListener(keys);
        }
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connect();
            }
        });
    }

    private static void add(JPanel row, String label, JComponent field) {
        row.add(new JLabel(label));
        row.add(field);
    }

    public JTextField getHostField() {
        return hostField;
    }

    public JTextField getPortField() {
        return portField;
    }

    public JTextField getUserField() {
        return userField;
    }

    public JPasswordField getPasswordField() {
        return passwordField;
    }

    public JTextField getRemotePathField() {
        return remotePathField;
    }

    public JTextField getLocalPathField() {
        return localPathField;
    }

    public JButton getConnectButton() {
        return connectButton;
    }

    /**
     * Each of these four is what Enter in its field does, and all connect the same way as the
     * button.
     */
    void connectToHost() {
        connect();
    }

    void connectToPort() {
        connect();
    }

    void loginUser() {
        connect();
    }

    void submitPassword() {
        connect();
    }

    /** Opens the remote folder typed, where connected. */
    void browseRemotePath() {
        // Surrounding spaces are dropped before the folder is opened.
        session.openTargetPath(remotePathField.getText().trim());
    }

    /** Opens the local folder typed, where it is one. */
    void browseLocalPath() {
        File folder = new File(localPathField.getText().trim());
        // A typed path that names no folder leaves the local pane where it was.
        if (folder.isDirectory()) {
            session.getApplet().getLocalTable().setCurrentDirectory(folder);
        }
    }

    /**
     * Puts the fields into the session's connection settings and connects with them; with
     * no password typed, it is asked for.
     */
    void connect() {
        // Every setting is stored before the connect starts, so the connect reads this form's
        // values.
        ConnectionSettings settings = session.getConnectionSettings();
        settings.setHost(hostField.getText().trim());
        String port = portField.getText().trim();
        // Only one to five digits are parsed, so parseInt cannot overflow: "8080" gives 8080,
        // while "80a" or an empty field gives 0.
        settings.setPort(port.matches("[0-9]{1,5}") ? Integer.parseInt(port) : 0);
        settings.setUser(userField.getText().trim());
        settings.setLogin(new String(passwordField.getPassword()));
        // With the field empty, the login is "" and the prompt flag is on, so the password is
        // asked for.
        settings.setPromptLogin(passwordField.getPassword().length == 0);
        settings.setTargetPath(remotePathField.getText().trim());
        session.startConnect();
    }
}
