/*
 * Orders FileEntry objects by modification date, a missing date sorting before any present date
 * when ascending; the inherited ascending flag flips the sign.
 */
package com.elrorio.filetransfer;

import java.util.Date;

public class DateComparator extends OrderedComparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		FileEntry file1 = (FileEntry) obj1;
		FileEntry file2 = (FileEntry) obj2;
		Date date1 = file1.getModified();
		Date date2 = file2.getModified();
		int comp = 0;
		if (date1 != null)
		{
			if (date2 == null)
			{
				comp = 1;
			}
			else
			{
				comp = date1.compareTo(date2);
			}
		}
		else if (date2 != null)
		{
			comp = -1;
		}
		return ((ascending ? 1 : -1) * comp);
	}
}
