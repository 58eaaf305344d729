/*
 * Paints an etched border as a single two-pixel groove or ridge along the component's bottom edge,
 * reusing EtchedBorder's constructors and colour lookup, and reports insets that reserve only
 * those two bottom pixels.
 */
package com.elrorio.ui.effects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

public class BottomEtchedBorder extends EtchedBorder {

    public BottomEtchedBorder() {
    }

    public BottomEtchedBorder(int etchType) {
        super(etchType);
    }

    public BottomEtchedBorder(Color highlight, Color shadow) {
        super(highlight, shadow);
    }

    public BottomEtchedBorder(int etchType, Color highlight, Color shadow) {
        super(etchType, highlight, shadow);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int h = height;
        int w = width;
        g.translate(x, y);
        // For LOWERED the shadow line sits above the highlight line, giving a groove. RAISED swaps
        // the colours for a ridge.
        g.setColor((etchType == LOWERED) ? getShadowColor(c) : getHighlightColor(c));
        g.drawLine(0, h - 2, w - 2, h - 2);
        g.setColor((etchType == LOWERED) ? getHighlightColor(c) : getShadowColor(c));
        g.drawLine(0, h - 1, w - 1, h - 1);
        // Undoes the translation so later painting with the same Graphics uses the caller's
        // origin.
        g.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 2, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills in and returns the caller's Insets object rather than a new one, overwriting all
        // four fields.
        insets.left = insets.top = insets.right = 0;
        insets.bottom = 2;
        return insets;
    }
}
