package com.elrorio.util.ui.progress;

import java.util.EventObject;

/** A change of a progress: here, that the work it showed is over. */
public class ProgressEvent extends EventObject {

    /**
     * EventObject throws IllegalArgumentException on a null source.
     */
    public ProgressEvent(Object source) {
        super(source);
    }
}
