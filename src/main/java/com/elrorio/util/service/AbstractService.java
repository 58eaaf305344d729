/*
 * Base for services that move from CLOSED to OPEN with a value, back to CLOSED, and finally to
 * SHUTDOWN, after which open refuses to run. Subclasses hook doOpen, onClose and onShutdown. Each
 * public transition is synchronized on the instance, so they run one at a time per service. The
 * static mode field is also read by ServiceException.wrap.
 */
package com.elrorio.util.service;

import com.elrorio.inet.tunnel.core.config.ConfigFlags;

public abstract class AbstractService<T> implements Service<T> {

    /**
     * Starts CLOSED, so a new service can be opened at once.
     */
    protected ServiceState state = ServiceState.CLOSED;
    protected T value;

    protected AbstractService() {
    }

    public synchronized boolean isOpen() {
        return state == ServiceState.OPEN;
    }

    public synchronized void open(T value) throws ServiceException {
        int currentMode = mode;

        ensureNotOpen();
        ensureNotShutdown();

        // Stored before doOpen so the hook can read it; if doOpen fails, the value stays assigned
        // while state remains CLOSED.
        this.value = value;

        try {
            doOpen();
            state = ServiceState.OPEN;
        } catch (Throwable e) {
            // Any failure, including unchecked errors, reaches callers as a ServiceException; see
            // wrap.
            throw ServiceException.wrap(e);
        }

        if (currentMode != 0) {
            int flags = ConfigFlags.mode;
            flags++;
            ConfigFlags.mode = flags;
        }
    }

    protected void doOpen() throws Exception {
    }

    public synchronized void close() {
        AbstractService service = this;
        if (mode == 0) {
            // Closing a service that is not open returns here without running onClose, so the hook
            // runs once per successful open.
            if (!service.isOpen()) {
                return;
            }
            state = ServiceState.CLOSED;
            service = this;
        }

        service.onClose();
    }

    protected void onClose() {
    }


    public synchronized void shutdown() {
        int currentMode = mode;
        ServiceState current = state;
        ServiceState expected = ServiceState.SHUTDOWN;
        AbstractService service;

        // With mode zero, an already shut-down service returns at once; otherwise an OPEN service
        // is closed first, so onClose runs before onShutdown.
        if (currentMode == 0) {
            if (current == expected) {
                return;
            }
            service = this;
            if (currentMode != 0) {
                service.onShutdown();
                return;
            }
            current = service.state;
            expected = ServiceState.OPEN;
        }

        if (current == expected) {
            // close is synchronized on the same monitor, which Java lets this thread re-enter.
            close();
        }

        // Set even when the service was never opened, so any later open is refused.
        state = ServiceState.SHUTDOWN;
        service = this;
        service.onShutdown();
    }



    protected void onShutdown() {
    }

    protected void ensureNotOpen() throws ServiceException {
        if (isOpen()) {
            throw new ServiceException(MESSAGES[0]);
        }
    }

    protected void ensureNotShutdown() throws ServiceException {
        if (state == ServiceState.SHUTDOWN) {
            throw new ServiceException(MESSAGES[1]);
        }
    }

    @Override
    public String toString() {
        int currentMode = mode;

        String retVal = MESSAGES[2] + state + '}';

        if (ConfigFlags.mode != 0) {
            currentMode++;
            mode = currentMode;
        }

        return retVal;
    }

    private static final String[] MESSAGES;

    // The texts are stored XOR-encoded with a five-value key.
    static {
        String[] encoded = new String[]{
                "",
                "",
                ""
        };
        MESSAGES = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 72;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 8;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            MESSAGES[n] = new String(chars).intern();
        }
    }

    public static int mode;
}
