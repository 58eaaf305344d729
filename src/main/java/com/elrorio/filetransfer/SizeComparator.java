/*
 * Orders FileEntry objects numerically by getSize, boxing both values into Long for compareTo; the
 * inherited ascending flag chooses the sign.
 */
package com.elrorio.filetransfer;

public class SizeComparator extends OrderedComparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		FileEntry file1 = (FileEntry) obj1;
		FileEntry file2 = (FileEntry) obj2;
		Long ll1 = new Long(file1.getSize());
		Long ll2 = new Long(file2.getSize());
		int comp = 0;
		if (ll1 != null)
		{
			if (ll2 == null)
			{
				comp = 0;
			}
			else
			{
				comp = ll1.compareTo(ll2);
			}
		}
		return ((ascending ? 1 : -1) * comp);
	}
}
