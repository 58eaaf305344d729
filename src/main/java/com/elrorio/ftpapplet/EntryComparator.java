package com.elrorio.ftpapplet;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders the rows of a {@link FileTableModel2} by one column: 0 (the icon) by type then
 * name, 1 by name (case ignored), 2 by size and 3 by date, rows without a size or date
 * first; descending reverses the order.
 */
public class EntryComparator implements Comparator {

    private final boolean ascending;
    private final int column;

    public EntryComparator(boolean ascending, int column) {
        this.ascending = ascending;
        this.column = column;
    }

    public int compare(Object o1, Object o2) {
        FileEntry2 a = (FileEntry2) o1;
        FileEntry2 b = (FileEntry2) o2;
        int result;
        switch (column) {
            case 0:
                // By type number, so ascending gives files (0), then folders (1), then links (2).
                result = Integer.compare(a.getType(), b.getType());
                if (result == 0) {
                    result = byName(a, b);
                }
                break;
            case 2:
                // A missing size counts as -1, so such rows come before empty files.
                result = Long.compare(a.getSize() == null ? -1 : a.getSize().longValue(),
                        b.getSize() == null ? -1 : b.getSize().longValue());
                break;
            case 3:
                result = Long.compare(time(a.getDate()), time(b.getDate()));
                break;
            // Column 1, and any other column number, sorts by name.
            default:
                result = byName(a, b);
                break;
        }
        // Descending also moves the rows without a size or date to the end.
        return ascending ? result : -result;
    }

    private static int byName(FileEntry2 a, FileEntry2 b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
    }

    private static long time(Date date) {
        // Long.MIN_VALUE puts a missing date before every real date, including those before 1970.
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
