package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * ReplyParser reads the folder from a PWD reply. Its field names, separators and
 * format (strings[0] to strings[4]) are masked and empty: every reply "contains"
 * them, so parse always takes the field branch and formats with an empty pattern.
 */
class ReplyParserTest {

    @Test
    void pwdReplyStopsAtTheMaskedFieldNamesAndGivesAnEmptyFolder() {
        // The quoted path /pub/incoming is not carried into the result.
        assertEquals("", ReplyParser.parse("257 \"/pub/incoming\" is the current directory\r\n"));
    }
}
