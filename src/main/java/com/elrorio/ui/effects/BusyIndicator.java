/*
 * Draws an animated spinner: a ring of rounded marks around the component's centre. A Swing Timer
 * advances a frame counter, and each repaint darkens the mark at that frame's position plus a
 * short trail behind it. start and stop bracket the animation. While it runs, an InputBlocker is
 * registered as a mouse listener on the indicator and as a key event dispatcher on the current
 * focus manager. Geometry and colours are fixed at construction, and only frame changes
 * afterwards.
 */
package com.elrorio.ui.effects;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;

public class BusyIndicator extends JComponent implements ActionListener {

    private static final int DELAY_MS = 65;
    private static final int PADDING = 8;
    private static final int STROKE_WIDTH = 3;
    private static final int GAP = PADDING;
    private static final int DOT_COUNT = 12;
    private static final int TRAIL_LENGTH = 4;
    private static final Color DEFAULT_START_COLOR = Color.LIGHT_GRAY;
    private static final Color DEFAULT_END_COLOR = Color.BLACK;

    private final int dotCount;
    private final int trailLength;
    private final float dotWidth;
    private final float dotHeight;
    private final float radius;
    private final Color startColor;
    private final Color endColor;
    private final Timer timer;
    private final InputBlocker inputBlocker;
    private int frame;

    /**
     * The padding, stroke-width and gap constants fill the dot width, dot height and radius slots.
     * The result is 12 marks with a trail of 4 and a preferred size of 32x32.
     */
    public static BusyIndicator createDefault() {
        return new BusyIndicator(
                DOT_COUNT,
                TRAIL_LENGTH,
                PADDING,
                STROKE_WIDTH,
                GAP,
                DEFAULT_START_COLOR,
                DEFAULT_END_COLOR,
                DELAY_MS
        );
    }

    public BusyIndicator(
            int dotCount,
            int trailLength,
            float dotWidth,
            float dotHeight,
            float radius,
            Color startColor,
            Color endColor,
            int delayMs
    ) {
        this.dotCount = dotCount;
        this.trailLength = trailLength;
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        this.radius = radius;
        this.startColor = startColor;
        this.endColor = endColor;
        // The timer calls actionPerformed every delayMs milliseconds, but only after start() runs.
        this.timer = new Timer(delayMs, this);
        this.inputBlocker = new InputBlocker();

        init();
    }

    public void start() {
        // A frame of -1 makes every mark paint in startColor until the first tick moves frame to
        // 0.
        frame = -1;
        addListeners();
        timer.start();
        setVisible(true);
    }

    public void stop() {
        setVisible(false);
        timer.stop();
        // The dispatcher must be removed here. While it is registered, it consumes every key event
        // that reaches the focus manager.
        removeListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame++;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        float h = dotHeight;
        float r = radius;
        // Each mark runs outward from distance radius to radius+dotWidth and is centred on the x
        // axis. Its arc equals its height, so both ends are fully rounded.
        Shape mark = new RoundRectangle2D.Float(r, -h / 2f, dotWidth, h, h, h);
        double rotation = Math.PI * 2 / dotCount;
        Graphics2D g2 = (Graphics2D) g;

        g2.translate(getWidth() / 2, getHeight() / 2);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        for (int i = 0; i < dotCount; i++) {
            Color color = dotColor(i);
            g2.setColor(color);
            g2.fill(mark);
            // Rotating the translated Graphics by 2π/dotCount after each fill places the next
            // mark. That is 30° for 12 marks, and the same Shape is reused each time.
            g2.rotate(rotation);
        }
    }

    private void init() {
        setOpaque(false);
        updateSize();
    }

    private void updateSize() {
        // The size spans the mark on both sides of the centre, e.g. 2*(8+8)=32 for the default.
        int size = (int) (2 * (dotWidth + radius));
        setPreferredSize(new Dimension(size, size));
    }

    private Color dotColor(int index) {
        if (frame == -1)
            return startColor;

        for (int i = 0; i < trailLength; i++) {
            // Adding dotCount keeps the value non-negative when frame < i. With 12 marks, a trail
            // of 4 and frame 13, marks 1, 0, 11 and 10 get factors 1, 0.75, 0.5 and 0.25. Every
            // other mark stays startColor.
            if (index == (frame - i + dotCount) % dotCount) {
                int length = trailLength;

                return blendColor((length - i) / (float) length);
            }
        }
        return startColor;
    }

    private Color blendColor(float factor) {
        float[] sc = startColor.getRGBComponents(null);
        float[] ec = endColor.getRGBComponents(null);
        float[] result = new float[4];

        for (int i = 0; i < result.length; i++)
            result[i] = sc[i] + (ec[i] - sc[i]) * factor;

        return new Color(result[0], result[1], result[2], result[3]);
    }

    private void addListeners() {
        addMouseListener(inputBlocker);
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(inputBlocker);
    }

    private void removeListeners() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .removeKeyEventDispatcher(inputBlocker);
        removeMouseListener(inputBlocker);
    }
}
