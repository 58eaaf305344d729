package com.elrorio.util;

/**
 * STAND-IN for a licence check whose logic is not part of this source. It
 * always refuses: no key, setting, date or flag makes it pass.
 */
public final class StartupCheck {

    /**
     * Returns false unconditionally; callers gating on it always refuse.
     */
    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return "No licence is installed for this component.";
    }
}
