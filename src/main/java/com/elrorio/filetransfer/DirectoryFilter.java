/*
 * File filter accepting only entries that report themselves as directories.
 */
package com.elrorio.filetransfer;

final class DirectoryFilter implements FileFilter
{
	public boolean accept(FileEntry entry)
	{
		return entry.isDirectory();
	}
}
