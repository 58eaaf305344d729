/*
 * Parses listing lines whose columns are permissions, size, owner, group, a type marker and a name
 * into ListingEntry objects. It also parses date strings with a main pattern and a fallback
 * pattern. parse feeds each line to parseLine, which fills the first four columns directly. The
 * type token then decides, through isUnknownToken and lacksPrefix, whether the line is kept and
 * whether it is a directory. joinRemainingTokens builds the name from what is left.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * LineParser implementation for listings with permissions, size, owner, group, type and name columns
 */
public class FtpListParser implements LineParser {
    private static final String placeholderToken = "".intern();
    private static final String prefixMarker = "".intern();
    private static final String[] stringTable = new String[]{
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };


    /**
     * Override for LineParser
     *
     * @param reader is reader for input data
     * @returns Enumeration of ListingEntry objects
     * @throws IOException if smth wrong
     */
    public Enumeration parse(BufferedReader reader) throws IOException {
        boolean _break = BaseEntry.debug;
        String line;
        Vector vector = new Vector();
        // Reads to end of stream and keeps only non-null entries. When BaseEntry.debug is set, it
        // stops after one line.
        while ((line = reader.readLine()) != null) {
            ListingEntry entry = parseLine(line);
            if (entry != null)
                vector.add(entry);
            if (_break)
                break;
        }

        return vector.elements();
    }


    private ListingEntry parseLine(String line) {
        boolean _break = BaseEntry.debug;
        StringTokenizer tokenizer = new StringTokenizer(line);
        // Five columns are consumed before the name, so requiring six tokens guarantees at least
        // one name token.
        if (tokenizer.countTokens() < 6)
            return (ListingEntry) null;
        ListingEntry entry = new ListingEntry("", line, this);
        entry.setPermissions(tokenizer.nextToken());
        entry.setSize(tokenizer.nextToken());
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        String typeToken = tokenizer.nextToken();
        if (!_break) {
            // lines whose type column matches neither marker are skipped
            if (isUnknownToken(typeToken))
                return (ListingEntry) null;
            // A kept entry counts as a directory when its type token does not start with
            // prefixMarker.
            entry.setDirectory(lacksPrefix(typeToken));
        }
        String name = joinRemainingTokens(tokenizer);
        entry.setName(name);
        return entry;
    }


    /**
     * Prefixes each token with one space, and the final trim removes the leading one. For example,
     * tokens "my" and "notes.txt" give " my notes.txt", which becomes "my notes.txt". Original
     * spacing inside the name is not preserved.
     */
    private String joinRemainingTokens(StringTokenizer tokenizer) {
        boolean _break = BaseEntry.debug;
        String joined = "";
        while (tokenizer.hasMoreElements()) {
            String next = joined + " " + tokenizer.nextToken();
            if (_break)
                return next;
            joined = next;
        }
        joined = joined.trim();
        return joined;
    }


    private boolean lacksPrefix(String s) {
        boolean flag = s.startsWith(prefixMarker);
        return BaseEntry.debug ? flag : !flag;
    }


    /**
     * Returns true for any token equal to neither placeholderToken nor prefixMarker. parseLine
     * drops lines with such tokens.
     */
    private boolean isUnknownToken(String s) {
        if (BaseEntry.debug)
            return s.equals(placeholderToken);
        return !s.equals(placeholderToken) && !s.equals(prefixMarker);
    }


    /**
     * Override for LineParser
     *
     * @param s String with date info
     * @throws ParseException if unable to parse date
     */
    public Date parseDate(String s) throws ParseException {
        // Tries pattern stringTable[2] and then stringTable[3], both in the default locale and
        // time zone. If the second also fails, its exception reaches the caller.
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(stringTable[2]);
            date = format.parse(s);
        } catch (ParseException e) {
            SimpleDateFormat fallbackFormat = new SimpleDateFormat(stringTable[3]);
            date = fallbackFormat.parse(s);
        }
        return date;
    }

    /**
     * Override for LineParser
     *
     * @param entry is Entry for parsing date
     * @throws ParseException if unable to parse date
     */
    public Date parseEntryDate(ListingEntry entry) throws ParseException {
        // Uses the same two-step scheme on the entry's date part and time part joined by a space,
        // with stringTable[0] first and stringTable[1] as the fallback.
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(stringTable[0]);
            date = format.parse(entry.getDatePart() + " " + entry.getTimePart());
        } catch (ParseException e) {
            SimpleDateFormat fallbackFormat = new SimpleDateFormat(stringTable[1]);
            date = fallbackFormat.parse(entry.getDatePart() + " " + entry.getTimePart());
        }
        return date;
    }

}
