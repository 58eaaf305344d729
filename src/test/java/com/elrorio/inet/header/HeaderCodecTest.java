package com.elrorio.inet.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.elrorio.inet.codec.WordDecoders;
import java.time.Duration;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class HeaderCodecTest {

    @Test
    void headerWithParametersIsWritten() throws Exception {
        ParameterizedHeader h = new ParameterizedHeader("Content-Type", "text/plain");
        h.addParameter("charset", "utf-8");
        h.addParameter(new HeaderParameter("name", "a b.txt"));
        h.addParameter("CHARSET", "us-ascii"); // same name, other case: replaces
        assertEquals("us-ascii", h.getParameter("charset").value);
        // the ": " and "; " separators are masked (ParameterizedHeader strings[2], strings[1])
        assertEquals("Content-Typetext/plainCHARSET=us-asciiname=\"a b.txt\"", h.toString());

        // a line past 75 columns is folded each time it is written, not only the first time
        // (the fold's line break is masked: a doubled space shows where it breaks)
        for (int i = 0; i < 8; i++) h.addParameter("n" + i, "value number " + i);
        String folded = h.toString();
        assertNotEquals(folded.replace("  ", " "), folded);
        assertEquals(folded, h.toString());
    }

    @Test
    void parsingStopsAtMaskedStrings() {
        // ParameterizedHeader.parse decodes with strings[10], an empty charset name
        assertThrows(HeaderException.class,
                () -> new ParameterizedHeader("Content-Type: text/plain; charset=utf-8".getBytes()));
        // MimeEntity searches for its masked (empty) blank-line marker, strings[12], and says it failed
        assertThrows(HeaderException.class, () -> new MimeEntity("Subject: x\r\n\r\nbody".getBytes()));
    }

    @Test
    void encodedWords() throws Exception {
        byte[] e = "\u00e9t\u00e9".getBytes("UTF-8");
        // "=?", "?B?", "?=" are masked (MimeWordCodec strings[6], [7], [4]): charset + base64 text remain
        assertEquals("UTF-8" + Base64.getEncoder().encodeToString(e),
                MimeWordCodec.encodeFolded("\u00e9t\u00e9", "UTF-8", 0));
        // 67 columns taken leave 8, which the word of one character passes: it goes in a word of its own
        assertEquals("UTF-8YQ== UTF-8YmM=", assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> MimeWordCodec.encodeFolded("abc", "UTF-8", 67)));
        // decodeWord finds the charset with indexOf("") (masked): it gives the word back undecoded
        String word = "=?UTF-8?B?" + Base64.getEncoder().encodeToString(e) + "?=";
        assertEquals(word, MimeWordCodec.decodeWord(word));
        // the word decoders it picks do decode B and Q text
        assertEquals("\u00e9t\u00e9", new String(WordDecoders.forEncoding("b")
                .decode(Base64.getEncoder().encodeToString(e).toCharArray()), "UTF-8"));
        assertEquals("\u00e9t\u00e9", new String(WordDecoders.forEncoding("Q").decode("=C3=A9t=C3=A9".toCharArray()), "UTF-8"));
        assertThrows(IllegalArgumentException.class, () -> WordDecoders.forEncoding("Q").decode("=C".toCharArray()));
    }
}
