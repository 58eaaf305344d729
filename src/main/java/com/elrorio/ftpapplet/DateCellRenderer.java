/*
 * Renders date cells in a table with a date pattern taken from the session when one is set, or
 * else from one shared default formatter. Cell alignment also follows the session when one is
 * given.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
    /**
     * Null for the no-argument constructor, in which case the default format and the superclass
     * alignment apply.
     */
    private AppletSession app = null;

    public DateCellRenderer() {

    }

    public DateCellRenderer(AppletSession app) {
        this.app = app;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The superclass call sets colours, focus border and a first text; the date text below
        // then replaces that text for non-null values, while null cells keep the superclass text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value != null) {
            ((JLabel) this).setText(value != null ? getDateFormat().format(value) : "");
        }
        if (app != null) {
            this.setHorizontalAlignment(app.getCellAlignment());
        }
        return this;
    }

    /**
     * A session pattern produces a new formatter on each call, which means once per painted cell;
     * without a session or pattern the shared static formatter is returned.
     */
    public SimpleDateFormat getDateFormat() {
        return app == null || app.getDateFormatPattern() == null ? defaultFormat : new SimpleDateFormat(app.getDateFormatPattern());
    }

    /**
     * Declared above defaultFormat because static fields initialise in textual order; placed
     * below, the formatter would be built from a null pattern.
     */
    private static final String pattern = decode("");

    public static final SimpleDateFormat defaultFormat = new SimpleDateFormat(pattern);

    // XOR-decodes an obfuscated literal with a rotating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
