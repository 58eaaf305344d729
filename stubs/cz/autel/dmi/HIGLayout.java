/*
 * A small replacement, written for this project, of the HIGLayout layout manager of the
 * HIGLayout library, which no package registry serves. It lays out the column and row
 * specifications that the dialogs of com.elrorio.ftpapplet pass: a positive number is a
 * fixed size in pixels, zero (or a negative number) takes the largest preferred size of
 * the components in that column or row. Rows or columns that a component names beyond
 * the specification are sized like zero. Components are placed with HIGConstraints.
 */
package cz.autel.dmi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class HIGLayout implements LayoutManager2 {

    private final int[] widths;
    private final int[] heights;
    private final Map<Component, HIGConstraints> constraints = new HashMap<Component, HIGConstraints>();

    public HIGLayout(int[] widths, int[] heights) {
        this.widths = widths.clone();
        this.heights = heights.clone();
    }

    public void addLayoutComponent(Component comp, Object c) {
        if (!(c instanceof HIGConstraints)) {
            throw new IllegalArgumentException("HIGConstraints expected");
        }
        constraints.put(comp, (HIGConstraints) c);
    }

    public void addLayoutComponent(String name, Component comp) {
        throw new IllegalArgumentException("HIGConstraints expected");
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private int[][] sizes(Container parent) {
        int cols = widths.length;
        int rows = heights.length;
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c != null) {
                cols = Math.max(cols, c.column);
                rows = Math.max(rows, c.row);
            }
        }
        int[] w = new int[cols];
        int[] h = new int[rows];
        for (int i = 0; i < cols; i++) {
            w[i] = i < widths.length && widths[i] > 0 ? widths[i] : 0;
        }
        for (int i = 0; i < rows; i++) {
            h[i] = i < heights.length && heights[i] > 0 ? heights[i] : 0;
        }
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null || !comp.isVisible()) {
                continue;
            }
            Dimension d = comp.getPreferredSize();
            int col = c.column - 1;
            int row = c.row - 1;
            if (!(col < widths.length && widths[col] > 0)) {
                w[col] = Math.max(w[col], d.width);
            }
            if (!(row < heights.length && heights[row] > 0)) {
                h[row] = Math.max(h[row], d.height);
            }
        }
        return new int[][] {w, h};
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int v : values) {
            s += v;
        }
        return s;
    }

    public Dimension preferredLayoutSize(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        return new Dimension(sum(s[0]) + in.left + in.right, sum(s[1]) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        int[][] s = sizes(parent);
        Insets in = parent.getInsets();
        for (Component comp : parent.getComponents()) {
            HIGConstraints c = constraints.get(comp);
            if (c == null) {
                continue;
            }
            int x = in.left;
            for (int i = 0; i < c.column - 1; i++) {
                x += s[0][i];
            }
            int y = in.top;
            for (int i = 0; i < c.row - 1; i++) {
                y += s[1][i];
            }
            int cellW = s[0][c.column - 1];
            int cellH = s[1][c.row - 1];
            Dimension d = comp.getPreferredSize();
            boolean left = c.alignment.indexOf('l') >= 0;
            boolean right = c.alignment.indexOf('r') >= 0;
            boolean top = c.alignment.indexOf('t') >= 0;
            boolean bottom = c.alignment.indexOf('b') >= 0;
            int w = left && right ? cellW : Math.min(d.width, cellW);
            int h = top && bottom ? cellH : Math.min(d.height, cellH);
            int cx = left ? x : right ? x + cellW - w : x + (cellW - w) / 2;
            int cy = top ? y : bottom ? y + cellH - h : y + (cellH - h) / 2;
            comp.setBounds(cx, cy, w, h);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
