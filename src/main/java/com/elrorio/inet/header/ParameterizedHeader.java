/*
 * Holds one header line as a name, a value and an ordered list of parameters, and converts it
 * between raw bytes and text. The string constructors store the name and pass the value through
 * decodeValue, which picks an encoding path through MimeWordCodec by comparing the name with
 * entries of the static strings table. Parsing works in a fixed order: parse unfolds the bytes,
 * splits at the first colon and, for some names, splits the rest at ';' into the value and
 * HeaderParameter objects. toString goes the other way, joining name, value and parameters and
 * folding the result at 75 characters through foldLine, with the instance field folded coupling
 * the two. The parsing, encoding, lookup and formatting methods also read the shared static
 * MimeEntity.tamperFlag and take different early returns when it is set.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.address.Address;
import com.elrorio.inet.address.AddressList;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.ByteArrayBuilder;
import com.elrorio.util.ByteTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParameterizedHeader implements Serializable {

    /**
     * Header name, either given to a constructor or read from the bytes before the first colon;
     * decodeValue, parse and getValue choose their paths by comparing it, ignoring case, with
     * entries of the strings table.
     */
    protected String name;
    /**
     * Stored form of the value: after the string constructors it is decodeValue's result, and
     * after parse it is the text after the colon (only the part before the first ';' for
     * parameterized names); toString writes this field as it stands, while getValue may decode it.
     */
    protected String value;
    /**
     * HeaderParameter objects in insertion order; every constructor replaces the null with an
     * empty Vector before any other method can run, and addParameter keeps names unique ignoring
     * case as long as all additions go through it.
     */
    private Vector parameters = null;
    /**
     * When false, foldLine returns its input untouched, so toString yields one unbroken line.
     */
    private boolean foldEnabled = true;
    /**
     * Set to true by foldLine after it folds, which makes later foldLine calls on this instance
     * return their input unchanged; toString clears it before each call so every rebuilt line is
     * folded again.
     */
    private boolean folded = false;

    /**
     * The single ';' byte that ByteTokenizer in parse uses to split the text after the colon into
     * the value and the parameter segments.
     */
    private static final byte delimiters[] = {(byte) ';'};
    /**
     * Table of 21 entries filled once by the static initializer and read only by fixed index, so
     * reordering or inserting entries changes the behavior of every method that reads them.
     */
    private static final String[] strings;

    // decodes the XOR-obfuscated string table
    static {
        // Every block below builds one entry the same way: each character is XORed with a key
        // picked from five fixed values by its position modulo 5, so positions 0, 5, 10 and so on
        // share one key, and the resulting string is interned.
        String[] table = new String[21];
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[0] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[1] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[2] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[3] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[4] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[5] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[6] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[7] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[8] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[9] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[10] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[11] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[12] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[13] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[14] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[15] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[16] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[17] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[18] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[19] = decoded.intern();
        }
        {
            char chars[] = "".toCharArray();
            int length = chars.length;
            for (int index = 0; length > index; index++) {
                char ch = chars[index];
                int n = index % 5;
                int key = 0;
                switch (n) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 61;
                        break;
                }
                chars[index] = (char) (ch ^ key);
            }
            String decoded = new String(chars);
            table[20] = decoded.intern();
        }
        // The field is assigned only after all 21 entries are filled, so any later read of strings
        // sees a complete table.
        strings = table;
    }

    /**
     * Empty name and value with table entry 0 as the encoding argument; the byte constructor
     * relies on this to get an empty parameter list before parse overwrites name and value.
     */
    public ParameterizedHeader() throws HeaderException {
        this("", "", strings[0]);
    }

    /**
     * Same as the three-argument constructor with table entry 0 supplied as the third argument.
     */
    public ParameterizedHeader(String s, String s1) throws HeaderException {
        this(s, s1, strings[0]);
    }

    /**
     * Stores the name, then replaces the raw value with decodeValue's result; s2 is handed through
     * encodeWords to MimeWordCodec.encodeFolded, and an UnsupportedEncodingException from there
     * becomes a HeaderException whose message is table entry 6 followed by s2.
     */
    public ParameterizedHeader(String s, String s1, String s2) throws HeaderException {
        name = s;
        value = s1;
        parameters = new Vector();

        try {
            value = decodeValue(s, s1, s2);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            throw new HeaderException(strings[6] + s2);
        }
    }

    /**
     * Runs the no-argument constructor first so the parameter Vector exists, then parse fills
     * name, value and parameters from the bytes.
     */
    public ParameterizedHeader(byte bytes[]) throws HeaderException {
        this();
        parseBytes(bytes);
    }

    /**
     * Returns the value to store for name s: names equal, ignoring case, to entries 14, 17 or 20
     * keep s1 unencoded; names equal to entries 13, 15, 18 or 19 go through the address-list path;
     * any other name has all of s1 encoded through encodeWords. When MimeEntity.tamperFlag is set
     * the method returns the name itself instead of a value.
     */
    private String decodeValue(String s, String s1, String s2) throws UnsupportedEncodingException {
        // The flag is read once at entry, so a change to it during the call does not alter the
        // path already chosen.
        boolean tamperFlag = MimeEntity.tamperFlag;
        String s3 = s;
        if (!tamperFlag) {
            label0:
            {
                // A name matching entry 14 skips every inner test and falls through to the end of
                // label0, where the raw value is returned.
                if (!s3.equalsIgnoreCase(strings[14])) {
                    s3 = s;
                    if (tamperFlag) {
                        return s3;
                    }
                    // A name matching entry 20 also keeps the raw value; a match on entry 17
                    // breaks out of label0 to the same result.
                    if (!s3.equalsIgnoreCase(strings[20])) {
                        boolean flag = s.equalsIgnoreCase(strings[17]);
                        if (!tamperFlag) {
                            if (flag) {
                                break label0;
                            }
                            flag = s.equalsIgnoreCase(strings[19]);
                        }
                        // Matches on entries 19, 15 or 18 break out of label1 straight to the
                        // address-list loop; entry 13 is tested last and reaches that loop by
                        // falling through when it matches.
                        label1:
                        {
                            if (!tamperFlag) {
                                if (flag) {
                                    break label1;
                                }
                                flag = s.equalsIgnoreCase(strings[15]);
                            }
                            if (!tamperFlag) {
                                if (flag) {
                                    break label1;
                                }
                                flag = s.equalsIgnoreCase(strings[18]);
                            }
                            String s4;
                            if (!tamperFlag) {
                                if (flag) {
                                    break label1;
                                }
                                s4 = s;
                                if (tamperFlag) {
                                    return s4;
                                }
                                flag = s4.equalsIgnoreCase(strings[13]);
                            }
                            // Names matching none of the entries have the whole value encoded,
                            // starting at column name length plus 2; for a 12-character name the
                            // start column passed on is 14.
                            if (!flag) {
                                s4 = encodeWords(s1, s2, s.length() + 2);

                                return s4;
                            }
                        }
                        // address-list header: only the personal part of each entry is encoded
                        Enumeration enumeration = new AddressList(s1).getAddresses();
                        // Collects the rebuilt entries; the result replaces the whole value, so
                        // text that AddressList does not return as an address is not kept.
                        StringBuffer stringbuffer = new StringBuffer();
                        // Counts the entries seen so far, so table entry 16 is written before
                        // every entry except the first: three addresses give two separators.
                        int i = 0;
                        while (enumeration.hasMoreElements()) {
                            i++;
                            Address address = (Address) enumeration.nextElement();
                            String personal = address.getPersonal();
                            String s6 = address.getAddress();
                            // With the flag set, the loop ends at the first entry and returns only
                            // its bare address.
                            if (tamperFlag) {
                                return s6;
                            }
                            if (i != 1) {
                                stringbuffer.append(strings[16]);
                            }
                            // An entry whose personal part is null or only whitespace is written
                            // as its bare address with nothing encoded.
                            if (personal == null || personal.trim().length() == 0) {
                                stringbuffer.append(s6);
                            } else {
                                // Only the trimmed personal part is encoded, always from column 0;
                                // it is followed by table entry 12, the trimmed address and a
                                // fixed closing literal.
                                StringBuffer stringbuffer1 = new StringBuffer();
                                String s7 = personal.trim();
                                String s5 = s6.trim();
                                // When the personal part starts and ends with the given literals,
                                // its first and last characters are left out of the encoding and
                                // the literals are written back around the encoded text.
                                if (s7.startsWith("") && s7.endsWith("")) {
                                    stringbuffer1.append("");
                                    stringbuffer1.append(encodeWords(s7.substring(1, s7.length() - 1), s2, 0));
                                    stringbuffer1.append("");
                                } else {
                                    stringbuffer1.append(encodeWords(s7, s2, 0));
                                }
                                stringbuffer1.append(strings[12] + s5 + "");
                                stringbuffer.append(stringbuffer1.toString());
                            }
                        }

                        String s8 = stringbuffer.toString();

                        return s8;
                    }
                }
            }
            // Names matching entries 14, 17 or 20 reach here and keep the value exactly as passed
            // in.
            s3 = s1;
        }
        // With the flag set, s3 still holds the name, so the name is what gets returned.
        return s3;
    }

    /**
     * Encodes s for a header line that starts at column i; a null s is sent on as an empty string,
     * but with MimeEntity.tamperFlag set the input is returned unchanged, null included.
     */
    private String encodeWords(String s, String s1, int i) throws UnsupportedEncodingException {
        String result = s;
        if (!MimeEntity.tamperFlag) {
            String s2 = result == null ? "" : s;
            String s3 = MimeWordCodec.encodeFolded(s2, s1, i);

            return s3;
        } else {
            return result;
        }
    }

    /**
     * Wraps the raw bytes in a ByteArrayBuilder and parses them; subclasses can override parse to
     * change how every byte-based instance is read.
     */
    protected void parseBytes(byte bytes[]) throws HeaderException {
        parse(new ByteArrayBuilder(bytes));
    }

    /**
     * Replaces name and value and adds parameters from one header line; the existing parameter
     * list is not cleared, so parsing twice into one instance merges both sets, with later
     * same-named parameters replacing earlier ones.
     */
    protected void parse(ByteArrayBuilder bytearraybuilder) throws HeaderException {
        boolean flag = MimeEntity.tamperFlag;
        // Unfolding comes first so that a header spread over several lines is one line before the
        // colon is searched; String.getBytes here uses the platform default charset.
        ByteArrayBuilder bytearraybuilder1 = new ByteArrayBuilder(unfold(bytearraybuilder.toString()).getBytes());
        label0:
        {
            try {
                // Byte 58 is the ASCII colon, and indexOf finds the first one, so later colons
                // stay in the value: "X: a:b" gives name "X" and rest " a:b".
                int i = bytearraybuilder1.indexOf((byte) 58);
                ByteArrayBuilder bytearraybuilder2 = bytearraybuilder1.subArray(0, i);
                ByteArrayBuilder bytearraybuilder3 = bytearraybuilder1.subArray(i + 1);
                // Only one leading space is removed, so any further whitespace stays part of the
                // value; table entry 10 is the encoding name used for every byte-to-text
                // conversion in this method.
                boolean flag1 = bytearraybuilder3.startsWith2(" ", strings[10]);
                if (!flag) {
                    if (flag1) {
                        bytearraybuilder3 = bytearraybuilder3.subArray(1);
                    }
                    name = bytearraybuilder2.toString2(strings[10]);
                    // Names whose lowercase form starts with entry 4 or entry 5 are split into
                    // value and parameters; any other name keeps the whole rest as its value,
                    // semicolons included.
                    flag1 = name.toLowerCase().startsWith(strings[4]);
                }
                label1:
                {
                    if (!flag) {
                        if (flag1) {
                            break label1;
                        }
                        if (flag) {
                            value = bytearraybuilder3.toString2(strings[10]);
                            break label0;
                        }
                        flag1 = name.toLowerCase().startsWith(strings[5]);
                    }
                    if (!flag1) {
                        value = bytearraybuilder3.toString2(strings[10]);
                        break label0;
                    }
                }
                // The first ';'-separated token becomes the value and each following token is
                // parsed into a HeaderParameter.
                ByteTokenizer bytetokenizer = new ByteTokenizer(bytearraybuilder3, delimiters);
                value = bytetokenizer.nextToken().toString2(strings[10]);
                while (bytetokenizer.hasMoreElements()) {
                    ByteArrayBuilder bytearraybuilder4 = bytetokenizer.nextToken();
                    if (flag) {
                        break label0;
                    }
                    String s = bytearraybuilder4.toString();
                    s = s.trim();
                    // A token that is blank after trimming ends the loop, so everything after it
                    // is dropped: for "a; ; b=1" the value is "a" and no parameter is kept.
                    if (s.length() == 0) {
                        break;
                    }
                    HeaderParameter headerparameter = new HeaderParameter();
                    headerparameter.parse(bytearraybuilder4);
                    // Goes through addParameter, so a repeated name in the input keeps only its
                    // last occurrence, at the position of the first.
                    addParameter(headerparameter);
                    if (flag) {
                        break;
                    }
                }
                // With the flag set, the value is reset to the whole text after the colon,
                // parameters and all.
                if (flag) {
                    value = bytearraybuilder3.toString2(strings[10]);
                }
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                throw new HeaderException(strings[9]);
            } catch (Exception exception) {
                throw new HeaderException(strings[11] + exception, exception);
            }
        }
        if (ConfigFlags.flags != 0) {
            MimeEntity.tamperFlag = !flag;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Takes the possibly decoded value from getValue and removes '"' characters through
     * MimeEntity.stripChar.
     */
    public String getQuotedValue() {
        return MimeEntity.stripChar(getValue(), '"');
    }

    /**
     * Decodes the stored value only when needed: names equal, ignoring case, to entry 4 or 5 get
     * it back as stored, and other names get it through MimeWordCodec.decodeHeader only if it
     * contains entry 3. The test here is equality, while parse tests whether the name starts with
     * those entries. With MimeEntity.tamperFlag set, the lowercased name is returned instead.
     */
    public String getValue() {
        boolean flag = MimeEntity.tamperFlag;
        // The name must be non-null here, because toLowerCase on null throws NullPointerException;
        // setName(null) followed by getValue fails.
        String s = name.toLowerCase();
        if (!flag) {
            if (!s.equals(strings[4])) {
                String s1 = name.toLowerCase();
                if (flag) {
                    return s1;
                }
                if (!s1.equals(strings[5])) {
                    String s2 = value;
                    if (!flag) {
                        // Values without entry 3 are returned as stored, which avoids running the
                        // decoder on text that holds nothing to decode.
                        if (!s2.contains(strings[3])) {
                            s2 = value;
                            return s2;
                        }
                        s2 = value;
                    }
                    return MimeWordCodec.decodeHeader(s2);
                }
            }
            // For the parameterized names the stored value comes back undecoded and without its
            // parameters; use getParameters or toString for those.
            s = value;
        }
        return s;
    }

    public void setName(String s) {
        name = s;
    }

    /**
     * Stores s as given, without the encoding the constructors apply, and toString writes it
     * verbatim.
     */
    public void setValue(String s) {
        value = s;
    }

    /**
     * Adds a parameter or replaces one with the same name, ignoring case; the scan visits the
     * whole list and keeps the last matching index, and both names must be non-null. With
     * MimeEntity.tamperFlag set, the loop stops after one pass and nothing is added.
     */
    public void addParameter(HeaderParameter headerparameter) {
        boolean flag = MimeEntity.tamperFlag;
        int i = -1;
        int j = 0;

        do {
            if (j >= parameters.size()) {
                break;
            }
            HeaderParameter headerparameter1 = (HeaderParameter) parameters.elementAt(j);
            if (!flag) {
                boolean flag1 = headerparameter1.name.toLowerCase().equals(headerparameter.name.toLowerCase());
                if (flag) {
                    break;
                }
                if (flag1) {
                    i = j;
                }
                j++;
            }
        } while (!flag);
        if (!flag) {
            // Replacing in place keeps the old parameter's position, so the order toString writes
            // stays the same.
            if (i != -1) {
                parameters.set(i, headerparameter);
                return;
            }
            parameters.add(headerparameter);
        }
    }

    /**
     * Builds the HeaderParameter from name and value, so any HeaderException its constructor
     * throws reaches the caller before the list is touched.
     */
    public void addParameter(String s, String s1) throws HeaderException {
        addParameter(new HeaderParameter(s, s1));
    }

    /**
     * Removes by position in insertion order; an index outside 0 to size-1 makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public void removeParameter(int i) {
        parameters.removeElementAt(i);
    }

    /**
     * Returns the first parameter whose name matches s ignoring case, or null when none does; s
     * must be non-null whenever the list is non-empty.
     */
    public HeaderParameter getParameter(String s) {
        boolean flag = MimeEntity.tamperFlag;
        for (int i = 0; i < parameters.size(); i++) {
            HeaderParameter headerparameter = (HeaderParameter) parameters.elementAt(i);
            if (!flag) {
                if (headerparameter.name.toLowerCase().equals(s.toLowerCase())) {
                    return headerparameter;
                }
            }
            // With the flag set, only the first element is visited and that element is never
            // compared, so the result is always null.
            if (flag) {
                break;
            }
        }

        return null;
    }

    /**
     * Enumerates the live Vector rather than a snapshot, so additions or removals made during
     * iteration can show up in it.
     */
    public Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * Rebuilds the full header line from the fields and folds it; the value field is written as
     * stored, not as getValue would return it.
     */
    @Override
    public String toString() {
        boolean flag = MimeEntity.tamperFlag;
        StringBuffer stringbuffer = new StringBuffer(name);
        // Table entry 2 separates name and value, and entry 1 is written before each parameter's
        // own toString.
        stringbuffer.append(strings[2]);
        stringbuffer.append(value);
        int i = 0;
        ParameterizedHeader parameterizedHeader = this;
        do {
            if (i >= parameterizedHeader.parameters.size()) {
                break;
            }
            stringbuffer.append(strings[1]);
            parameterizedHeader = this;
            // With the flag set, the loop stops right after the first separator, so no parameter
            // text is written.
            if (flag) {
                break;
            }
            HeaderParameter headerparameter = (HeaderParameter) parameterizedHeader.parameters.elementAt(i);
            stringbuffer.append(headerparameter.toString());
            if (!flag) {
                i++;
            }
        } while (true);

        String s = stringbuffer.toString();
        folded = false; // a line built afresh is folded afresh
        // Folding applies only when foldEnabled is true and the joined line is longer than 75
        // characters.
        return parameterizedHeader.foldLine(s);
    }

    /**
     * Breaks a line longer than 75 characters into pieces, preferring the last space in reach and
     * cutting hard when none is found. Pieces after the first start with one space, entry 8 goes
     * between pieces and entry 7 goes before the final remainder. It sets folded, so further calls
     * return their input unchanged until toString clears it.
     */
    protected String foldLine(String s) {
        boolean flag = MimeEntity.tamperFlag;
        // i first stands for foldEnabled and is then reused as the line limit of 75.
        int i = foldEnabled ? 1 : 0;
        if (!flag) {
            if (i == 0) {
                return s;
            }
            i = 75;
        }
        String s1 = s;
        if (!flag) {
            // A line of exactly 75 characters is returned unchanged; only longer lines not already
            // folded by this instance are rebuilt.
            if (s1.length() > i && !folded) {
                StringBuffer stringbuffer = new StringBuffer();
                String s2 = s;

                int j = 0;
                int k = s2.indexOf("");
                k++;
                // s3 is the leading piece, written as is; its length is subtracted from the first
                // hard cut so the first output line stays within the limit.
                String s3 = s2.substring(0, k);
                String s4 = s2.substring(k);
                stringbuffer.append(s3);
                while (true) {
                    // lastIndexOf finds the last space at index 75 or lower. The test is k <= 0
                    // rather than k < 0 because after a cut the remainder starts with the space it
                    // was cut at; a space at index 0 would cut nothing, so the hard-cut path is
                    // taken.
                    k = s4.lastIndexOf(" ", i);
                    if (k <= 0) {
                        // no space to break at: cut the rest into pieces of the line length
                        try {
                            do {
                                if (j == 0) {
                                    // The first hard piece is the limit minus the leading piece's
                                    // length, for example 65 characters after a 10-character lead,
                                    // and later pieces are 75 characters each.
                                    k = i - s3.length();
                                } else {
                                    k = i;
                                }
                                s3 = s4.substring(0, k);
                                s4 = s4.substring(k);
                                if (j == 0) {
                                    j++;
                                    stringbuffer.append(s3);
                                } else {
                                    stringbuffer.append(" " + s3);
                                }
                                if (s4.length() <= i) {
                                    break;
                                }
                                stringbuffer.append(strings[8]);
                            } while (!flag);
                            stringbuffer.append(strings[7] + s4);
                            break;
                        } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                            stringbuffer.append(s4 + strings[8]);
                            break;
                        }
                    }
                    // Soft cut example: a 120-character remainder with its last reachable space at
                    // 70 writes its first 70 characters; the 50 left begin with that space, and
                    // since 50 is at most 75 they are written after entry 7 and folding ends.
                    s3 = s4.substring(0, k);
                    s4 = s4.substring(k);
                    if (j == 0) {
                        j++;
                        stringbuffer.append(s3);
                    } else {
                        stringbuffer.append(" " + s3);
                    }
                    if (s4.length() > i) {
                        stringbuffer.append(strings[8]);
                        continue;
                    }
                    stringbuffer.append(strings[7] + s4);
                    break;
                }
                // Marks this instance as folded so a second call does not break the already broken
                // text again.
                folded = true;
                return stringbuffer.toString();
            }
            s1 = s;
        }
        return s1;
    }

    /**
     * Splits at every character of table entry 8, since StringTokenizer treats its delimiter
     * string as a set and yields no empty tokens. It trims each piece and joins the pieces with
     * one space, so whitespace around a break collapses to a single space. Those characters are
     * replaced wherever they occur, not only at folds. Empty input gives an empty string, and with
     * MimeEntity.tamperFlag set only the first trimmed piece is returned.
     */
    protected String unfold(String s) {
        boolean flag = MimeEntity.tamperFlag;
        StringBuffer stringbuffer = new StringBuffer();
        StringTokenizer stringtokenizer = new StringTokenizer(s, strings[8]);

        String s1 = null;
        boolean flag1 = true;
        while (stringtokenizer.hasMoreElements()) {
            String s2 = (String) stringtokenizer.nextElement();
            s2 = s2.trim();
            if (flag) {
                return s2;
            }
            String string = s2;
            if (flag1) {
                stringbuffer.append(string);
            } else {
                stringbuffer.append(" " + string);
            }
            flag1 = false;
        }

        s1 = stringbuffer.toString();

        return s1;
    }

    public boolean isFoldEnabled() {
        return foldEnabled;
    }

    /**
     * Takes effect the next time toString runs; text already returned is not changed.
     */
    public void setFoldEnabled(boolean flag) {
        foldEnabled = flag;
    }

    /**
     * Reports whether the name is non-null and has at least one non-whitespace character, so a
     * name of only spaces counts as absent. With MimeEntity.tamperFlag set, the answer instead
     * depends on whether the untrimmed length is odd.
     */
    public boolean hasName() {
        boolean flag = MimeEntity.tamperFlag;
        String s = name;
        if (!flag) {
            if (s == null) {
                return false;
            }
            s = name.trim();
        }
        int i = s.length();
        if (flag) {
            return (i & 1) != 0;
        }
        if (i > 0) {
            return true;
        }
        return false;
    }


}
