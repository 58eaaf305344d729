package com.elrorio.util;

public final class Level2 implements Comparable {

    public static final Level2 ONE;
    public static final Level2 TWO;
    public static final Level2 THREE;
    public static final Level2 FOUR;
    private static final String[] strings;
    static {
        String oneName = Level2.xorString("".toCharArray());
        String threeName = Level2.xorString("".toCharArray());
        String fourName = Level2.xorString("".toCharArray());
        String twoName = Level2.xorString("".toCharArray());
        strings = new String[]{oneName,threeName,fourName,twoName};
        ONE = new Level2(strings[0], 1);
        TWO = new Level2(strings[3], 2);
        THREE = new Level2(strings[1], 3);
        FOUR = new Level2(strings[2], 4);
    }
    private String name;
    private int rank;

    protected Level2(String name, int rank) {
        Preconditions.checkNotNull((Object) name);
        this.name = name;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public int hashCode() {
        return rank;
    }

    @Override
    public String toString() {
        return name;
    }

    public int compareTo(Object obj) {
        Level2 other = (Level2) obj;
        if (this.rank > other.rank) {
            return 1;
        }
        if (this.rank < other.rank) {
            return -1;
        }
        return 0;
    }

    private static String xorString(char[] chars){
        for (int i = 0; i < chars.length; i++)
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'F');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '3');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '\u0002');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'l');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 'w');
                    break;
            }
        return new String(chars).intern();
    }
}
