package com.elrorio.ftpapplet;

/** Writes the outcome of one transfer of a worker to the session's log. */
final class TransferLogger {

    private TransferLogger() {
    }

    static void logResult(AppletSession session, boolean interrupted, boolean failed) {
        // Interrupted is tested first, so a transfer that was stopped and also failed is logged as
        // stopped.
        session.log(interrupted ? "Transfer stopped" : failed ? "Transfer failed" : "Transfer done");
    }
}
