/*
 * Single-method predicate deciding whether a FileEntry passes, as DirectoryFilter does.
 */
package com.elrorio.filetransfer;

public interface FileFilter
{
	public boolean accept(FileEntry entry);
}
