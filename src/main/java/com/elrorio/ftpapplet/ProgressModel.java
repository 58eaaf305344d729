package com.elrorio.ftpapplet;

/**
 * The decision taken in the certificate window: 0 none, 1 accepted, 2 rejected,
 * 3 accepted and pending, the states of AppletSession's certificate state.
 */
class ProgressModel {

    /**
     * Starts at 0, no decision. The setter checks no range.
     */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
