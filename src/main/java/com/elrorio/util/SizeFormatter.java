/*
 * Formats a numeric size with a unit chosen by UnitScale.forValue. The value is divided by the
 * scale's factor and formatted with a DecimalFormat pattern followed by a space and the unit. The
 * two built-in patterns are made by xorString during class initialisation: index 1 is used when
 * the factor is 1, and index 0 for every other scale.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

public class SizeFormatter {

    private static final String[] strings;
    static {
        String scaledPattern = xorString("".toCharArray());
        String basePattern = xorString("".toCharArray());
        strings = new String[]{scaledPattern,basePattern};
    }

    public static String formatSize(double size) {
        UnitScale scale = UnitScale.forValue(size);
        String format = (scale.factor == 1 ? strings[1] + " " + scale.unit : strings[0] + " " + scale.unit);
        return new DecimalFormat(format).format(size / scale.factor);
    }

    /**
     * Uses the caller's pattern for every scale in place of the two built-in patterns.
     */
    public static String formatSize(double size, String fmt) {
        UnitScale scale = UnitScale.forValue(size);
        String format = fmt + " " + scale.unit;
        return new DecimalFormat(format).format(size / scale.factor);
    }

    /**
     * Private constructor because the class has only static methods.
     */
    private SizeFormatter() {
    }

    /**
     * Xors each character with a key chosen by its position modulo 5 and returns the interned
     * string.
     */
    private static String xorString(char[] chars){
        for (int i = 0; i< chars.length; i++)
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '\u001f');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'g');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 'C');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\t');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 'F');
                    break;
            }
        return new String(chars).intern();
    }
}
