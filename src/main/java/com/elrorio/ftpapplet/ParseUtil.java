package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

/** Turns the texts of the applet's dialogs back into values. */
public final class ParseUtil {

    private ParseUtil() {
    }

    /** @param name a region's constant name, as {@link ConnectDialog}'s region list shows it */
    public static Region parseRegion(String name) {
        // valueOf takes the enum constant's name, not the region's id. An unknown name throws
        // IllegalArgumentException.
        return Region.valueOf(name);
    }
}
