package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Tells that a file starts to be copied from one session to another.
 */
public class FileEvent extends EventObject {
    private Object target;
    private String fileName;

    /**
     * The target is kept as a plain Object next to the source from EventObject.
     */
    public FileEvent(Object source, Object target, String fileName) {
        super(source);
        this.target = target;
        this.fileName = fileName;
    }

    public Object getTarget() {
        return target;
    }

    public String getFileName() {
        return fileName;
    }
}
