package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 Class description: Modal two-button dialog that shows a message and records which button was pressed.
 */
public class ChoiceDialog extends JDialog implements ActionListener {
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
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
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
                }
                data[i] = c;
            }
            decoded[1] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
                }
                data[i] = c;
            }
            decoded[2] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
                }
                data[i] = c;
            }
            decoded[3] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
                }
                data[i] = c;
            }
            decoded[4] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= '-';
                    break;
                case 1:
                    c ^= '\u0013';
                    break;
                case 2:
                    c ^= '\u000e';
                    break;
                case 3:
                    c ^= 'C';
                    break;
                default:
                    c ^= 'A';
                }
                data[i] = c;
            }
            decoded[5] = new String(data).intern();
        }
        strings = decoded;
    }

    private JButton okButton = null;

    private JButton cancelButton = null;

    private JLabel messageLabel = null;

    private AppletSession host = null;

    private DialogResult result = DialogResult.CANCEL;

    public ChoiceDialog(AppletSession bs, String mesg) {
        super(bs.getOwnerFrame(), bs.getString(strings[3]));
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        host = bs;

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(0, 20, 0, 0);

        messageLabel = new JLabel(host.format(strings[2], new String[] { mesg }));

        add(messageLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = .4;
        gbc.insets = new Insets(4, 0, 0, 0);

        add(Box.createRigidArea(new Dimension(150, 25)), gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = .3;
        gbc.insets = new Insets(4, 0, 0, 2);

        okButton = new JButton(host.getString(strings[4]));
        okButton.addActionListener(this);
        okButton.setActionCommand(strings[0]);

        add(okButton, gbc);

        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.weightx = .3;
        gbc.insets = new Insets(4, 0, 0, 5);

        cancelButton = new JButton(host.getString(strings[5]));
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(strings[1]);

        add(cancelButton, gbc);

        okButton.requestFocus();

        setSize(350, 100);
        setResizable(false);
        setModal(true);

        if (!AppletSession.controlFlag) {
            setBackground(host.getBackgroundColor());

            if (host.getParentComponent() instanceof JFrame) {
                setLocationRelativeTo(host.getParentComponent());
            } else {
                AppletSession.centerWindow(this);
            }
        } else {
            AppletSession.centerWindow(this);
        }

        setVisible(true);
    }

    public DialogResult getResult() {
        return result;
    }

    public void actionPerformed(ActionEvent ae) {
        boolean matched = ae.getActionCommand().equals(strings[1]);
        if (!AppletSession.controlFlag) {
            if (matched) {
                result = DialogResult.CANCEL;
                setVisible(false);
                return;
            }
            matched = ae.getActionCommand().equals(strings[0]);
        }
        if (matched) {
            result = DialogResult.OK;
        }
        setVisible(false);
    }

}
