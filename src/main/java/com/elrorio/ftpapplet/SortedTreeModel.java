/*
 * Keeps tree children ordered by a comparator supplied at construction; findInsertIndex finds the
 * slot and binarySearchIndex narrows it recursively, which assumes the parent's existing children
 * are already sorted by the same comparator.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 Class description: DefaultTreeModel that keeps children sorted: every insertion goes through insertNodeInto, which ignores the given index and places the node by binary search with the comparator.
 */
class SortedTreeModel extends DefaultTreeModel {
    private Comparator comparator;

    public SortedTreeModel(TreeNode node, Comparator comp) {
        super(node);
        comparator = comp;
    }

    public SortedTreeModel(TreeNode node, boolean asksAllowsChildren, Comparator comp) {
        super(node, asksAllowsChildren);
        comparator = comp;
    }

    public void insertSorted(MutableTreeNode newChild, MutableTreeNode parent) {
        // Calls the superclass insert directly, since the overridden insertNodeInto would route
        // back here and recurse.
        super.insertNodeInto(newChild, parent, findInsertIndex(newChild, parent));
    }

    @Override
    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
        insertSorted(newChild, parent);
    }

    private int findInsertIndex(MutableTreeNode newChild, MutableTreeNode parent) {
        int len = parent.getChildCount();
        if ((AppletSession.controlFlag) || (len == 0)) {
            return 0;
        }

        if ((AppletSession.controlFlag) || (len == 1)) {
            // A comparison result of zero or less places the new node before an equal one, the
            // same tie rule binarySearchIndex uses.
            return (comparator.compare(newChild, parent.getChildAt(0)) <= 0) ? (0) : (1);
        }

        return binarySearchIndex(newChild, parent, 0, len - 1);
    }

    private int binarySearchIndex(MutableTreeNode newChild, MutableTreeNode parent, int low, int high) {
        if ((AppletSession.controlFlag) || (low == high)) {
            if (comparator.compare(newChild, parent.getChildAt(low)) <= 0) {
                return low;
            } else {
                return (low + 1);
            }
        }
        // Example with children [b, d]: inserting c checks mid 0 (b), moves to the range 1..1, and
        // c <= d returns 1; inserting e ends at 2, appending it.
        int mid = (low + high) / 2;
        if (comparator.compare(newChild, parent.getChildAt(mid)) <= 0) {
            return binarySearchIndex(newChild, parent, low, mid);
        } else {
            return binarySearchIndex(newChild, parent, mid + 1, high);
        }
    }

}// End SortedTreeModel
