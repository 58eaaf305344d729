package com.elrorio.inet.ftp;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The parser MultiFormatListParser hands a listing to when its first line
 * does not start with a digit: the parser of entries that run over several
 * lines, under the name and date method that MultiFormatListParser calls.
 */
public class AltListingParser extends ListingParser2 {

    /**
     * Delegates to the inherited parseDate with the same arguments; a ParseException from it
     * passes through unchanged.
     */
    public Date parseEntryDate(ListingEntry entry, TimeZone timezone, Locale locale) throws ParseException {
        return parseDate(entry, timezone, locale);
    }
}
