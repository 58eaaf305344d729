package com.elrorio.ftpapplet;

/** Lists of values as the site options' text fields show them. */
final class StringListUtil {

    private StringListUtil() {
    }

    /** @return the values in one line, parted by a comma and a space */
    static String splitValues(String[] values) {
        // For {"a", "b", "c"} the line is "a, b, c". One value gets no separator, an empty array
        // gives "", and a null value shows as "null".
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            line.append(values[i]);
        }
        return line.toString();
    }
}
