package com.elrorio.ftpapplet;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A folder in a {@link DirectoryChooser}'s tree (the renderer's {@code FileNode}): a
 * local one holds its {@link File}, whose subfolders {@link DirectoryTree} adds when it
 * is first opened; a remote one holds the path of a folder the session has visited,
 * and has none. Its text ({@link #toString()}) is the path that the chooser opens; the
 * tree shows {@link #getName()}.
 */
class DirectoryNode extends DefaultMutableTreeNode {

    final DirectoryChooser owner;
    private final File file;
    /**
     * A root shows its whole path, since its name may be empty.
     */
    private boolean root;
    private boolean loaded;

    DirectoryNode(DirectoryChooser owner, String path) {
        // The path string is the user object, so toString gives it back.
        super(path);
        this.owner = owner;
        this.file = null;
    }

    DirectoryNode(DirectoryChooser owner, File file) {
        // The File is the user object, so toString gives its path.
        super(file);
        this.owner = owner;
        this.file = file;
    }

    /** @param root whether the folder is a root of the file system (it shows its whole path) */
    void setRoot(boolean root) {
        this.root = root;
    }

    /** @return the local folder, or null for a remote one */
    File getFile() {
        return file;
    }

    /** @return false for a local root that is no folder (a drive without a medium) */
    boolean isDirectory() {
        return file == null || file.isDirectory();
    }

    /** @return the text shown: the path of a root or a remote folder, else the folder's name */
    String getName() {
        // A root such as "C:\" has an empty name, so its path shows; "/home/a" shows "a".
        return file == null || root || file.getName().length() == 0 ? toString() : file.getName();
    }

    /** @return whether the subfolders are still to be added; true once only */
    boolean startLoading() {
        // Remote nodes are marked loaded too, but never report work to do.
        boolean first = !loaded;
        loaded = true;
        return first && file != null;
    }

    /** A local folder can be opened until it turns out to hold no folder; a remote one can't. */
    @Override
    public boolean isLeaf() {
        // An unloaded local folder shows an expand handle; once loaded, it is a leaf only when it
        // holds no subfolders.
        return loaded || file == null ? getChildCount() == 0 : !isDirectory();
    }
}
