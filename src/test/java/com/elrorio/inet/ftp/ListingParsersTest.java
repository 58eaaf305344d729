package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The listing parsers and the reply parser as the first commit has them.
 * Their format strings (date patterns, MLSD fact names, separators, markers)
 * are masked and empty, so these tests pin down how far each one gets.
 */
class ListingParsersTest {

    private static final String UNIX =
        "-rw-r--r--   1 ftp ftp   1234 Jul 05 10:30 a.txt\n"
        + "drwxr-xr-x   2 ftp ftp   4096 Feb 01  2020 sub\n";
    private static final String DOS =
        "01-05-21  10:30AM       1234 a.txt\n"
        + "02-01-20  09:00PM       <DIR> sub\n";
    private static final String MLSD =
        "type=file;size=1234;modify=20210105103000;perm=r; a.txt\n"
        + "type=dir;modify=20200201000000; sub\n";

    private static List<ListingEntry> parse(LineParser parser, String text) throws Exception {
        List<ListingEntry> list = new ArrayList<>();
        Enumeration e = parser.parse(new BufferedReader(new StringReader(text)));
        while (e.hasMoreElements()) {
            list.add((ListingEntry) e.nextElement());
        }
        return list;
    }

    @Test
    void eightColumnParserReadsUnixLines() throws Exception {
        List<ListingEntry> entries = parse(new DosListParser(), UNIX);
        assertEquals(2, entries.size());
        assertEquals("a.txt", entries.get(0).getName());
        assertEquals(1234L, entries.get(0).getSize());
        assertEquals("sub", entries.get(1).getName());
        assertEquals(4096L, entries.get(1).getSize());
        assertEquals(List.of(false, false, true), List.of(entries.get(0).isDirectory(), entries.get(0).isLink(), entries.get(1).isDirectory()));
        assertEquals("Unparseable date: \"Jul 05 10:30\"", assertThrows(ParseException.class, () -> new DosListParser().parseEntryDate(entries.get(0))).getMessage());
    }

    @Test
    void digitFirstListingIsReadByTheMultiFormatParser() throws Exception {
        MultiFormatListParser parser = new MultiFormatListParser();
        assertEquals(0, parse(parser, UNIX).size()); // handed to the alternative parser, which is not kept for the next
        List<ListingEntry> entries = parse(parser, DOS + "\n"); // a blank last line is no entry
        assertEquals(2, entries.size());
        assertEquals("a.txt", entries.get(0).getName());
        assertEquals(1234L, entries.get(0).getSize());
        assertEquals("Unparseable date: \"01-05-21 10:30AM\"", assertThrows(ParseException.class, () -> parser.parseEntryDate(entries.get(0))).getMessage());
    }

    @Test
    void mlsdParserKeepsTheNamesButTheMaskedFactKeysLoseSizeAndType() throws Exception {
        List<ListingEntry> entries = parse(new ListingParser(), MLSD);
        assertEquals(2, entries.size());
        assertEquals("a.txt", entries.get(0).getName());
        assertEquals(0L, entries.get(0).getSize());
    }

    @Test
    void maskedMarkersStopTheOtherParsers() throws Exception {
        assertEquals(0, parse(new FtpListParser(), UNIX).size());
        assertEquals(0, parse(new ListingParser2(), UNIX).size());
        assertThrows(IllegalArgumentException.class, () -> parse(new ListingParser(), UNIX));
        // an empty first line is no digit line: the alternative parser gets the listing
        assertEquals(0, parse(new MultiFormatListParser(), "\n" + UNIX).size());
    }
}
