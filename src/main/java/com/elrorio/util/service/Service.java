package com.elrorio.util.service;

/** Something that is opened on a value, closed, and at last shut down for good. */
public interface Service<T> {

    boolean isOpen();

    /**
     * A failure to open is reported as ServiceException.
     */
    void open(T value) throws ServiceException;

    void close();

    void shutdown();
}
