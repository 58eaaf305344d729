/*
 * Base for FileEntry comparators; subclasses multiply their result by 1 or -1 from the shared
 * ascending flag, which FileListSorter sets.
 */
package com.elrorio.filetransfer;

import java.util.Comparator;

public abstract class OrderedComparator implements Comparator
{
	protected boolean ascending = true;

	public void setAscending(boolean ascending)
	{
		this.ascending = ascending;
	}

	public boolean isAscending()
	{
		return ascending;
	}

	public abstract int compare(Object o1, Object o2);

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		OrderedComparator comparator = (OrderedComparator) obj;
		// Equal only for the same concrete class with the same direction; hashCode agrees by
		// depending on ascending alone.
		return (ascending == comparator.ascending);
	}

	@Override
	public int hashCode()
	{
		return (ascending ? 1 : 0);
	}
}
