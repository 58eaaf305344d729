/*
 * Draws table header cells with an optional sort arrow. cycleSortState records a sort state of 1
 * or 2 for one column at a time. getTableCellRendererComponent then picks one of three shared
 * labels by that state and sets the header text and alignment. Alignment comes from the session
 * when one was given, or otherwise from a fixed rule based on the column.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

public class SortHeaderRenderer extends JLabel implements TableCellRenderer {
    public static final int SORT_NONE = 0;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    /**
     * sortStates maps a column index to 1 (SORT_ASCENDING) or 2 (SORT_DESCENDING). cycleSortState
     * clears it before each put, so it never holds more than one column.
     */
    Hashtable sortStates;
    /**
     * Both labels share one lowered etched border. firstLabel carries SortArrowIcon(1) and marks
     * state 2, while secondLabel carries SortArrowIcon(0) and marks state 1.
     */
    JLabel firstLabel;
    JLabel secondLabel;
    AppletSession settings;

    public SortHeaderRenderer() {
        sortStates = new Hashtable();
        // Value 2 is SwingConstants.LEFT, which puts the text to the left of any icon.
        // BevelBorder(0) is a raised bevel.
        setHorizontalTextPosition(2);
        setBorder(new BevelBorder(0));
        //firstLabel
        EtchedBorder b1 = new EtchedBorder(1); //1 = lowered
        firstLabel = new JLabel();
        firstLabel.setBorder(b1);
        firstLabel.setHorizontalTextPosition(2);
        firstLabel.setIcon(new SortArrowIcon(1));
        //secondLabel
        secondLabel = new JLabel();
        secondLabel.setBorder(b1);
        secondLabel.setHorizontalTextPosition(2);
        secondLabel.setIcon(new SortArrowIcon(0));
    }

    /**
     * Same setup as the no-argument constructor, but with a session that sets header alignment for
     * every column.
     */
    public SortHeaderRenderer(AppletSession conditionalTask) {
        sortStates = new Hashtable();
        setHorizontalTextPosition(2);
        setBorder(new BevelBorder(0));
        EtchedBorder b1 = new EtchedBorder(1); //1 = lowered
        firstLabel = new JLabel();
        firstLabel.setBorder(b1);
        firstLabel.setHorizontalTextPosition(2);
        firstLabel.setIcon(new SortArrowIcon(1));
        secondLabel = new JLabel();
        secondLabel.setBorder(b1);
        secondLabel.setHorizontalTextPosition(2);
        secondLabel.setIcon(new SortArrowIcon(0));
        settings = conditionalTask;
    }

    public Component getTableCellRendererComponent(JTable jtable, Object obj,
                                                   boolean flag, boolean flag1, int i, int j) {
        boolean flag2 = AppletSession.controlFlag;
        JLabel jlabel = this;
        // The renderer returns one shared JLabel rather than a new one per cell, so each call must
        // set text and alignment again. A column with no state uses this renderer itself, which
        // has no arrow.
        Object obj1 = sortStates.get(new Integer(j));
        if (!flag2) {
            if (obj1 != null) {
                int k = ((Integer) obj1).intValue();

                if (k == 1) jlabel = secondLabel;
                else jlabel = firstLabel;
            }
        } else {
            int k = ((Integer) obj1).intValue();

            if (k == 1) jlabel = secondLabel;
            else jlabel = firstLabel;
        }
        String text;
        // A null header value is shown as an empty string.
        if (!flag2)
            text = obj == null ? "" : obj.toString();
        else
            text = obj.toString();
        jlabel.setText(text);

        // When a session is present, its header alignment applies to every column, and the column
        // rule in alignCell is skipped.
        if (!flag2)
            if (settings != null) {
                jlabel.setHorizontalAlignment(settings.getHeaderAlignment());
                if (!flag2)
                    return jlabel;
            }
        alignCell(jtable, j, jlabel);
        return jlabel;
    }

    /**
     * Clicking the same column cycles its state. No state gives 1, then 2, then back to 1.
     * Clicking another column clears the first column's state and starts the new one at 1. A
     * negative index, such as a click outside any column, is ignored.
     */
    public void cycleSortState(int i) {
        boolean flag = AppletSession.controlFlag;
        if (i < 0)
            return;
        Integer integer;
        Object obj = sortStates.get(new Integer(i));
        if (!flag && obj == null) {
            integer = new Integer(1);
        } else {
            Integer current = (Integer) obj;
            if (!flag) {
                if (current.intValue() == 1)
                    integer = new Integer(2);
                else
                    integer = new Integer(1);
            } else
                integer = current;
        }
        sortStates.clear();
        sortStates.put(new Integer(i), integer);
    }

    /**
     * The constants are SwingConstants values. Columns 0 and 1 are left-aligned (2), column 2 is
     * right-aligned (4), and every other column is centred (0).
     */
    private void alignCell(JTable jtable, int i, Object obj) {
        boolean flag = AppletSession.controlFlag;
        int j = i;
        if (!flag) {
            if (j == 0) {
                ((JLabel) obj).setHorizontalAlignment(2);
                if (!flag)
                    return;
            }
            j = i;
        }
        int k = 1;
        if (!flag) {
            if (j == k) {
                ((JLabel) obj).setHorizontalAlignment(2);
                if (!flag)
                    return;
            }
            j = i;
            k = 2;
        }
        if (j == k) {
            ((JLabel) obj).setHorizontalAlignment(4);
            if (!flag)
                return;
        }
        ((JLabel) obj).setHorizontalAlignment(0);
    }
}
