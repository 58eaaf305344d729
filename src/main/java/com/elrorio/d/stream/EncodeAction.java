package com.elrorio.d.stream;

import java.util.Properties;
import java.util.function.Consumer;

/** Replaces a property's value by its enciphered form. */
class EncodeAction implements Consumer<Object> {

    protected final PropertiesFile file;
    private final Properties target;

    /** The last argument is unused. */
    EncodeAction(PropertiesFile file, Properties target, Object unused) {
        this.file = file;
        this.target = target;
    }

    public void accept(Object key) {
        // Keys must be Strings, or a ClassCastException follows. A key with no value passes null
        // to transform, and a null result makes setProperty throw NullPointerException.
        target.setProperty((String) key, transform(target.getProperty((String) key)));
    }

    protected String transform(String value) {
        return file.transformer.encrypt(value);
    }
}
