package com.elrorio.ftpapplet;

import java.util.Date;

import javax.swing.ImageIcon;

/**
 * A row of a file table (local or remote pane). Its type is 0 for a file, 1 for a
 * folder and 2 for a link; its index is its place in the listing as loaded, the
 * parent-folder row that each listing starts with having index 0.
 */
public class FileEntry2 {

    /**
     * These numbers are the type order that EntryComparator's column 0 uses.
     */
    public static final int FILE = 0;
    public static final int DIRECTORY = 1;
    public static final int LINK = 2;

    /**
     * Not final, so a rename can change the row in place.
     */
    private String name;
    private final int type;
    private final int index;
    private ImageIcon icon;
    private Long size;
    private Date date;
    private boolean flagged;

    /** @param count always 1 from the listings */
    public FileEntry2(String name, int type, int index, int count) {
        // count is not stored.
        this.name = name;
        this.type = type;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the path that the remote calls take: the name, in the current folder */
    public String getPath() {
        // Only the bare name, so the path is valid only while the entry's folder is the current
        // remote folder.
        return name;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /** @return whether this is the parent-folder row that heads each listing */
    public boolean isParentEntry() {
        // Decided by the index alone, so any row built with index 0 counts as the parent row
        // whatever its name.
        return index == 0;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** The remote listings' name for {@link #setDate(Date)}. */
    public void setModified(Date modified) {
        setDate(modified);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String toString() {
        // The name, so plain renderers and string conversions show it.
        return name;
    }
}
