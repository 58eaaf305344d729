/*
 * Orders FileEntry objects by name ignoring case; when either name is null the pair counts as
 * equal, and the ascending flag sets the sign.
 */
package com.elrorio.filetransfer;

public class NameComparator extends OrderedComparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		FileEntry file1 = (FileEntry) obj1;
		FileEntry file2 = (FileEntry) obj2;
		String str1 = file1.getName();
		String str2 = file2.getName();
		int comp = 0;
		if (str1 != null)
		{
			if (str2 == null)
			{
				comp = 0;
			}
			else
			{
				comp = str1.compareToIgnoreCase(str2);
			}
		}
		return ((ascending ? 1 : -1) * comp);
	}
}
