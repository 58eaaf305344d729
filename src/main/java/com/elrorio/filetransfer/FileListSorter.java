/*
 * Sorts a FileEntry enumeration in three groups, each ordered by the supplied OrderedComparator:
 * directories, then readable non-directories, then the rest. sortedElements drains the current
 * enumeration, so each enumeration passed in can be sorted only once. It then stores and returns a
 * fresh enumeration over the result, which can be sorted again. Setting the direction reverses
 * both the group order and the comparator's sign.
 */
package com.elrorio.filetransfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class FileListSorter
{
	private Enumeration elements = null;
	private boolean ascending = true;
	private OrderedComparator comparator = null;

	public FileListSorter(Enumeration elements, OrderedComparator comparator)
	{
		this.elements = elements;
		this.comparator = comparator;
	}

	public OrderedComparator getComparator()
	{
		return comparator;
	}

	public void setComparator(OrderedComparator comparator)
	{
		this.comparator = comparator;
	}

	public void setAscending(boolean ascending)
	{
		this.ascending = ascending;
		// Pushes the direction into the comparator, so comparator must be non-null here; a
		// comparator set later through setComparator keeps its own flag.
		comparator.setAscending(ascending);
	}

	public boolean isAscending()
	{
		return ascending;
	}

	public void setElements(Enumeration elements)
	{
		this.elements = elements;
	}

	public Enumeration getElements()
	{
		return elements;
	}

	public Enumeration sortedElements()
	{
		List list = toList(elements);
		List directories = selectGroup(list, true, false);
		List readables = selectGroup(list, false, true);
		List neither = selectGroup(list, false, false);
		Collections.sort(directories, comparator);
		Collections.sort(readables, comparator);
		Collections.sort(neither, comparator);
		List sortedList = new ArrayList();
		if (ascending)
		{
			sortedList.addAll(directories);
			sortedList.addAll(readables);
			sortedList.addAll(neither);
		}
		else
		{
			sortedList.addAll(neither);
			sortedList.addAll(readables);
			sortedList.addAll(directories);
		}
		elements = Collections.enumeration(sortedList);
		return elements;
	}

	private List toList(Enumeration elements)
	{
		List list = new ArrayList();
		while (elements.hasMoreElements())
		{
			list.add(elements.nextElement());
		}
		return list;
	}

	/**
	 * The flags choose the group: (true,false) gives directories, (false,true) readable
	 * non-directories, and (false,false) entries that are neither a directory nor readable. Each
	 * entry lands in exactly one of the three calls.
	 */
	private List selectGroup(List targetList, boolean directories, boolean readable)
	{
		Iterator iter = targetList.iterator();
		List list = new ArrayList();
		while (iter.hasNext())
		{
			FileEntry entry = (FileEntry) iter.next();
			if (directories && entry.isDirectory())
			{
				list.add(entry);
				continue;
			}
			if (readable && entry.isReadable() && !entry.isDirectory())
			{
				list.add(entry);
				continue;
			}
			if ((! entry.isDirectory()) && (! entry.isReadable()))
			{
				if ((directories) || (readable))
				{
					continue;
				}
				list.add(entry);
			}
		}
		return list;
	}
}
