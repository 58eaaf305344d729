package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public interface LineParser {
    public Enumeration parse(BufferedReader reader) throws IOException;

    public Date parseDate(String text) throws ParseException;

    public Date parseEntryDate(ListingEntry entry) throws ParseException;
}
