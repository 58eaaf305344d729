/*
 * Turns a server reply into a display string in one of two ways. When the reply contains both the
 * strings[4] and strings[2] markers, it is split into fields and two values are formatted through
 * strings[1]. Otherwise, the text between a four-character prefix and a two-character suffix is
 * taken, with quotes removed. All methods are static and share the strings table built once in the
 * static initializer.
 */
package com.elrorio.inet.ftp;

import java.util.Scanner;

public class ReplyParser
{

    public ReplyParser()
    {

    }

    /**
     * Field parsing needs both markers; if either is missing, extractQuoted is used. A null reply
     * throws NullPointerException.
     */
    public static String parse(String s)
    {

        if(!s.contains(strings[4]) || !s.contains(strings[2]))
            return extractQuoted(s);
        else
            return parseFields(s);
    }

    /**
     * Splits on strings[3] and trims each piece. For the pieces starting with strings[0] and
     * strings[2], it keeps the value after the first colon of the last such piece. A field that
     * never appears stays empty. The strings[2] value is passed to the format first and the
     * strings[0] value second.
     */
    private static String parseFields(String s)
    {

        String s1 = "";
        String s2 = "";
        Scanner scanner = (new Scanner(s)).useDelimiter(strings[3]);
        while(scanner.hasNext())
        {
            String s3 = scanner.next().trim();
            if(s3.startsWith(strings[0]))
                s1 = valueAfterColon(s3);
            else
            if(s3.startsWith(strings[2]))
                s2 = valueAfterColon(s3);
        }
        return String.format(strings[1], new Object[] {
            s2, s1
        });
    }

    /**
     * Without a colon, indexOf gives -1 and the whole trimmed piece is returned. Example: "a: b"
     * gives "b".
     */
    private static String valueAfterColon(String s)
    {

        return s.substring(s.indexOf(':') + 1).trim();
    }

    /**
     * Quotes are dropped, except that a quote directly after another quote is kept, so a doubled
     * quote becomes one. Example: inner text ab""c gives ab"c. Because the previous character is
     * tracked even for dropped quotes, """ gives "".
     */
    private static String extractQuoted(String s)
    {

        // A reply shorter than six characters makes substring throw
        // StringIndexOutOfBoundsException. Exactly six characters gives an empty result.
        String s1 = s.substring(4, s.length() - 2);
        StringBuilder stringbuilder = new StringBuilder();
        char c = '\0';
        for(int i = 0; i < s1.length(); i++)
        {
            char c1 = s1.charAt(i);
            switch(c1)
            {
            case 34: // '"'
                // A quote is kept only when it follows another quote
                if(c == '"')
                    stringbuilder.append(c1);
                break;

            default:
                stringbuilder.append(c1);
                break;
            }
            c = c1;
        }

        return stringbuilder.toString();
    }

    /**
     * Five strings built in the static block, used as field prefixes, the split delimiter, the
     * output format and the markers that choose field parsing.
     */
    private static final String strings[];

    /**
     * Each entry is built from a char array whose characters are XORed with one of five keys,
     * picked by index modulo 5. The result is then interned.
     */
    static 
    {
        
        String as[] = new String[5];
        char ac[] = "".toCharArray();
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            switch(j % 5)
            {
            case 0: // '\0'
                c ^= 'h';
                break;

            case 1: // '\001'
                c ^= '`';
                break;

            case 2: // '\002'
                c ^= 'J';
                break;

            case 3: // '\003'
                c ^= 'g';
                break;

            default:
                c ^= 'w';
                break;
            }
            ac[j] = c;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        i = ac.length;
        for(int k = 0; i > k; k++)
        {
            char c1 = ac[k];
            switch(k % 5)
            {
            case 0: // '\0'
                c1 ^= 'h';
                break;

            case 1: // '\001'
                c1 ^= '`';
                break;

            case 2: // '\002'
                c1 ^= 'J';
                break;

            case 3: // '\003'
                c1 ^= 'g';
                break;

            default:
                c1 ^= 'w';
                break;
            }
            ac[k] = c1;
        }

        as[1] = (new String(ac)).intern();
        ac = "".toCharArray();
        i = ac.length;
        for(int l = 0; i > l; l++)
        {
            char c2 = ac[l];
            switch(l % 5)
            {
            case 0: // '\0'
                c2 ^= 'h';
                break;

            case 1: // '\001'
                c2 ^= '`';
                break;

            case 2: // '\002'
                c2 ^= 'J';
                break;

            case 3: // '\003'
                c2 ^= 'g';
                break;

            default:
                c2 ^= 'w';
                break;
            }
            ac[l] = c2;
        }

        as[2] = (new String(ac)).intern();
        ac = "".toCharArray();
        i = ac.length;
        for(int i1 = 0; i > i1; i1++)
        {
            char c3 = ac[i1];
            switch(i1 % 5)
            {
            case 0: // '\0'
                c3 ^= 'h';
                break;

            case 1: // '\001'
                c3 ^= '`';
                break;

            case 2: // '\002'
                c3 ^= 'J';
                break;

            case 3: // '\003'
                c3 ^= 'g';
                break;

            default:
                c3 ^= 'w';
                break;
            }
            ac[i1] = c3;
        }

        as[3] = (new String(ac)).intern();
        ac = "".toCharArray();
        i = ac.length;
        for(int j1 = 0; i > j1; j1++)
        {
            char c4 = ac[j1];
            switch(j1 % 5)
            {
            case 0: // '\0'
                c4 ^= 'h';
                break;

            case 1: // '\001'
                c4 ^= '`';
                break;

            case 2: // '\002'
                c4 ^= 'J';
                break;

            case 3: // '\003'
                c4 ^= 'g';
                break;

            default:
                c4 ^= 'w';
                break;
            }
            ac[j1] = c4;
        }

        as[4] = (new String(ac)).intern();
        strings = as;
    }
}
