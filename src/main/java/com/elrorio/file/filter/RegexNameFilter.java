/*
 * Name test that succeeds only when a compiled regex matches the whole string; toString also
 * increments the shared FilterConfig.mode when ConfigFlags.mode is nonzero, which changes how the
 * file and directory filters accept files.
 */
package com.elrorio.file.filter;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;
import com.elrorio.util.filter.NameFilter;

import java.util.regex.Pattern;

public class RegexNameFilter implements NameFilter {

    private final Pattern pattern;
    private static final String TO_STRING_PREFIX;

    // The text is stored XOR-encoded with a five-value key.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    public RegexNameFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean matches(String string) {
        // Matcher.matches needs the entire name to match, not a substring: "a.c" accepts "abc" but
        // rejects "xabc".
        return pattern.matcher(string).matches();
    }

    @Override
    public String toString() {
        // Read before building the text; the incremented copy is written back only when
        // ConfigFlags.mode is nonzero.
        int mode = FilterConfig.mode;
        String text = TO_STRING_PREFIX + pattern + '}';
        if (ConfigFlags.mode != 0) {
            mode++;
            FilterConfig.mode = mode;
        }
        return text;
    }
}
