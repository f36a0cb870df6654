/*
 * A Thread subclass holding one ErrorReport. start() runs report.send() on the new thread, so the
 * caller doesn't wait for the send.
 */
package rm.com.android.sdk.util;

/**
 * Sends one error report off the calling thread.
 */
class SendReportTask extends Thread {
    private final ErrorReport report;

    SendReportTask(ErrorReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        report.send();
    }
}
