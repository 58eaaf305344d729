/*
 * Holds one name=value header parameter: parse reads it from raw header bytes and toString writes
 * it back, quoting the value where needed.
 */
package com.elrorio.inet.header;

import com.elrorio.util.ByteArrayBuilder;

/**
 * A parameter of a header ({@code name=value}, e.g. {@code charset=utf-8}).
 */
public class HeaderParameter extends ParameterizedHeader {

    public HeaderParameter() throws HeaderException {
        super();
    }

    public HeaderParameter(String name, String value) throws HeaderException {
        super();
        this.name = name;
        this.value = value;
    }

    @Override
    protected void parse(ByteArrayBuilder bytes) throws HeaderException {
        String text = bytes.toString().trim();
        // Splits at the first '=', so later '=' signs stay in the value: "name=a=b" gives name
        // "name" and value "a=b".
        int eq = text.indexOf('=');
        if (eq == -1) {
            throw new HeaderException("parameter without '=': " + text);
        }
        name = text.substring(0, eq).trim();
        value = MimeEntity.stripChar(text.substring(eq + 1).trim(), '"');
    }

    @Override
    public String toString() {
        for (int i = 0; i < value.length(); i++) {
            // Any special character, space or tab forces quotes: value "text/plain" holds '/', so
            // it prints as name="text/plain".
            if ("()<>@,;:\\\"/[]?= \t".indexOf(value.charAt(i)) != -1) {
                return name + "=\"" + value + "\"";
            }
        }
        return name + "=" + value;
    }
}
