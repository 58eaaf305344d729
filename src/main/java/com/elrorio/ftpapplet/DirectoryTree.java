/*
 * Fills the tree of folders lazily. Just before a DirectoryNode expands, its subfolders are read
 * from disk once and inserted under it as new nodes, and each node is labelled with its own name.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.io.FileFilter;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;

/**
 * The tree of a {@link DirectoryChooser}: shows the folders by name, and adds the
 * subfolders of a local folder, in order ({@link SortedTreeModel}), when it is first opened.
 */
class DirectoryTree extends JTree implements TreeWillExpandListener {

    /**
     * Handed to each DirectoryNode this tree creates.
     */
    final DirectoryChooser owner;
    private final SortedTreeModel model;

    DirectoryTree(DirectoryChooser owner, SortedTreeModel model) {
        super(model);
        this.owner = owner;
        this.model = model;
        // Makes treeWillExpand run before every expansion.
        addTreeWillExpandListener(this);
    }

    public void treeWillExpand(TreeExpansionEvent event) {
        Object last = event.getPath().getLastPathComponent();
        // Other kinds of nodes are skipped, and so is any node whose startLoading() returns false.
        if (!(last instanceof DirectoryNode) || !((DirectoryNode) last).startLoading()) {
            return;
        }
        DirectoryNode node = (DirectoryNode) last;
        // Plain files are left out, so only subfolders become child nodes.
        File[] folders = node.getFile().listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles returns null when the folder can't be read; the node then gets no children.
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            // Each folder is inserted at index 0 of the expanding node.
            model.insertNodeInto(new DirectoryNode(owner, folder), node, 0);
        }
    }

    public void treeWillCollapse(TreeExpansionEvent event) {
    }

    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        if (value instanceof DirectoryNode) {
            return ((DirectoryNode) value).getName();
        }
        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }
}
