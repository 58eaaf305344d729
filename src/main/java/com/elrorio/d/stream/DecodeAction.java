package com.elrorio.d.stream;

import java.util.Properties;

/** Replaces a property's enciphered value by its plain form. */
class DecodeAction extends EncodeAction {

    /** The last argument is unused. */
    DecodeAction(PropertiesFile file, Properties target, Object unused) {
        super(file, target, unused);
    }

    /**
     * This is the inverse of EncodeAction.transform and uses the same transformer of the file.
     */
    protected String transform(String value) {
        return file.transformer.decrypt(value);
    }
}
