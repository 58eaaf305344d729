/*
 * Checks that HeaderTokenizer splits an address list at the commas and semicolons outside double
 * quotes. The comma inside "Doe, B" stays within its token, and the space after each separator is
 * dropped.
 */
package com.elrorio.inet.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class HeaderTokenizerTest {

    @Test
    void splitsAddressesOutsideQuotes() {
        List<Object> tokens = Collections.list(
                new HeaderTokenizer("Ann <a@x.org>, \"Doe, B\" <b@y.org>; c@z.org").getTokens());
        List<String> texts = new ArrayList<>();
        tokens.forEach(t -> texts.add(t.toString()));
        assertEquals(List.of("Ann <a@x.org>", "\"Doe, B\" <b@y.org>", "c@z.org"), texts);
    }
}
