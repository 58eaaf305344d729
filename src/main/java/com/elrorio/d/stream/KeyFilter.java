package com.elrorio.d.stream;

import com.elrorio.util.function.Predicate;

/** Accepts the property keys whose values a {@link PropertiesFile} keeps enciphered. */
class KeyFilter implements Predicate<Object> {

    private final PropertiesFile file;

    /** The last argument is unused. */
    KeyFilter(PropertiesFile file, Object unused) {
        this.file = file;
    }

    public boolean test(Object key) {
        // A key passes only if it equals an entry of the file's keys.
        return file.keys.contains(key);
    }
}
