/*
 * Turns a text listing read from a reader into ListingEntry objects, one per logical entry, and
 * parses dates from those entries or from plain strings. parse reads lines, skips blank and marker
 * lines, joins continued lines, and passes each entry's text to parseEntry. parseEntry scans that
 * text left to right, taking a name before a separator, then skipping digits, a block count, a
 * group, a target, a bracketed pair and an owner, each stage cutting what it consumed from the
 * front. The strings table built in the static initializer supplies every marker and date pattern.
 * BaseEntry.debugMode changes which branches run in every method except parseEntryDate and
 * parseDate(String).
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class ListingParser2 implements LineParser
{
    
    /**
     * Returns an enumeration over the non-null entries in input order; lines are read until the
     * reader returns null.
     */
    public Enumeration parse(BufferedReader reader)
        throws IOException
    {
        // The mode is read once, so one call keeps the same behaviour even if the flag changes
        // during parsing.
        boolean flag = BaseEntry.debugMode;
        Vector vector = new Vector();
        String line = "";
        while((line = reader.readLine()) != null) 
        {
            if(line.equals(""))
                continue;
            // Lines starting with strings[2] are always skipped; the strings[3] prefix and the
            // suffix test only skip lines when debug mode is off.
            if(line.startsWith(strings[2]) || !flag && (line.startsWith(strings[3]) || line.endsWith("")))
                continue;
            ListingEntry listingentry;
            boolean complete = line.endsWith("");
            if(!flag && !complete)
                complete = line.endsWith("");
            // An incomplete line is joined with the following lines, with no separator added,
            // until one passes the end test; if the stream ends first, the joined text is still
            // parsed.
            if(!complete)
            {
                // the entry continues on the following lines
                StringBuffer stringbuffer = new StringBuffer(line);
                String next = null;
                while((next = reader.readLine()) != null)
                {
                    stringbuffer.append(next);
                    if(next.endsWith(""))
                        break;
                }
                listingentry = parseEntry(stringbuffer.toString());
            } else
            {
                listingentry = parseEntry(line);
            }
            if(listingentry != null)
                vector.addElement(listingentry);
            // In debug mode parsing stops after the first line that was not skipped, even if it
            // produced no entry.
            if(flag)
                break;
        }
        return vector.elements();
    }

    /**
     * Formats with pattern strings[1], in Locale.US when no locale is given and in the formatter's
     * default zone when timezone is null; the text parsed is the group, a space, then the target.
     */
    public Date parseDate(ListingEntry listingentry, TimeZone timezone, Locale locale)
        throws ParseException
    {
        String pattern = strings[1];
        String group = listingentry.getGroup();
        String target = listingentry.getTarget();
        String value = group;
        // When debug mode is off a null group returns null, and then the target alone decides
        // whether parsing happens; in debug mode only the group decides.
        if(!BaseEntry.debugMode)
        {
            if(value == null)
                return null;
            value = target;
        }
        if(value != null)
        {
            SimpleDateFormat simpledateformat;
            if(locale != null)
                simpledateformat = new SimpleDateFormat(pattern, locale);
            else
                simpledateformat = new SimpleDateFormat(pattern, Locale.US);
            if(timezone != null)
                simpledateformat.setTimeZone(timezone);
            Date date = simpledateformat.parse(listingentry.getGroup() + " " + listingentry.getTarget());
            return date;
        }
        return null;
    }

    /**
     * Same as parseDate with no time zone and no locale, so Locale.US and the formatter's default
     * zone apply.
     */
    public Date parseEntryDate(ListingEntry listingentry)
        throws ParseException
    {
        return parseDate(listingentry, null, null);
    }

    /**
     * Returns null when the separator is absent; otherwise the stages run in order and each
     * stage's failure is swallowed, so fields set before it stay set.
     */
    private ListingEntry parseEntry(String s)
    {
        boolean flag = BaseEntry.debugMode;
        ListingEntry entry = null;
        String rest = null;
        boolean directory = false;
        String version = "";
        String blocks = "";
        String group = "";
        String target = "";
        String owner = "";
        int pos = 0;
        int index = s.indexOf("");
        if(index == -1)
            return null;
        // name, with the directory suffix removed
        try
        {
            String name = s.substring(0, index);
            // The suffix test uses the trimmed name, but the cut is at the first occurrence of
            // strings[0] in the untrimmed name.
            boolean suffix = name.trim().endsWith(strings[0]);
            if(flag || suffix)
            {
                directory = suffix;
                name = name.substring(0, name.indexOf(strings[0]));
            }
            entry = new ListingEntry(name, s, this);
            entry.setDirectory(directory);
        }
        catch(Exception exception) { }
        // digits following the separator
        try
        {
            rest = s.substring(index + 1);
            // Skips leading digits plus the one character after them: for rest "12 34/5" the space
            // ends the loop with pos 3, leaving "34/5"; if every character is a digit, pos becomes
            // the length and rest becomes empty.
            for(int i = 0; i < rest.length(); i++)
            {
                char c = rest.charAt(i);
                boolean digit = Character.isDigit(c);
                if(flag)
                {
                    pos = digit ? 1 : 0;
                    break;
                }
                if(!digit)
                {
                    pos = i + 1;
                    break;
                }
                version = version + c;
            }
            if(!flag && pos == 0)
                pos = rest.length();
        }
        catch(Exception exception) { }
        finally
        {
            if(!flag)
            {
                if(rest != null)
                    rest = rest.substring(pos);
                pos = 0;
            }
        }
        // block count before a slash, times 512
        if(!flag || rest.length() == 0)
        {
            boolean slash = false;
            for(int i = 0; i < rest.length(); i++)
            {
                char c = rest.charAt(i);
                if(!slash)
                {
                    if(c == '/')
                    {
                        slash = true;
                    } else
                    if(Character.isWhitespace(c))
                    {
                        if(blocks.length() > 0)
                        {
                            pos = i;
                            break;
                        }
                    } else
                    if(Character.isDigit(c))
                    {
                        blocks = blocks + c;
                    }
                } else
                if(Character.isWhitespace(c))
                {
                    pos = i;
                    break;
                }
            }
            if(entry != null)
                try
                {
                    // 512L makes the product a long, but an empty or out-of-range count throws in
                    // parseInt and the entry is returned with only its name and directory flag
                    // set.
                    entry.setSize(Long.toString(512L * Integer.parseInt(blocks)));
                }
                catch(Exception exception)
                {
                    return entry;
                }
            rest = rest.substring(pos);
            pos = 0;
        }
        int start = 0;
        if(flag && rest.length() > 0)
        {
            start = Character.isWhitespace(rest.charAt(0)) ? 1 : 0;
        } else
        {
            // The group is the first whitespace-free token; leading whitespace is skipped because
            // collecting only starts at a non-space character.
            for(int i = 0; i < rest.length(); i++)
            {
                char c = rest.charAt(i);
                if(Character.isWhitespace(c))
                {
                    if(group.length() > 0)
                    {
                        pos = i;
                        break;
                    }
                } else
                {
                    group = group + c;
                }
            }
            entry.setGroup(group);
            rest = rest.substring(pos);
            pos = 0;
        }
        String remainder;
        try
        {
            if(!flag || start >= rest.length())
            {
                // The target is collected the same way as the group; in debug mode collection
                // starts after an optional single leading space.
                for(int i = start; i < rest.length(); i++)
                {
                    char c = rest.charAt(i);
                    if(Character.isWhitespace(c))
                    {
                        if(target.length() > 0)
                        {
                            pos = i;
                            break;
                        }
                    } else
                    {
                        target = target + c;
                    }
                }
                entry.setTarget(target);
            }
        }
        catch(Exception exception) { }
        finally
        {
            remainder = rest.substring(pos);
            pos = 0;
        }
        // bracketed field holding two values split by a separator
        String tail;
        try
        {
            if(!flag || remainder.length() == 0)
            {
                String bracket = "";
                // Takes the next whitespace-free token, drops its first and last characters, and
                // splits the inside at the first separator into permissions and modified date; a
                // token shorter than two characters or with no separator throws and leaves both
                // unset.
                for(int i = 0; i < remainder.length(); i++)
                {
                    char c = remainder.charAt(i);
                    if(Character.isWhitespace(c))
                    {
                        if(bracket.length() > 0)
                        {
                            pos = i;
                            break;
                        }
                    } else
                    {
                        bracket = bracket + c;
                    }
                }
                String inner = bracket.substring(1, bracket.length() - 1);
                String permissions = inner.substring(0, inner.indexOf(""));
                String modifiedDate = inner.substring(inner.indexOf("") + 1);
                entry.setPermissions(permissions);
                entry.setModifiedDate(modifiedDate);
            }
        }
        catch(Exception exception) { }
        finally
        {
            tail = remainder.substring(pos);
            pos = 0;
        }
        try
        {
            if(!flag || tail.length() == 0)
            {
                // The owner is the next whitespace-free token, collected the same way as the
                // group.
                for(int i = 0; i < tail.length(); i++)
                {
                    char c = tail.charAt(i);
                    if(Character.isWhitespace(c))
                    {
                        if(owner.length() > 0)
                        {
                            pos = i;
                            break;
                        }
                    } else
                    {
                        owner = owner + c;
                    }
                }
                entry.setOwner(owner);
            }
        }
        catch(Exception exception) { }
        finally
        {
            tail.substring(pos);
        }
        return entry;
    }

    /**
     * Tries pattern strings[5] first and falls back to strings[4], both in Locale.US; if the
     * fallback also fails, its ParseException reaches the caller.
     */
    public Date parseDate(String s)
        throws ParseException
    {
        SimpleDateFormat simpledateformat = null;
        try
        {
            simpledateformat = new SimpleDateFormat(strings[5], Locale.US);
            return simpledateformat.parse(s);
        }
        catch(ParseException parseexception)
        {
            simpledateformat = new SimpleDateFormat(strings[4], Locale.US);
        }
        return simpledateformat.parse(s);
    }

    /**
     * Equals the 512 multiplier used when the block count becomes a size.
     */
    private static final int blockSize = 512;
    /**
     * Indices used: 0 directory suffix, 1 entry date pattern, 2 and 3 line prefixes to skip, 4
     * fallback and 5 first date pattern.
     */
    private static final String strings[];

    static 
    {
        // Each character is XORed in place with one of five constants chosen by its index modulo
        // 5; the same loop is repeated for all six arrays.
        char ac[] = "".toCharArray();
        int i = ac.length;
        char c = '\0';
        do
        {
            if(i <= c)
                break;
            int j = c;
            ac[j] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s = (new String(ac)).intern();
        char ac1[] = "".toCharArray();
        i = ac1.length;
        c = '\0';
        do
        {
            if(i <= c)
                break;
            int k = c;
            ac1[k] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s1 = (new String(ac1)).intern();
        char ac2[] = "".toCharArray();
        i = ac2.length;
        c = '\0';
        do
        {
            if(i <= c)
                break;
            int l = c;
            ac2[l] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s2 = (new String(ac2)).intern();
        char ac3[] = "".toCharArray();
        i = ac3.length;
        c = '\0';
        do
        {
            if(i <= c)
                break;
            int i1 = c;
            ac3[i1] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s3 = (new String(ac3)).intern();
        char ac4[] = "".toCharArray();
        i = ac4.length;
        c = '\0';
        do
        {
            if(i <= c)
                break;
            int j1 = c;
            ac4[j1] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s4 = (new String(ac4)).intern();
        char ac5[] = "".toCharArray();
        i = ac5.length;
        c = '\0';
        do
        {
            if(i <= c)
                break;
            int k1 = c;
            ac5[k1] ^= (char)(c % 5 <= 0 ? 99 : c % 5 <= 1 ? 96 : c % 5 <= 2 ? 101 : c % 5 <= 3 ? 37 : 25);
            c++;
        } while(true);
        String s5 = (new String(ac5)).intern();
        // The order of s to s5 fixes the indices that the methods read.
        strings = (new String[] {
            s, s1, s2, s3, s4, s5
        });
    }
}
