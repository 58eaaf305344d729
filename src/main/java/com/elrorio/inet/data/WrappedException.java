package com.elrorio.inet.data;

import com.elrorio.util.ChainedException;

/**
 * <code>WrappedException</code> allows an <code>Exception</code>
 * to be wrapped/thrown in a new <code>Exception</code>.
 *
 * @see ChainedException
 */
public class WrappedException extends Exception implements ChainedException {

    private Exception cause;

    public static WrappedException wrap(Exception e) {
        if (!HttpRequest.debug) {
            if (!(e instanceof WrappedException)) {
                return new WrappedException(e);
            }
        }
        return (WrappedException) e;
    }

    /**
     * Constructor
     *
     * @param s Exception message
     */
    public WrappedException(String s) {
        super(s);
    }

    /**
     * Constructor
     *
     * @param s Exception message
     * @param e cause exception
     */
    public WrappedException(String s, Exception e) {
        this(s);
        cause = e;
    }

    /**
     * Constructor
     *
     * @param e exception
     */
    public WrappedException(Exception e) {
        super(e);
        cause = e;
    }

    /**
     * Return the wrapped exception
     *
     * @return wrapped exception
     */
    public Exception getNestedException() {
        return cause;
    }

}
