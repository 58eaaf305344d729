package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.CompressionDefaults;
import com.elrorio.ftpapplet.input.ConnectionSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The site options, which File &gt; Site options... shows over the window ({@link #showDialog}):
 * <ul>
 * <li>the private key: with its box ticked, SFTP logs in with the key file named and its
 * passphrase instead of the connect bar's password ({@link KeyFileListener}); OK puts them
 * into the session's connection settings;</li>
 * <li>the client certificate: a certificate file, its private key file, the key's password (or
 * none, {@link PasswordToggleListener}) and an alias ({@link ConnectionOptionsListener}); nothing
 * in the program takes them yet (FTPS stops at its licence check);</li>
 * <li>compression: the name extensions left as they are and the size from which files are
 * compressed, set to {@link CompressionDefaults}'s defaults when ticked ({@link ToggleEnabledListener}); only AFTP
 * compresses, which is not in the program yet.</li>
 * </ul>
 * The command names that {@link KeyFileListener} and {@link ConnectionOptionsListener} test for
 * are masked (empty), so every component that they serve carries the empty command, and each
 * listener's first test takes all of its events: the key box opens the key chooser as the key's
 * browse button does, and each of the certificate's components opens the certificate chooser.
 * The fields that those boxes would enable stay as the boxes were when the panel opened.
 * {@link ListItemRenderer} is not used: each cell it renders asks the session for a masked
 * text, which throws where no texts are loaded, and no list of the panel is known.
 */
public class BrowserPanel extends JPanel {

    private final AppletSession session;
    /**
     * One constraints object serves every cell; GridBagLayout copies it on each add, so later
     * changes leave placed cells alone.
     */
    private final GridBagConstraints cell = new GridBagConstraints();
    /**
     * The next free grid row; each addRow takes one.
     */
    private int row;

    private final JCheckBox keyBox = new JCheckBox("Log in with a private key (SFTP)");
    private final JLabel publicKeyLabel = new JLabel("Key file");
    private final JTextField publicKeyField = new JTextField(24);
    private final JButton publicKeyBrowseButton = new JButton("Browse...");
    private final JFileChooser publicKeyChooser = new JFileChooser();
    private final JLabel passphraseLabel = new JLabel("Passphrase");
    private final JPasswordField passphraseField = new JPasswordField(16);

    private final JCheckBox certificateBox = new JCheckBox("Send a client certificate");
    private final JLabel certificateLabel = new JLabel("Certificate");
    private final JTextField certificateField = new JTextField(24);
    private final JButton certificateBrowseButton = new JButton("Browse...");
    private final JFileChooser certificateChooser = new JFileChooser();
    private final JLabel keyLabel = new JLabel("Private key");
    private final JTextField keyField = new JTextField(24);
    private final JButton keyBrowseButton = new JButton("Browse...");
    private final JFileChooser keyChooser = new JFileChooser();
    private final JLabel passwordLabel = new JLabel("Key password");
    private final JPasswordField passwordField = new JPasswordField(16);
    private final JCheckBox passwordToggle = new JCheckBox("No password");
    private final JCheckBox optionCheckBox = new JCheckBox();
    private final JLabel optionLabel = new JLabel("Alias");
    private final JTextField optionField = new JTextField(16);

    private final JCheckBox compressBox = new JCheckBox("Compress");
    private final JTextField textField = new JTextField(24);
    private final JFormattedTextField valueField = new JFormattedTextField(NumberFormat.getIntegerInstance());

    public BrowserPanel(AppletSession session) {
        super(new GridBagLayout());
        this.session = session;
        // Insets, anchor and fill set here apply to every cell added afterwards.
        cell.insets = new Insets(2, 4, 2, 4);
        cell.anchor = GridBagConstraints.WEST;
        cell.fill = GridBagConstraints.HORIZONTAL;

        // The key box and its browse button carry the same empty command, so this listener's first
        // test takes both.
        KeyFileListener keys = new KeyFileListener(this, null);
        serve(keys, keyBox, publicKeyBrowseButton);
        addRow(keyBox, 3);
        addRow(publicKeyLabel, publicKeyField, publicKeyBrowseButton);
        addRow(passphraseLabel, passphraseField, null);
        // The rows read the session's current settings, so the dialog opens showing what is in
        // force.
        ConnectionSettings settings = session.getConnectionSettings();
        keyBox.setSelected(settings.isUsePrivateKey());
        publicKeyField.setText(settings.getPrivateKeyFile());
        passphraseField.setText(settings.getPrivateKeyPassword());
        // The key fields follow the box only here; ticking the box later leaves them as they are.
        enable(settings.isUsePrivateKey(), publicKeyLabel, publicKeyField, publicKeyBrowseButton, passphraseLabel,
                passphraseField);

        ConnectionOptionsListener certificates = new ConnectionOptionsListener(this, null);
        // Every component given this listener opens the certificate chooser, the box and the alias
        // check box included.
        serve(certificates, certificateBox, certificateBrowseButton, keyBrowseButton, optionCheckBox);
        addRow(certificateBox, 3);
        addRow(certificateLabel, certificateField, certificateBrowseButton);
        addRow(keyLabel, keyField, keyBrowseButton);
        addRow(passwordLabel, passwordField, passwordToggle);
        // Added directly rather than through serve, so this box keeps Swing's default command, its
        // text.
        passwordToggle.addActionListener(new PasswordToggleListener(this));
        // The alias check box and its label share column 0, so the row keeps the three columns of
        // the others.
        JPanel option = new JPanel(new BorderLayout());
        option.add(optionCheckBox, BorderLayout.WEST);
        option.add(optionLabel, BorderLayout.CENTER);
        addRow(option, optionField, null);
        // The certificate box itself stays enabled; everything it governs starts disabled.
        enable(false, certificateLabel, certificateField, certificateBrowseButton, keyLabel, keyField,
                keyBrowseButton, passwordLabel, passwordField, optionCheckBox, optionLabel, optionField);

        compressBox.addActionListener(new ToggleEnabledListener(this));
        addRow(compressBox, 3);
        addRow(new JLabel("Don't compress"), textField, null);
        addRow(new JLabel("From size (bytes)"), valueField, null);
        // The box stays enabled so it can enable these fields; ticking it fills them with the
        // compression defaults.
        enable(false, textField, valueField);
    }

    /** Gives the buttons the listener, with the command names that it tests for: masked, so empty. */
    private static void serve(ActionListener listener, AbstractButton... buttons) {
        for (AbstractButton button : buttons) {
            // Each button gets the same empty command, which is the name that every listener test
            // looks for.
            button.setActionCommand("");
            button.addActionListener(listener);
        }
    }

    private static void enable(boolean enabled, Component... components) {
        for (Component component : components) {
            component.setEnabled(enabled);
        }
    }

    private void addRow(Component component, int width) {
        cell.gridx = 0;
        // Takes the row, then advances it for the next call.
        cell.gridy = row++;
        cell.gridwidth = width;
        add(component, cell);
        // Restored to 1, since the three-cell addRow leaves the width as it finds it.
        cell.gridwidth = 1;
    }

    private void addRow(Component label, Component field, Component button) {
        cell.gridy = row++;
        cell.gridx = 0;
        add(label, cell);
        cell.gridx = 1;
        add(field, cell);
        // With a null button, column 2 of the row stays empty.
        if (button != null) {
            cell.gridx = 2;
            add(button, cell);
        }
    }

    /**
     * Puts the private key into the settings: with the key box ticked and a key file named, SFTP
     * logs in with that key and passphrase; otherwise with the password.
     */
    public void apply(ConnectionSettings settings) {
        // Spaces around the name are dropped, so "  id_rsa " is stored as "id_rsa", and a blank
        // name counts as none.
        String file = publicKeyField.getText().trim();
        // An unticked box or a blank file clears both values, so a passphrase is never stored
        // without a key file.
        boolean key = keyBox.isSelected() && file.length() > 0;
        settings.setPrivateKeyFile(key ? file : null);
        // The passphrase is copied from the field's char array into a String.
        settings.setPrivateKeyPassword(key ? new String(passphraseField.getPassword()) : null);
    }

    /** Shows the site options over the window; OK puts them into the session's connection settings. */
    public static void showDialog(final AppletSession session) {
        final JDialog dialog = new JDialog(session.getOwnerFrame(), "Site options", true);
        final BrowserPanel panel = new BrowserPanel(session);
        ActionListener buttons = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only OK applies the options; Cancel closes the dialog and changes nothing.
                if (e.getSource() instanceof KeyActionField) {
                    panel.apply(session.getConnectionSettings());
                }
                dialog.dispose();
            }
        };
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        // No key listener: Enter on either button does only what the button does by default.
        dialog.getContentPane().add(new ButtonPanel(session, buttons, null), BorderLayout.SOUTH);
        // Packed after both panels are in, so the dialog fits them.
        dialog.pack();
        dialog.setLocationRelativeTo(session.getParentComponent());
        // Registered before setVisible, which blocks for a modal dialog until it closes.
        session.registerDialog(dialog);
        dialog.setVisible(true);
    }

    // the fields that the listeners reach

    static AppletSession getSession(BrowserPanel panel) {
        return panel.session;
    }

    static JCheckBox getPasswordToggle(BrowserPanel panel) {
        return panel.passwordToggle;
    }

    static JLabel getPasswordLabel(BrowserPanel panel) {
        return panel.passwordLabel;
    }

    static JPasswordField getPasswordField(BrowserPanel panel) {
        return panel.passwordField;
    }

    static JFileChooser getCertificateChooser(BrowserPanel panel) {
        return panel.certificateChooser;
    }

    static JLabel getCertificateLabel(BrowserPanel panel) {
        return panel.certificateLabel;
    }

    static JTextField getCertificateField(BrowserPanel panel) {
        return panel.certificateField;
    }

    static JButton getCertificateBrowseButton(BrowserPanel panel) {
        return panel.certificateBrowseButton;
    }

    static JFileChooser getKeyChooser(BrowserPanel panel) {
        return panel.keyChooser;
    }

    static JLabel getKeyLabel(BrowserPanel panel) {
        return panel.keyLabel;
    }

    static JTextField getKeyField(BrowserPanel panel) {
        return panel.keyField;
    }

    static JButton getKeyBrowseButton(BrowserPanel panel) {
        return panel.keyBrowseButton;
    }

    static JCheckBox getOptionCheckBox(BrowserPanel panel) {
        return panel.optionCheckBox;
    }

    static JLabel getOptionLabel(BrowserPanel panel) {
        return panel.optionLabel;
    }

    static JTextField getOptionField(BrowserPanel panel) {
        return panel.optionField;
    }

    static JFileChooser getPublicKeyChooser(BrowserPanel panel) {
        return panel.publicKeyChooser;
    }

    static JLabel getPublicKeyLabel(BrowserPanel panel) {
        return panel.publicKeyLabel;
    }

    static JTextField getPublicKeyField(BrowserPanel panel) {
        return panel.publicKeyField;
    }

    static JButton getPublicKeyBrowseButton(BrowserPanel panel) {
        return panel.publicKeyBrowseButton;
    }

    static JLabel getPassphraseLabel(BrowserPanel panel) {
        return panel.passphraseLabel;
    }

    static JPasswordField getPassphraseField(BrowserPanel panel) {
        return panel.passphraseField;
    }

    static JTextField getTextField(BrowserPanel panel) {
        return panel.textField;
    }

    static JFormattedTextField getValueField(BrowserPanel panel) {
        return panel.valueField;
    }
}
