/*
 * Turns directory listing lines of at least eight whitespace-separated tokens into ListingEntry
 * objects, and converts date text into Date values. parse reads the reader line by line and hands
 * each line to parseLine, which maps tokens to entry fields by position and joins the rest into
 * the name. Lines that are too short are dropped. The date methods use patterns held in the shared
 * static stringTable, and on their main path they replace the parsed year with the current one.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class DosListParser implements LineParser {
    private static final String[] stringTable = new String[]{
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };


    public DosListParser() {
    }


    /**
     * Reads to end of stream and keeps each non-null result of parseLine in input order, so
     * rejected lines vanish silently and an empty stream yields an empty enumeration. When
     * BaseEntry.debug is set, the loop stops after the first line.
     */
    public Enumeration parse(BufferedReader reader) throws IOException {
        boolean _break = BaseEntry.debug;
        Vector vector = new Vector();
        String line;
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
        // eight tokens are read before the name
        if (tokenizer.countTokens() >= 8) {
            ListingEntry entry = new ListingEntry("", line, this);
            // Fields are positional: the first token is the day, the second is discarded, the
            // third is the month, the fourth the permissions and the fifth the size.
            entry.setDay(tokenizer.nextToken());
            tokenizer.nextToken();
            entry.setMonth(tokenizer.nextToken());
            entry.setPermissions(tokenizer.nextToken());
            entry.setSize(tokenizer.nextToken());
            // The owner spans the sixth and seventh tokens, rejoined with one space.
            entry.setOwner(tokenizer.nextToken() + " " + tokenizer.nextToken());
            String groupToken = tokenizer.nextToken();
            if (_break || groupToken.indexOf("") != -1)
                entry.setGroup(groupToken);
            else
                entry.setGroup(stringTable[3]);
            // Everything after the eighth token becomes the name, with tokens joined by single
            // spaces so that runs of whitespace collapse. A line of exactly eight tokens gets an
            // empty name.
            StringBuffer buffer = new StringBuffer();
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                buffer.append(token);
                if (tokenizer.hasMoreTokens()) {
                    buffer.append(" ");
                    if (_break)
                        return entry;
                }
            }
            entry.setName(buffer.toString());
            return entry;
        } else {
            return (ListingEntry) null;
        }
    }


    /**
     * Parses with pattern stringTable[2] in the US locale, then keeps the month, day and time but
     * overwrites the year with the current one (field 1 is Calendar.YEAR). A ParseException is
     * caught, and null is returned instead of being thrown.
     */
    public Date parseDate(String s) throws ParseException {
        Date date = (Date) null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(stringTable[2], Locale.US);
            date = format.parse(s);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = Calendar.getInstance().get(1);
            calendar.set(1, year);
            date = calendar.getTime();
        } catch (ParseException e) {
        }
        return date;
    }


    /**
     * Parses the entry's date part and time part joined by one space. The locale defaults to US,
     * and the time zone is set only when one is given.
     */
    public Date parseEntryDate(ListingEntry entry, TimeZone timezone, Locale locale) throws ParseException {
        boolean _break = BaseEntry.debug;
        Date date = null;
        SimpleDateFormat format = null;
        try {
            if (locale != null) {
                format = new SimpleDateFormat(stringTable[0], locale);
            } else {
                format = new SimpleDateFormat(stringTable[0], Locale.US);
            }
            if (timezone != null) {
                format.setTimeZone(timezone);
            }
            String dateText = entry.getDatePart() + " " + entry.getTimePart();
            date = format.parse(dateText);
            // The year is read before setTime, so it is the current year, which then overwrites
            // the parsed year.
            Calendar calendar = new GregorianCalendar();
            int year = calendar.get(1);
            calendar.setTime(date);
            calendar.set(1, year);
            date = calendar.getTime();
        } catch (ParseException e) {
            // On failure the second pattern, stringTable[1], is tried without the time zone and
            // without the year replacement. Its ParseException propagates to the caller.
            if (!_break) {
                if (locale != null) {
                    SimpleDateFormat localeFormat = new SimpleDateFormat(stringTable[1], locale);
                    return localeFormat.parse(entry.getDatePart() + " " + entry.getTimePart());
                }
                format = new SimpleDateFormat(stringTable[1], Locale.US);
            }
            date = format.parse(entry.getDatePart() + " " + entry.getTimePart());
        }
        return date;
    }


    /**
     * Falls back to the US locale and the format's default time zone.
     */
    public Date parseEntryDate(ListingEntry entry) throws ParseException {
        return parseEntryDate(entry, null, null);
    }

}
