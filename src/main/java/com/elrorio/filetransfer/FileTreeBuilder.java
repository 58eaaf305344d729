/*
 * Builds trees mirroring a directory hierarchy, either on the local disk or on a remote server
 * reached through a FileTransfer. Each node holds a directory plus a TypedValueGroup of the plain
 * files directly inside it, and a child node is added depth-first for each subdirectory.
 * CollectionPair puts the directories in first and the files in second. The remote path relies on
 * the transfer's current directory: it moves into each subdirectory by name before listing and
 * steps back up afterwards, so listings depend on that call order.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;

import com.elrorio.util.Checks;
import com.elrorio.collect.TreeNode2;

public class FileTreeBuilder {
    private static final String message;

    public static TreeNode2<TypedValueGroup<File>> buildFileTree(File dir) {
        // message is the text handed to Checks.checkArgument along with the directory test; the
        // static block fills it.
        Checks.checkArgument(dir.isDirectory(), message);
        CollectionPair<File> tree = splitLocalEntries(dir);
        TreeNode2<TypedValueGroup<File>> root = TreeNode2.createRoot(new TypedValueGroup(dir, tree.second));
        addFileChildren(tree.first, root);
        return root;
    }

    public static TreeNode2<TypedValueGroup<FileEntry>> buildRemoteTree(String rootDir, FileTransfer transfer) throws FileTransferException {
        String origPath = transfer.getDir();
        transfer.setDir(rootDir);
        CollectionPair<FileEntry> tree = splitRemoteEntries(transfer);
        // The root has no listing entry of its own, so a FileEntry is made for rootDir, stamped
        // with the current date.
        FileEntry rootEntry = new FileEntry(rootDir, "", true, false, 0L, new Date(), true, true);
        TreeNode2<TypedValueGroup<FileEntry>> root = TreeNode2.createRoot(new TypedValueGroup(rootEntry, tree.second));
        addRemoteChildren(tree.first, root, transfer);
        // origPath is restored only after the whole tree is built; an exception from any listing
        // propagates before this line runs.
        transfer.setDir(origPath);
        return root;
    }

    private static CollectionPair<File> splitLocalEntries(File dir) {
        Collection<File> dirs = new LinkedList();
        Collection<File> files = new LinkedList();
        File[] entries = dir.listFiles();
        // listFiles gives null when the directory cannot be listed, which is treated as empty;
        // entries that are neither a directory nor a file are dropped.
        int count = entries == null ? 0 : entries.length;

        for(int i = 0; i < count; ++i) {
            File file = entries[i];
            if (file.isDirectory()) {
                dirs.add(file);
            }

            if (file.isFile()) {
                files.add(file);
            }
        }

        return new CollectionPair(dirs, files);
    }

    private static CollectionPair<FileEntry> splitRemoteEntries(FileTransfer transfer) throws FileTransferException {
        Collection<FileEntry> dirs = new LinkedList();
        Collection<FileEntry> files = new LinkedList();

        Enumeration entries = transfer.getDirListing();
        while(entries.hasMoreElements()) {
            FileEntry entry = (FileEntry)entries.nextElement();
            if (entry.isDirectory()) {
                dirs.add(entry);
            } else {
                files.add(entry);
            }
        }

        return new CollectionPair(dirs, files);
    }

    private static void addFileChildren(Collection<File> dirs, TreeNode2<TypedValueGroup<File>> parent) {
        for(File dir : dirs) {
            CollectionPair<File> nestedEntries = splitLocalEntries(dir);
            TreeNode2<TypedValueGroup<File>> node = parent.addChild(new TypedValueGroup(dir, nestedEntries.second));
            addFileChildren(nestedEntries.first, node);
        }

    }

    private static void addRemoteChildren(Collection<FileEntry> dirs, TreeNode2<TypedValueGroup<FileEntry>> parent, FileTransfer transfer) throws FileTransferException {
        for(FileEntry dir : dirs) {
            // Names are relative to the current remote directory, so the setDirUp after the
            // recursive call must pair with this setDir.
            transfer.setDir(dir.getName());
            CollectionPair<FileEntry> nestedFiles = splitRemoteEntries(transfer);
            TreeNode2<TypedValueGroup<FileEntry>> node = parent.addChild(new TypedValueGroup(dir, nestedFiles.second));
            addRemoteChildren(nestedFiles.first, node, transfer);
            transfer.setDirUp();
        }

    }

    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private FileTreeBuilder() {
    }

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }
}
