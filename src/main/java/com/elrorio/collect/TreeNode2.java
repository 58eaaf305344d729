/*
 * Tree of values where every node made from one root shares a single HashMap from value to node,
 * so find works from any node and covers the whole tree in one lookup. createRoot makes that map,
 * each node's constructor registers itself in it, and createNode hands the same map to nodes made
 * by addChild and addParent. link and childValues build on find to attach or read children by
 * value rather than by node. Because the map is keyed by value, a second node with an equal value
 * replaces the earlier map entry, though both nodes stay in the tree.
 */
package com.elrorio.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode2<T> {

    private final T value;
    private TreeNode2<T> parent;
    private final List<TreeNode2<T>> children;
    /**
     * Shared by all nodes of one tree; values need consistent equals and hashCode for lookups to
     * work.
     */
    private final Map<T, TreeNode2<T>> index;

    public static <T> TreeNode2<T> createRoot(T value) {
        return new TreeNode2<>(
                value,
                null,
                new LinkedList<>(),
                new HashMap<>());
    }

    private TreeNode2(T value, TreeNode2<T> parent, List<TreeNode2<T>> subNode, Map<T, TreeNode2<T>> index) {
        this.value = value;
        this.parent = parent;
        this.children = subNode;
        this.index = index;
        // Registration happens on construction, so a node can be found as soon as it exists, even
        // before it is attached anywhere.
        this.index.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode2<T> getParent() {
        return parent;
    }

    /**
     * The new node gets a null parent of its own plus the shared index. This node is added to its
     * children but is not removed from any earlier parent's child list.
     */
    public TreeNode2<T> addParent(T value) {
        TreeNode2<T> parent = createNode(value, null);
        parent.children.add(this);
        this.parent = parent;
        return parent;
    }

    /**
     * Returns the live child list, so changes made through it alter the tree without updating the
     * index.
     */
    public Collection<TreeNode2<T>> getChildren() {
        return children;
    }

    public TreeNode2<T> find(T value) {
        return index.get(value);
    }

    public TreeNode2<T> addChild(T value) {
        TreeNode2<T> child = createNode(value, this);
        this.children.add(child);
        return child;
    }

    /**
     * A known parent value gets the child directly; otherwise a node for the parent value is first
     * created under this node. For example, on root r, link(p, c) with p unknown builds r -> p ->
     * c, and a later link(p, d) finds p and adds d beside c.
     */
    public void link(T parent, T child) {
        boolean flag = EnumerationIterator.enabled;
        if (!flag) {
            if (index.containsKey(parent)) {
                index.get(parent).addChild(child);
                if (!flag) return;
            }
            addChild(parent).addChild(child);
        }
    }

    /**
     * An unknown parent value yields an empty list; otherwise the children's values are copied in
     * insertion order into a new list.
     */
    public Collection<T> childValues(T parent) {
        boolean flag = EnumerationIterator.enabled;
        TreeNode2<T> node = find(parent);
        if (node == null) {
            return Collections.emptyList();
        }
        Collection<T> values = new ArrayList<>(node.children.size());
        Iterator<TreeNode2<T>> iterator = node.children.iterator();
        while (iterator.hasNext()) {
            TreeNode2<T> subNode = iterator.next();
            if (flag) break;
            values.add(subNode.value);
            if (!flag) continue;
            break;
        }
        return values;
    }

    public String toString() {
        // Children print through List.toString, which calls each child's toString, so the whole
        // subtree is rendered recursively.
        return constants[0] + this.value + constants[1] + this.children + '}';
    }

    /**
     * Overridable hook. An override must keep passing this.index, or the new node cannot be found
     * from the rest of the tree.
     */
    protected TreeNode2<T> createNode(T value, TreeNode2<T> parent) {
        return new TreeNode2<>(
                value,
                parent,
                new LinkedList<>(),
                this.index);
    }
    private static final String[] constants;

    static {
        // Fills constants, the two toString fragments, by XOR-ing each literal's characters with a
        // key chosen by position modulo 5.
        String[] strings = new String[2];
        char[] firstChars = "".toCharArray();
        int firstLength = firstChars.length;
        char[] firstDecoded = firstChars;
        int firstIndex = 0;
        firstLength = firstLength;
        while (firstLength > firstIndex) {
            char[] buffer = firstDecoded;
            int position = firstIndex;
            char c = buffer[position];
            int key = switch (firstIndex % 5) {
                case 0 -> 53;
                case 1 -> 41;
                case 2 -> 74;
                case 3 -> 24;
                default -> 56;
            };
            buffer[position] = (char) (c ^ key);
            ++firstIndex;
        }
        String first = new String(firstDecoded).intern();
        int firstDecodedLength = firstLength;
        strings[0] = first;
        char[] secondChars = "".toCharArray();
        int secondLength = secondChars.length;
        char[] secondDecoded = secondChars;
        int secondIndex = 0;
        secondLength = secondLength;
        while (secondLength > secondIndex) {
            char[] buffer = secondDecoded;
            int position = secondIndex;
            char c = buffer[position];
            int key = switch (secondIndex % 5) {
                case 0 -> 53;
                case 1 -> 41;
                case 2 -> 74;
                case 3 -> 24;
                default -> 56;
            };
            buffer[position] = (char) (c ^ key);
            ++secondIndex;
        }
        String second = new String(secondDecoded).intern();
        int secondDecodedLength = secondLength;
        strings[1] = second;
        constants = strings;
    }
}
