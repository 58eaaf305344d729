/*
 * Draws the directory chooser's tree nodes: the default renderer first sets text, colours and
 * selection state, then the icon is replaced by one of two images loaded as class resources
 * relative to DirectoryChooser, chosen by whether the node is a directory. The renderer returns
 * itself, so a single component is reconfigured for every row.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class TreeIconRenderer extends DefaultTreeCellRenderer {
    final DirectoryChooser owner;
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= 'A';
                    break;
                case 1:
                    c ^= '\u0016';
                    break;
                case 2:
                    c ^= '$';
                    break;
                case 3:
                    c ^= '$';
                    break;
                default:
                    c ^= 'x';
                }
                data[i] = c;
            }
            decoded[0] = new String(data).intern();
        }
        {
            char[] data = "".toCharArray(); //$NON-NLS-1$
            int len = data.length;
            for (int i = 0; i < len; i++) {
                char c = data[i];
                switch (i % 5) {
                case 0:
                    c ^= 'A';
                    break;
                case 1:
                    c ^= '\u0016';
                    break;
                case 2:
                    c ^= '$';
                    break;
                case 3:
                    c ^= '$';
                    break;
                default:
                    c ^= 'x';
                }
                data[i] = c;
            }
            decoded[1] = new String(data).intern();
        }
        strings = decoded;
    }

    // Constructor
    TreeIconRenderer(DirectoryChooser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call must come first, because it sets its own default icon, which the
        // setIcon calls below then override.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // Change icon according to what this node represents; file or directory
        if ((AppletSession.controlFlag) || (isDirectory(value))) {
            // A new ImageIcon is built from the resource on every render call; both branches set
            // an icon, so the reused component never keeps the previous row's image.
            setIcon(new ImageIcon(DirectoryChooser.class.getResource(strings[0])));
        } else {
            // Non-directory nodes get the second resource; isDirectory casts every value to
            // DirectoryNode, so the tree must hold only such nodes or rendering throws
            // ClassCastException.
            setIcon(new ImageIcon(DirectoryChooser.class.getResource(strings[1])));
        }
        return this;
    }

    // Helper method to determine if this tree node represents a directory
    private boolean isDirectory(Object value) {
        // the chooser's nodes are DirectoryNodes, named FileNode here
        return (((DirectoryNode) value).isDirectory());
    }

}
