/*
 * Name test that delegates to a Glob; callers pass either a ready Glob or a pattern string that is
 * turned into one.
 */
package com.elrorio.file.filter;

import com.elrorio.util.Glob;
import com.elrorio.util.filter.NameFilter;

public class WildcardNameFilter implements NameFilter {

    /**
     * Does all of the matching; this class adds no case folding or path handling of its own.
     */
    private final Glob matcher;
    private static final String TO_STRING_PREFIX;

    // The text is stored XOR-encoded with a five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public WildcardNameFilter(Glob matcher) {
    	this.matcher = matcher;
    }

    public WildcardNameFilter(String pattern) {
    	// Builds a new Glob for each instance, so each filter owns its own Glob.
    	this(new Glob(pattern));
    }

    public boolean matches(String string) {
        return matcher.matches(string);
    }

    @Override
    public String toString() {
        // The Glob's own toString supplies the text between the prefix and the closing brace.
        return TO_STRING_PREFIX + matcher + '}';
    }
}
