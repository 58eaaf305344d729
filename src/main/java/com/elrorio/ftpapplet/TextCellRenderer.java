/*
 * Renders table cells as plain text, with alignment from the session when one is given.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TextCellRenderer extends DefaultTableCellRenderer {
    private AppletSession app = null;

    public TextCellRenderer(AppletSession app) {
        this.app = app;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call handles selection colours and the focus border; the text is then
        // replaced below.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (app != null) {
            this.setHorizontalAlignment(app.getCellAlignment());
        } else {
            // Without a session this sets the text's position relative to an icon, not the cell
            // alignment, so the superclass default alignment remains.
            this.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        }
        // Null values show as empty text; all others show their toString.
        this.setText(value == null ? "" : value.toString());
        return this;
    }
}
