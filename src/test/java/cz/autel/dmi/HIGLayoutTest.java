package cz.autel.dmi;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class HIGLayoutTest {

    private static JLabel sized(int w, int h) {
        JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(w, h));
        return label;
    }

    @Test
    void fixedAndPreferredColumnsAndRowsBeyondTheSpecification() {
        JPanel panel = new JPanel(new HIGLayout(new int[] {11, 0, 11}, new int[] {}));
        HIGConstraints hc = new HIGConstraints();
        JLabel message = sized(100, 20);
        JLabel wide = sized(60, 30);
        JLabel stretched = sized(10, 10);
        panel.add(message, hc.rc(2, 2));
        panel.add(wide, hc.rc(4, 2, ""));
        panel.add(stretched, hc.rc(3, 2, "lr"));
        assertEquals(new Dimension(122, 60), panel.getPreferredSize());
        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        assertEquals(new Rectangle(11, 0, 100, 20), message.getBounds());
        assertEquals(new Rectangle(31, 30, 60, 30), wide.getBounds());
        assertEquals(new Rectangle(11, 20, 100, 10), stretched.getBounds());
        assertThrows(IllegalArgumentException.class, () -> panel.add(new JLabel(), "north"));
    }
}
