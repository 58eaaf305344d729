/*
 * Turns a wildcard pattern into a regular expression once, in the constructor, so each matches
 * call tests a whole string against the compiled form.
 */
package com.elrorio.util;

import java.util.regex.Pattern;

/** A wildcard pattern: {@code *} stands for any run of characters, {@code ?} for one. */
public class Glob {

    private final String pattern;
    private final Pattern regex;

    public Glob(String pattern) {
        this.pattern = Preconditions.checkNotNull(pattern);
        StringBuilder sb = new StringBuilder();
        int literalStart = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '?') {
                if (i > literalStart) {
                    // Literal runs are quoted so that regex characters such as . or + match only
                    // themselves; for example "a.b*" becomes \Qa.b\E.* here.
                    sb.append(Pattern.quote(pattern.substring(literalStart, i)));
                }
                sb.append(c == '*' ? ".*" : ".");
                literalStart = i + 1;
            }
        }
        if (literalStart < pattern.length()) {
            sb.append(Pattern.quote(pattern.substring(literalStart)));
        }
        // DOTALL lets * and ? match line breaks too.
        this.regex = Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    public boolean matches(String s) {
        return regex.matcher(s).matches();
    }

    public String toString() {
        return pattern;
    }
}
