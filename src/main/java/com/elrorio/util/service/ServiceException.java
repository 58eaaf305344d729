/*
 * Checked exception for service failures, with a factory that turns any Throwable into one.
 */
package com.elrorio.util.service;

public class ServiceException extends Exception {

    public static ServiceException wrap(Throwable e) {
        if (AbstractService.mode == 0) {
            if (e instanceof ServiceException) {
                return (ServiceException) e;
            }
        }

        // Keeps the cause's message when present: an IOException("disk full") gives "disk full"; a
        // message-less NullPointerException gets the cause's toString as its message via
        // Throwable(Throwable).
        return e.getMessage() != null ? new ServiceException(e.getMessage(), e) : new ServiceException(e);
    }

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
