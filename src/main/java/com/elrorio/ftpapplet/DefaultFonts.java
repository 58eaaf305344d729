/*
 * Sets one font on every Swing look-and-feel default that holds a font resource, so components
 * created afterwards use it.
 */
package com.elrorio.ftpapplet;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class DefaultFonts {

    private DefaultFonts() {
        // prevent instantiation
    }

    /**
     * Font.decode reads forms such as "Arial-BOLD-12" as name, style and size; components already
     * built keep their fonts until their UI is updated.
     */
    public static void setDefaultFont(String name) {
        Font defaultFont = Font.decode(name);
        if (defaultFont != null) {
            replaceFontResources(new FontUIResource(defaultFont));
        }
    }

    private static void replaceFontResources(FontUIResource resource) {
        for (Enumeration e = UIManager.getDefaults().keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = UIManager.get(key);
            // Only FontUIResource values are replaced, so fonts set directly on components or
            // stored as other types stay as they are.
            if (value instanceof FontUIResource) {
                UIManager.put(key, resource);
            }
        }
    }
}
