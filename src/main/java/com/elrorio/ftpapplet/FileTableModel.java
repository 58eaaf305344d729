package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The certificate window: shows the fields of the server's certificate (through
 * {@link CertificateInfo}) and records the user's decision in the session. Accept marks the
 * certificate accepted and pending (state 3), which the FTPS layer applies; Reject
 * ({@link ResetActionListener}) marks it rejected (state 2). It is not modal: the FTPS layer
 * waits on {@code SslSessionHandler.isAccepted()}.
 */
class FileTableModel extends JDialog {

    private final AppletSession applet;
    private final ProgressModel controller;
    private final CertificateInfo info;

    FileTableModel(AppletSession applet, X509Certificate certificate, ProgressModel controller) {
        // Not modal, so the dialog doesn't block the caller. The decision reaches the session only
        // when a button is pressed.
        super(applet.getOwnerFrame(), "Server certificate", false);
        this.applet = applet;
        this.controller = controller;
        this.info = new CertificateInfo(certificate);

        // Zero rows and two columns: each field gets a row of its own, label then value.
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        addField(fields, "Subject", info.getSubjectDn());
        addField(fields, "Issuer", info.getIssuerDn());
        addField(fields, "Serial number", info.getSerialNumber());
        addField(fields, "Version", info.getVersion());
        addField(fields, "Valid from", info.getNotBefore());
        addField(fields, "Valid until", info.getNotAfter());
        addField(fields, "Public key", info.getPublicKeyAlgorithm() + " (" + info.getPublicKeyFormat() + ")");

        JButton accept = new JButton("Accept");
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The state is put in the controller first; update then copies it into the
                // session.
                getController(FileTableModel.this).setState(3);
                update(FileTableModel.this);
            }
        });
        JButton reject = new JButton("Reject");
        reject.addActionListener(new ResetActionListener(this));
        JPanel buttons = new JPanel();
        buttons.add(accept);
        buttons.add(reject);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private static void addField(JPanel panel, String name, String value) {
        panel.add(new JLabel(name));
        JTextField field = new JTextField(value);
        field.setEditable(false);
        // Each value field is named after its label.
        field.setName(name);
        panel.add(field);
    }

    static ProgressModel getController(FileTableModel window) {
        return window.controller;
    }

    /** Records the window's decision as the session's certificate state and closes it. */
    static void update(FileTableModel window) {
        // The controller's state is recorded before the window goes, so the state is set by the
        // time it has closed.
        AppletSession.setCertificateState(window.applet, window.controller.getState());
        window.dispose();
    }
}
