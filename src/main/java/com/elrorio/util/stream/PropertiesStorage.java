package com.elrorio.util.stream;

import com.elrorio.d.stream.PropertiesFile;
import com.elrorio.d.stream.StreamResource;

import java.util.Properties;

/** The name under which {@code ssl} knows {@link PropertiesFile}: properties kept in a stream resource. */
public class PropertiesStorage extends PropertiesFile implements Storage<Properties> {

    /**
     * Adds no behaviour; reading and storing are PropertiesFile's, over the given resource.
     */
    public PropertiesStorage(StreamResource resource) {
        super(resource);
    }
}
