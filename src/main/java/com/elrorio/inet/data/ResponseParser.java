/*
 * Parses a header value made of delimited entries, each split into a field name and a value, and
 * keeps the results in fields read through the getters. parse unfolds the raw text, hands it to
 * the superclass, then walks the entries of the quoted value. The first entry fills name2 and
 * value2, and later entries go through applyField, which fills owner, group, size or the modified
 * date. Every constant string comes from the XOR decoding in scrambleChars and unscramble when the
 * class loads, and no parse clears fields that the new input leaves unset.
 */
package com.elrorio.inet.data;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.header.ParameterizedHeader;
import com.elrorio.util.ByteArrayBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * <code>ResponseParser</code> parses a header value made up
 * of name/value lines.
 */
public class ResponseParser extends ParameterizedHeader {

    /**
     * Patterns tried in this order by parseDate, where the first one that parses wins.
     */
    private static final String dateFormats[] = {
            unscramble(scrambleChars("")),
            unscramble(scrambleChars(""))
    };

    private String name2;
    private String value2;
    private String size;
    private String owner;
    private String group;
    private Date modified;
    private boolean flagged;

    /**
     * Each index has one role: 0 is the lone-token keyword that sets flagged, 1, 2, 3 and 4 are
     * the size, owner, group and date field names, 5 is the time zone id for date parsing, and 6
     * goes to the superclass constructor.
     */
    private static final String strings[] = {
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars("")),
            unscramble(scrambleChars(""))};

    /**
     * Constructor
     */
    public ResponseParser()
            throws HeaderException {
        super("", "", strings[6]);
        // Folding is handled by parse itself, which calls unfold before delegating to the
        // superclass.
        setFoldEnabled(false);
    }

    /**
     * name2 and value2 come only from the first entry of the most recent parse.
     */
    public String getName2() {
        return name2;
    }

    public String getValue2() {
        return value2;
    }

    public String getOwner() {
        return owner;
    }

    public String getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public String getGroup() {
        return group;
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    protected void parseBytes(byte bytes[])
            throws HeaderException {
        parse(new ByteArrayBuilder(bytes));
    }

    @Override
    protected void parse(ByteArrayBuilder c)
            throws HeaderException {
        // The text is unfolded before the superclass parses it, so getQuotedValue below sees the
        // unfolded value.
        super.parse(new ByteArrayBuilder(unfold(c.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
        // Only the first entry is parsed with flag true, so only it can set name2 and value2.
        boolean flag = true;
        while (st.hasMoreTokens()) {
            parseLine(st.nextToken(), flag);
            flag = false;
            if (HttpRequest.debug)
                break;
        }
    }

    private void parseLine(String s, boolean flag) {
        StringTokenizer stringtokenizer = new StringTokenizer(s, "");
        if (!HttpRequest.debug) {
            // With two tokens the pair is stored and the method returns, so nothing below runs for
            // this entry.
            if (stringtokenizer.countTokens() == 2) {
                String s1 = stringtokenizer.nextToken().trim();
                String s2 = stringtokenizer.nextToken().trim();
                if (!HttpRequest.debug) {
                    if (!flag)
                        applyField(s1, s2);
                    else {
                        name2 = s1;
                        value2 = s2;
                        if (HttpRequest.debug)
                            applyField(s1, s2);
                    }
                    if (!HttpRequest.debug)
                        return;
                }
            }
            if (!HttpRequest.debug)
                if (stringtokenizer.countTokens() == 1) {
                    String s3 = stringtokenizer.nextToken().trim();
                    // A lone token on a later entry sets flagged only if it matches strings[0],
                    // ignoring case, and otherwise it is dropped; on the first entry it becomes
                    // name2 with an empty value2.
                    if (!flag) {
                        if (HttpRequest.debug || s3.equalsIgnoreCase(strings[0]))
                            flagged = true;
                        if (!HttpRequest.debug)
                            return;
                    }
                    name2 = s3;
                    value2 = "";
                    if (!HttpRequest.debug)
                        return;
                }
        }
        try {
            String s4 = stringtokenizer.nextToken();
            // With three or more tokens the value is everything after the first delimiter, so a
            // value that itself holds the delimiter stays whole.
            String s5 = s.substring(s.indexOf("") + 1);
            if (!HttpRequest.debug) {
                if (!flag)
                    applyField(s4, s5);
                else {
                    name2 = s4;
                    value2 = s5;
                }
                if (!HttpRequest.debug)
                    return;
            }
            applyField(s4, s5);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Stores the value of a recognised field name.
     */
    private void applyField(String s, String s1) {
        // Names are matched in order owner, group, size, date, ignoring case; an unrecognised name
        // changes nothing.
        boolean flag = s.equalsIgnoreCase(strings[2]);
        if (!HttpRequest.debug) {
            if (flag) {
                owner = s1;
                if (!HttpRequest.debug)
                    return;
            }
            flag = s.equalsIgnoreCase(strings[3]);
        }
        if (!HttpRequest.debug) {
            if (flag) {
                group = s1;
                if (!HttpRequest.debug)
                    return;
            }
            flag = s.equalsIgnoreCase(strings[1]);
        }
        if (!HttpRequest.debug) {
            if (flag) {
                size = s1;
                if (!HttpRequest.debug)
                    return;
            }
            flag = s.equalsIgnoreCase(strings[4]);
        }
        if (flag)
            parseDate(s1);
    }

    private void parseDate(String s) {
        for (int j = 0; j < dateFormats.length; j++) {
            // A fresh SimpleDateFormat is built for each attempt, so no formatter instance is
            // shared between calls or threads.
            SimpleDateFormat format = new SimpleDateFormat(dateFormats[j]);
            format.setTimeZone(TimeZone.getTimeZone(strings[5]));
            try {
                // When no pattern parses, modified keeps whatever value it held before.
                modified = format.parse(s);
                break;
            } catch (ParseException parseexception) {
            }
            if (HttpRequest.debug)
                break;
        }
    }

    private static char[] scrambleChars(String s) {
        char chars[] = s.toCharArray();
        // Only arrays shorter than two chars get this extra XOR with 45; longer arrays pass
        // through unchanged.
        if (chars.length < 2) chars[0] ^= 45;
        return chars;
    }

    private static String unscramble(char chars[]) {
        int i = chars.length;
        for (int j = 0; i > j; j++) {
            char c = chars[j];
            // The key cycles with the index modulo 5, so for example index 6 gives 6 % 5 = 1 and
            // is XORed with 7.
            switch (j % 5) {
                case 0:
                    chars[j] = (char) (c ^ 0x4c);
                    break;

                case 1:
                    chars[j] = (char) (c ^ 7);
                    break;

                case 2:
                    chars[j] = (char) (c ^ 0x3e);
                    break;

                case 3:
                    chars[j] = (char) (c ^ 6);
                    break;

                default:
                    chars[j] = (char) (c ^ 0x2d);
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}
