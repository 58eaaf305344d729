/*
 * Loads a resource bundle through PropertyBundleControl, optionally switching the default locale
 * to a given language first, and looks up strings with or without a fallback.
 */
package com.elrorio.ftpapplet;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocalizedText {

    private ResourceBundle bundle;

    public LocalizedText(String bundleBaseName, String language) {
        if (!FtpApplet.bypassChecks) {
            if (language != null && !language.trim().isEmpty()) {
                // This changes the default locale for the whole JVM, not just this bundle; a null
                // or blank language keeps the current default.
                Locale.setDefault(new Locale(language));
            }

            bundle = ResourceBundle.getBundle(bundleBaseName, new PropertyBundleControl(this));
        }
    }

    public String getText(String key) {
        return bundle.getString(key);
    }

    public String getTextOrDefault(String key, String defaultValue) {
        // containsKey avoids the MissingResourceException that getString throws for an absent key.
        String value = bundle.containsKey(key) ? bundle.getString(key) : null;
        return FtpApplet.bypassChecks || value != null ? value : defaultValue;
    }
}
