package com.elrorio.ftpapplet.console;

/**
 * What the selected rows of a transfer list allow: how many are running (and may be stopped),
 * how many have ended (and may be removed from the list), how many were stopped or failed
 * (and may be transferred again).
 */
public class SelectionCounts {

    private final int queueable;
    private final int removable;
    private final int retryable;
    private final int selected;

    /**
     * The counts overlap: a stopped or failed item is both removable and retryable, so the counts
     * need not add up to selected.
     */
    public SelectionCounts(int queueable, int removable, int retryable, int selected) {
        this.queueable = queueable;
        this.removable = removable;
        this.retryable = retryable;
        this.selected = selected;
    }

    public int getQueueableCount() {
        return queueable;
    }

    public int getRemovableCount() {
        return removable;
    }

    public int getRetryableCount() {
        return retryable;
    }

    /** @return a line on the selection for the popup menu */
    public String getSummary() {
        // With 3 selected, 1 running and 2 failed, this gives "3 selected: 1 running, 2 stopped or
        // failed, 2 ended".
        return selected + " selected: " + queueable + " running, " + retryable + " stopped or failed, " + removable + " ended";
    }
}
