/*
 * Shows one bold red warning label centred in a panel whose background follows the applet's panel
 * colour.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WarningPanel extends JPanel {
    public WarningPanel(FtpApplet theme) {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        setBackground(theme.getPanelBackground());

        JLabel warningLabel = new JLabel(warningText);
        warningLabel.setForeground(Color.RED);
        // deriveFont keeps the label's current font family and size and changes only the style to
        // bold.
        warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
        add(warningLabel);
    }

    private static final String warningText = "".intern();
}
