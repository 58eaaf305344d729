/*
 * Converts a ParsedEntry to and from one text line: a run of key=value pairs, then a space, then
 * the entry name. formatEntry writes the known fields in a fixed order through appendPair,
 * encoding dates with formatDate, the type as an optional prefix and value, and permissions as one
 * letter per set flag, then any extra attributes. parseEntry splits the line at its first space
 * and maps each pair back by case-insensitive key matching, with parseDate, parseOption and
 * parseFlags undoing those encodings. The helpers keep their work in locals, so one instance holds
 * no state between calls. Many steps run only while the static BaseEntry.disabled flag is false.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;
import com.elrorio.util.ProviderCheck;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Formats and parses entry lines made of <code>key=value</code> pairs, followed by a space and the entry name.
 */
public final class CookieCodec {
    public CookieCodec() {
    }

    /**
     * Builds the line field by field, and each optional field whose getter returns null is left
     * out, so an entry with no fields and no attributes yields just a space and its name. Steps
     * wrapped in a !b check run only while BaseEntry.disabled is false, and the returned string is
     * the built line only in that case.
     */
    public String formatEntry(ParsedEntry entry) {
        boolean b = BaseEntry.disabled;
        Preconditions.checkNotNull(entry);
        StringBuffer buffer = new StringBuffer();

        if(!b) {
            if(entry.getSize() != null) {
                appendPair(CookieCodec.maxAgeKey, entry.getSize().toString(), buffer);
            }
        }

        Date date = entry.getCreated();

        if(!b) {
            if(date != null) {
                appendPair(CookieCodec.expiresKey, formatDate(entry.getCreated()), buffer);
            }

            date = entry.getModified();
        }

        if(date != null) {
            appendPair(CookieCodec.dateKey, formatDate(entry.getModified()), buffer);
        }

        // The type is written as prefix=value when the prefix is non-empty and as the bare value
        // otherwise; for example prefix x and value y give x=y, which parseOption splits back at
        // the '='.
        if(!b) {
            if(entry.getType() != null) {
                EntryType type = entry.getType();
                String key = CookieCodec.attributeKey;
                StringBuilder builder = new StringBuilder();
                String value = type.getPrefix();

                if(!b) {
                    if(value.length() > 0) {
                        value = type.getPrefix() + '=';
                    } else {
                        value = CookieCodec.empty;
                    }
                }

                appendPair(key, builder.append(value).append(type.getValue()).toString(), buffer);
            }
        }

        if(!b) {
            if(entry.getLinkTarget() != null) {
                appendPair(CookieCodec.pathKey, entry.getLinkTarget(), buffer);
            }
        }

        if(!b) {
            if(entry.getPermissions() != null) {
                Permissions perms = entry.getPermissions();

                // Permissions become a letter string such as aem, which parseEntry lowercases and
                // hands to parseFlags.
                appendPair(CookieCodec.flagsKey, this.formatFlags(perms), buffer);
            }
        }

        String s = entry.getOwner();

        if(!b) {
            if(s != null) {
                appendPair(CookieCodec.domainKey, entry.getOwner(), buffer);
            }

            s = entry.getGroup();
        }

        if(!b) {
            if(s != null) {
                appendPair(CookieCodec.commentKey, entry.getGroup(), buffer);
            }

            s = entry.getTimeText();
        }

        if(!b) {
            if(s != null) {
                appendPair(CookieCodec.httpOnlyKey, entry.getTimeText(), buffer);
            }

            // Extra attributes follow the known keys; parseEntry stores any key it does not
            // recognise as an attribute, so these read back into the same map.
            appendMap(entry.getAttributes(), buffer);
            // A single space separates the pairs from the name, and parseEntry splits at the first
            // space, so no key or value may contain a space, while the name may.
            buffer.append(' ');
            buffer.append(entry.getName());
            s = buffer.toString();
        }

        return s;
    }

    /**
     * Writes key and value verbatim with no escaping, so a key or value containing a space, or a
     * key containing '=', will not parse back as written.
     */
    private void appendPair(String key, String value, StringBuffer buffer) {
        buffer.append(key).append('=').append(value).append("");
    }

    /**
     * Iterates the raw map assuming String keys and values, so a non-String entry throws
     * ClassCastException. Null values are skipped, and pairs come out in the map's own iteration
     * order. When BaseEntry.disabled is set, only the first key is visited.
     */
    private void appendMap(Map map, StringBuffer buffer) {
        boolean b = BaseEntry.disabled;

        for(String key : (Set<String>) map.keySet()) {
            String value = (String)map.get(key);
            if(value != null) {
                this.appendPair(key, value, buffer);
            }

            if(b) {
                break;
            }
        }

    }

    /**
     * Everything after the first space becomes the entry name, so names may contain spaces; the
     * text before it is split into pairs by ProviderCheck.split.
     */
    public ParsedEntry parseEntry(String line) {
        boolean b = BaseEntry.disabled;
        Preconditions.checkNotNull(line);
        int i = line.indexOf(32);

        Preconditions.checkGreaterThan(i, 0L, messages[1]);
        String s1 = line.substring(0, i);
        String s2 = line.substring(i + 1);
        ParsedEntry entry = new ParsedEntry(s2);
        String[] pairs = ProviderCheck.split(s1, "", false);
        int j = 0;

        while(j < pairs.length) {
            String pair = pairs[j];
            // Each pair is split at its first '=', so a value may itself contain '=', as an x=y
            // type value does.
            i = pair.indexOf('=');

            Preconditions.checkArgument(i, 0L, messages[0]);
            String key = pair.substring(0, i);
            String value = pair.substring(i + 1);
            // Keys are compared case-insensitively in a fixed order and the first match wins; a
            // key matching none of them is kept as a generic attribute.
            boolean matched = CookieCodec.maxAgeKey.equalsIgnoreCase(key);

            // leaves the block once the key has been handled
            handled: {
                if(!b) {
                    if(matched) {
                        // new Long throws NumberFormatException for a non-numeric value, which
                        // aborts the whole parse rather than skipping the pair.
                        entry.setSize(new Long(value));
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.expiresKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setCreated(this.parseDate(value));
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.dateKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setModified(this.parseDate(value));
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.attributeKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setType(this.parseOption(value));
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.pathKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setLinkTarget(value);
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.flagsKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        // Lowercased first because parseFlags compares against lowercase letters
                        // only; for example AC becomes ac and sets owner read and owner write.
                        entry.setPermissions(this.parseFlags(value.toLowerCase()));
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.domainKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setOwner(value);
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.commentKey.equalsIgnoreCase(key);
                }

                if(!b) {
                    if(matched) {
                        entry.setGroup(value);
                        if(!b) {
                            break handled;
                        }
                    }

                    matched = CookieCodec.httpOnlyKey.equalsIgnoreCase(key);
                }

                // The last known key shares its branch with the fallback: a match sets the time
                // text, and anything unmatched is stored as an attribute.
                if(matched) {
                    entry.setTimeText(value);
                    if(b) {
                        entry.setAttribute(key, value);
                    }
                } else {
                    entry.setAttribute(key, value);
                }
            }

            // When BaseEntry.disabled is set, the loop stops after the first pair.
            ++j;
            if(b) {
                break;
            }
        }

        return entry;
    }

    /**
     * Chooses the seconds pattern when the time has no millisecond part: 2000 ms gives 2000 % 1000
     * = 0 and the seconds pattern, while 2500 ms leaves 500 and the millisecond pattern. A new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class, and it uses the default
     * time zone and locale.
     */
    private String formatDate(Date date) {
        String pattern = date.getTime() % 1000L == 0L?CookieCodec.dateFormatSeconds:CookieCodec.dateFormatMillis;
        return (new SimpleDateFormat(pattern)).format(date);
    }

    /**
     * Tries the millisecond pattern first and falls back to the seconds pattern, matching both
     * outputs of formatDate; if neither parses, the failure surfaces as an
     * IllegalArgumentException instead of a checked ParseException.
     */
    private Date parseDate(String s) {
        try {
            return (new SimpleDateFormat(CookieCodec.dateFormatMillis)).parse(s);
        } catch(ParseException e) {
            try {
                return (new SimpleDateFormat(CookieCodec.dateFormatSeconds)).parse(s);
            } catch(ParseException e1) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
    }

    /**
     * Returns one of the four shared EntryType constants when the text equals its value ignoring
     * case, so predefined types come back as the same objects; any other text must hold '=' and
     * becomes a new EntryType of the part before the first '=' and the part after. Predefined
     * types are matched on their value alone, so their prefix is not checked here.
     */
    private EntryType parseOption(String s) {
        boolean b = BaseEntry.disabled;
        int result = EntryType.FILE.getValue().equalsIgnoreCase(s) ? 1 : 0;
        if(!b) {
            if(result != 0) {
                return EntryType.FILE;
            }

            result = EntryType.DIRECTORY.getValue().equalsIgnoreCase(s) ? 1 : 0;
        }

        if(!b) {
            if(result != 0) {
                return EntryType.DIRECTORY;
            }

            result = EntryType.CURRENT_DIRECTORY.getValue().equalsIgnoreCase(s) ? 1 : 0;
        }

        if(!b) {
            if(result != 0) {
                return EntryType.CURRENT_DIRECTORY;
            }

            result = EntryType.PARENT_DIRECTORY.getValue().equalsIgnoreCase(s) ? 1 : 0;
        }

        if(!b) {
            if(result != 0) {
                return EntryType.PARENT_DIRECTORY;
            }

            result = s.indexOf('=');
        }

        int i = result;

        Preconditions.checkArgument(i, 0L, messages[0]);
        String key = s.substring(0, i);
        String value = s.substring(i + 1);

        return new EntryType(key, value);
    }

    /**
     * While BaseEntry.disabled is false, writes one letter for each set permission in a fixed
     * order from owner read through sticky; for example owner read, group read and other read give
     * aem, and a set with no flags gives an empty string.
     */
    private String formatFlags(Permissions perms) {
        boolean b = BaseEntry.disabled;
        StringBuffer buffer = new StringBuffer();
        boolean flag = perms.isOwnerRead();

        if(!b) {
            if(flag) {
                buffer.append('a');
            }

            flag = perms.isOwnerWrite();
        }

        if(!b) {
            if(flag) {
                buffer.append('c');
            }

            flag = perms.isOwnerExecute();
        }

        if(!b) {
            if(flag) {
                buffer.append('d');
            }

            flag = perms.isGroupRead();
        }

        if(!b) {
            if(flag) {
                buffer.append('e');
            }

            flag = perms.isGroupWrite();
        }

        if(!b) {
            if(flag) {
                buffer.append('f');
            }

            flag = perms.isGroupExecute();
        }

        if(!b) {
            if(flag) {
                buffer.append('l');
            }

            flag = perms.isOtherRead();
        }

        if(!b) {
            if(flag) {
                buffer.append('m');
            }

            flag = perms.isOtherWrite();
        }

        if(!b) {
            if(flag) {
                buffer.append('p');
            }

            flag = perms.isOtherExecute();
        }

        if(!b) {
            if(flag) {
                buffer.append('r');
            }

            flag = perms.isSticky();
        }

        if(flag) {
            buffer.append('w');
        }

        return buffer.toString();
    }

    /**
     * Reads the string one character at a time and sets the permission named by each letter, using
     * the same letter for each flag as formatFlags, so the flags formatFlags wrote are set again.
     * Unknown characters and repeated letters are ignored, and an empty string returns the
     * Permissions exactly as newly constructed.
     */
    private Permissions parseFlags(String s) {
        boolean b = BaseEntry.disabled;
        Permissions perms = new Permissions();
        int i = 0;
        int j = s.length();

        while(i < j) {
            char ch = s.charAt(i);
            // 97 is the char code of 'a'; each later value in this chain is the next letter in
            // formatFlags's order, ending with 'w' for sticky.
            char expected = 97;
            char actual = ch;

            // leaves the block once the letter has been handled
            handled: {
                if(!b) {
                    if(expected == actual) {
                        perms.setOwnerRead(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 99;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setOwnerWrite(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 100;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setOwnerExecute(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 101;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setGroupRead(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 102;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setGroupWrite(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 108;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setGroupExecute(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 109;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setOtherRead(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 112;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setOtherWrite(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 114;
                    actual = ch;
                }

                if(!b) {
                    if(expected == actual) {
                        perms.setOtherExecute(true);
                        if(!b) {
                            break handled;
                        }
                    }

                    expected = 119;
                    actual = ch;
                }

                if(expected == actual) {
                    perms.setSticky(true);
                }
            }

            // When BaseEntry.disabled is set, only the first character is examined.
            ++i;
            if(b) {
                break;
            }
        }

        return perms;
    }

    /**
     * Keys, date patterns and messages are shared by formatEntry and parseEntry, so both
     * directions use the same key spelling and patterns.
     */
    private static final String empty = "".intern();
    private static final String[] messages = new String[]{"".intern(), "".intern()};
    private static final String maxAgeKey = "".intern();
    private static final String expiresKey = "".intern();
    private static final String domainKey = "".intern();
    private static final String pathKey = "".intern();
    private static final String httpOnlyKey = "".intern();
    private static final String dateKey = "".intern();
    private static final String commentKey = "".intern();
    private static final String flagsKey = "".intern();
    private static final String dateFormatSeconds = "".intern();
    private static final String dateFormatMillis = "".intern();
    private static final String attributeKey = "".intern();
    /**
     * The letters formatFlags writes, one for each of the ten permission flags, in the order it
     * checks them.
     */
    private static final char charA = 'a';
    private static final char charC = 'c';
    private static final char charD = 'd';
    private static final char charE = 'e';
    private static final char charF = 'f';
    private static final char charL = 'l';
    private static final char charM = 'm';
    private static final char charP = 'p';
    private static final char charR = 'r';
    private static final char charW = 'w';
    /**
     * The space between the pairs and the name, and the '=' between a key and its value.
     */
    private static final char charSpace = 32;
    private static final char charEquals = 61;
}
