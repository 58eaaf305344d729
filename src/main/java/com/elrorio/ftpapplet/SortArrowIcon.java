/*
 * Paints a filled triangle in a square of SIZE pixels, coloured with the component's foreground,
 * or gray where the component is null.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The small triangle beside a sorted column's title: 0 points up (ascending),
 * any other direction points down (descending).
 */
public class SortArrowIcon implements Icon {

    public static final int UP = 0;
    public static final int DOWN = 1;

    private static final int SIZE = 8;

    private final int direction;

    public SortArrowIcon(int direction) {
        this.direction = direction;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color color = c == null ? Color.GRAY : c.getForeground();
        g.setColor(color);
        int[] xs = {x, x + SIZE / 2, x + SIZE};
        // For y = 0, UP puts the base on row 6 and the tip on row 1; every other direction swaps
        // those rows, so the tip points down.
        int[] ys = direction == UP
                ? new int[] {y + SIZE - 2, y + 1, y + SIZE - 2}
                : new int[] {y + 1, y + SIZE - 2, y + 1};
        g.fillPolygon(xs, ys, 3);
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
