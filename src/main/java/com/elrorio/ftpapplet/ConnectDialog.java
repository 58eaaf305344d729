/*
 * A modal one-line input dialog: a label, a text field, an optional region chooser and an
 * OK/Cancel button panel in a GridBag grid. The region row appears only when the session is S3
 * with regions enabled. On OK or Enter the typed text goes to the session as a remote submit, with
 * the region if one was offered, or as a local submit. When sendOnSubmit is set, the session is
 * connected first if needed. Both constructors register the dialog with the session and build the
 * same layout. They differ only in where the label text comes from and in the field's top inset.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;
import com.elrorio.filetransfer.FileTransfer;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ConnectDialog extends JDialog implements ActionListener, KeyListener {

    /**
     * Supplies colours, messages, the connection and the submit targets; the constructors call
     * registerDialog on it.
     */
    private AppletSession app;
    /**
     * Chooses the remote path, with a connect attempt, over the local path in handleAction.
     */
    private boolean sendOnSubmit;
    private JLabel label;
    private JTextField textField;
    private JPanel panel;
    private ButtonPanel extraPanel;
    private JPanel optionPanel;
    private JLabel regionLabel;
    /**
     * Stays null unless addRegionRow ran; handleAction uses that null to choose a plain remote
     * submit over a region submit.
     */
    private JComboBox regionCombo;
    private GridBagLayout layout;
    /**
     * One constraints object is reused for every add, so a value set for one cell, such as weightx
     * or insets, carries into later cells unless overwritten.
     */
    private GridBagConstraints constraints;
    /**
     * The static block fills both entries before any constructor runs; entry 1 is the label
     * message key for the second constructor, and entry 0 is the region label key.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    public ConnectDialog(AppletSession app, boolean sendOnSubmit, JFrame parent, String title, String text) {
        super(parent, title, true);
        this.layout = new GridBagLayout();
        this.constraints = new GridBagConstraints();
        this.app = app;
        this.sendOnSubmit = sendOnSubmit;
        app.registerDialog((JDialog) this);
        setLayout(layout);
        label = new JLabel(text);
        label.setBackground(app.getBackgroundColor());
        // Fixes the label width at 130 pixels and keeps its natural height, so the text column
        // keeps its width whatever the label says.
        label.setPreferredSize(new Dimension(130, label.getPreferredSize().height));
        label.setForeground(app.getForegroundColor());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        int y = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = y;
        add(label, constraints);
        textField = new JTextField(30);
        textField.addActionListener(this);
        textField.setBackground(app.getFieldBackground());
        textField.setForeground(app.getFieldForeground());
        textField.addKeyListener(new TextInputKeyHandler(this, null));
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        // The post-increment places the field in row 0 and leaves y at 1 for the next row. With a
        // region row the region takes row 1 and the buttons row 2; without it the buttons take row
        // 1.
        constraints.gridy = y++;
        // These insets stay on the shared constraints, so the region row and the button panel
        // added after this also get the two-pixel top gap.
        constraints.insets = new Insets(2, 0, 0, 0);
        add(textField, constraints);
        if (app.isS3()) {
            if (app.isRegionEnabled()) {
                addRegionRow(y);
                y++;
            }
        }
        // The button panel is sized from the text field's preferred size and sits in column 1
        // under the field.
        extraPanel = new ButtonPanel(app, this, this, textField.getPreferredSize(), false);
        constraints.weightx = 1.0;
        constraints.gridx = 1;
        constraints.gridy = y;
        add(extraPanel, constraints);
        getContentPane().setBackground(app.getBackgroundColor());
        pack();
        // Centres over the session frame when it is a JFrame, otherwise on the screen via
        // centerWindow.
        if (app.getFrame() instanceof JFrame) {
            setLocationRelativeTo(app.getFrame());
        } else {
            AppletSession.centerWindow((Window) this);
        }
        setResizable(false);
    }

    /**
     * Same layout as the first constructor, but the label text comes from the session's message
     * for strings[1] and no top inset is set.
     */
    public ConnectDialog(AppletSession app, boolean sendOnSubmit, JFrame parent, String title) {
        super(parent, title, true);
        this.layout = new GridBagLayout();
        this.constraints = new GridBagConstraints();
        this.app = app;
        this.sendOnSubmit = sendOnSubmit;
        app.registerDialog(this);
        setLayout(layout);
        label = new JLabel(app.getMessage(strings[1]));
        label.setBackground(app.getBackgroundColor());
        label.setPreferredSize(new Dimension(130, label.getPreferredSize().height));
        label.setForeground(app.getForegroundColor());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        int y = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = y;
        add(label, constraints);
        textField = new JTextField(30);
        textField.addActionListener(this);
        textField.setBackground(app.getFieldBackground());
        textField.setForeground(app.getFieldForeground());
        textField.addKeyListener(new TextInputKeyHandler(this, null));
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = y++;
        add(textField, constraints);
        if (app.isS3()) {
            if (app.isRegionEnabled()) {
                addRegionRow(y);
                y++;
            }
        }
        extraPanel = new ButtonPanel(app, this, this, textField.getPreferredSize(), false);
        constraints.weightx = 1.0;
        constraints.gridx = 1;
        constraints.gridy = y;
        add(extraPanel, constraints);
        getContentPane().setBackground(app.getBackgroundColor());
        pack();
        if (app.getFrame() instanceof JFrame) {
            setLocationRelativeTo(app.getFrame());
        } else {
            AppletSession.centerWindow((Window) this);
        }
        setResizable(false);
    }

    /**
     * Adds the region label and a combo of every Region constant's name in row y, using the same
     * 0.3/0.7 split as the first row.
     */
    private void addRegionRow(int y) {
        constraints.weightx = 0.3;
        constraints.gridx = 0;
        constraints.gridy = y;
        regionLabel = new JLabel(app.getMessage(strings[0]));
        regionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(regionLabel, constraints);
        Region[] regions = Region.values();
        String[] regionNames = new String[regions.length];
        for (int i = 0; i < regions.length; i++) {
            // name() gives the enum constant names, which ParseUtil.parseRegion turns back into a
            // Region on submit.
            regionNames[i] = regions[i].name();
        }
        constraints.weightx = 0.7;
        constraints.gridx = 1;
        constraints.gridy = y;
        regionCombo = new JComboBox(regionNames);
        add(regionCombo, constraints);
    }

    public void actionPerformed(ActionEvent e) {
        handleAction(e);
    }

    /**
     * The connect attempt runs before the source is examined, so with sendOnSubmit it runs for
     * Cancel as well. A failure thrown by connect does not stop the submit that follows. Any
     * source other than the OK field, a text field or the Cancel button leaves the dialog open.
     */
    private void handleAction(AWTEvent e) {
        Object source;
        FileTransfer ft;
        if (sendOnSubmit) {
            ft = app.getFileTransfer();
            if (!ft.isConnected()) {
                try {
                    app.connect();
                } catch (Exception x) {
                    // connection errors are ignored here
                }
            }
            source = e.getSource();
        } else {
            source = e.getSource();
        }
        // The text is read before dispose so it is captured while the dialog still exists.
        String text = textField.getText();
        if (source instanceof KeyActionField || source instanceof JTextField) { // OK, or Enter in the field
            if (sendOnSubmit) {
                dispose();
                // A null combo means no region row was built, so the text goes to submitRemote
                // without a region.
                if (regionCombo == null) {
                    app.submitRemote(text);
                    return;
                }
                app.submitRemoteInRegion(text, ParseUtil.parseRegion(regionCombo.getSelectedItem().toString()));
                return;
            }
            dispose();
            app.submitLocal(text);
            return;
        } else if (source instanceof CancelButton) {
            dispose();
        }
    }

    /**
     * Enter on release goes through the same handling as an action event; other keys are ignored.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            handleAction(e);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Static accessors give package code the dialog's field and button panel without making them
     * public.
     */
    static JTextField getTextField(ConnectDialog dialog) {
        return dialog.textField;
    }

    static ButtonPanel getButtonPanel(ConnectDialog dialog) {
        return dialog.extraPanel;
    }

    // XOR-decodes an obfuscated literal with a rotating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
