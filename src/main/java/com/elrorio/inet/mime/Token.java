package com.elrorio.inet.mime;

/**
 * One entry of a header split by {@link HeaderTokenizer}. {@code ENABLED} is an
 * opaque flag that nothing assigns.
 */
public class Token {
    public static boolean ENABLED;

    private final String text;

    public Token(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the text as given, so a null text stays null.
        return text;
    }
}
