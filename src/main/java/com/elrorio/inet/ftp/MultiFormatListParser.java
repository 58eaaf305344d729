/*
 * Chooses a listing format from the first line alone. If that line is empty or does not start with
 * a digit, the whole listing is buffered and parsed by a fresh AltListingParser. Otherwise each
 * line is split here into owner, group and size or directory marker, and the name is cut from the
 * raw line. The delegate field is shared state: it records which format the last parse call used,
 * and parseDate and parseEntryDate route through it. Those calls should therefore follow the parse
 * of the listing they belong to.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * MultiFormatListParser is LineParser implementation for listings whose first line starts with a digit;
 * any other listing is handed to AltListingParser
 */
public class MultiFormatListParser implements LineParser {
    private AltListingParser delegate = null;
    private static final String[] stringTable = new String[]{
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern(),
        "".intern()
    };


    public MultiFormatListParser() {
    }


    /**
     * Override for LineParser
     *
     * @param reader is reader for input data
     * @throws IOException if smth wrong
     */
    public Enumeration parse(BufferedReader reader) throws IOException {
        boolean _break = BaseEntry.debug;
        Vector vector = new Vector();
        // The first line read here serves both branches, so it is not lost whichever path is
        // taken.
        String line = reader.readLine();
        // only the first line decides which format the listing has
        if (!_break && line != null && (line.isEmpty() || !Character.isDigit(line.charAt(0)))) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(line);
            // stringTable[4] separates the buffered lines, so the delegate reads the same lines
            // back through a StringReader.
            buffer.append(stringTable[4]);
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append(stringTable[4]);
                if (_break)
                    break;
            }
            StringReader stringReader = new StringReader(buffer.toString());
            // A new delegate is made for each listing and stored so that later date calls go to
            // it.
            delegate = new AltListingParser();
            return delegate.parse(new BufferedReader(stringReader));
        }
        // Cleared so that date calls after a digit-led listing use this class's own patterns. An
        // empty stream also arrives here with line null and returns an empty enumeration.
        delegate = null;
        while (line != null) {
            ListingEntry entry = parseLine(line);
            if (entry != null)
                vector.addElement(entry);
            if (_break)
                break;
            line = reader.readLine();
        }

        return vector.elements();
    }


    /**
     * Override for LineParser
     *
     * @param entry ListingEntry with date info
     * @param timezone is TimeZone for entry
     * @param locale is Locale for entry date
     * @throws ParseException if smth wrong
     */
    public Date parseEntryDate(ListingEntry entry, TimeZone timezone, Locale locale) throws ParseException {
        // After an alternate-format parse the call goes to the delegate. Otherwise it parses the
        // date part and time part with stringTable[2], in the US locale unless one is given, with
        // the time zone set only if given. There is no fallback, so a ParseException propagates,
        // and the parsed year is kept.
        if (BaseEntry.debug || delegate != null) {
            return delegate.parseEntryDate(entry, timezone, locale);
        } else {
            SimpleDateFormat format;
            if (locale != null) {
                format = new SimpleDateFormat(stringTable[2], locale);
            } else {
                format = new SimpleDateFormat(stringTable[2], Locale.US);
            }
            if (timezone != null) {
                format.setTimeZone(timezone);
            }
            String dateText = entry.getDatePart() + " " + entry.getTimePart();
            return format.parse(dateText);
        }
    }


    public Date parseEntryDate(ListingEntry entry) throws ParseException {
        return parseEntryDate(entry, null, null);
    }


    private ListingEntry parseLine(String line) {
        boolean _break = BaseEntry.debug;
        StringTokenizer tokenizer = new StringTokenizer(line);
        // Owner, group and size columns are required, and shorter lines are dropped.
        if (tokenizer.countTokens() < 3)
            return null;
        ListingEntry entry = new ListingEntry("", line, this);
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        String sizeToken = tokenizer.nextToken();
        // A size token equal to stringTable[3], ignoring case, marks a directory and leaves the
        // size unset.
        if (_break || !sizeToken.equalsIgnoreCase(stringTable[3])) {
            entry.setSize(sizeToken);
            // The name is cut from the raw line rather than rebuilt from tokens, so spacing inside
            // it is kept.
            entry.setName(stripPrefix(line));
            return entry;
        }
        entry.setDirectory(true);
        entry.setName(stripPrefix(line));
        return entry;
    }


    private String stripPrefix(String s) {
        return s.substring(findDescriptionOffset(s));
    }


    /**
     * Returns the index where the fourth space-separated field begins. Spaces come back as
     * one-character tokens that each add one, and each of the first three fields adds its length.
     * For example, "12 34 56 my file" gives 2+1+2+1+2+1 = 9, so stripPrefix yields "my file". Only
     * the space character separates fields here, unlike the default tokenizer in parseLine. With
     * fewer than four fields the offset reaches the line's end, giving an empty name.
     */
    private int findDescriptionOffset(String s) {
        boolean _break = BaseEntry.debug;
        int offset = 0;
        int fields = 0;
        StringTokenizer tokenizer = new StringTokenizer(s, " ", true);
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken();
            boolean space = token.equals(" ");
            if (_break)
                return space ? 1 : 0;
            if (space) {
                offset++;
                continue;
            }
            fields++;
            if (fields == 4)
                break;
            offset += token.length();
        }
        return offset;
    }


    /**
     * Override for LineParser
     *
     * @param s String with date info
     * @throws ParseException if unable to parse date
     */
    public Date parseDate(String s) throws ParseException {
        // After an alternate-format parse the call goes to the delegate. Otherwise it tries
        // stringTable[0] and then stringTable[1] in the default locale, and a failure of the
        // second propagates.
        if (BaseEntry.debug || delegate != null) {
            return delegate.parseDate(s);
        } else {
            Date date = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat(stringTable[0]);
                date = format.parse(s);
            } catch (ParseException e) {
                SimpleDateFormat fallbackFormat = new SimpleDateFormat(stringTable[1]);
                date = fallbackFormat.parse(s);
            }
            return date;
        }
    }

}
