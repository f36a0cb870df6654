/*
 * A Runnable that sends an HTTP GET to its stored URL, with an empty second argument, on whatever
 * thread runs it.
 */
package rm.com.android.sdk.report;

import rm.com.android.sdk.crypto.HttpRequester;

/**
 * Hits one tracking URL, as it is, from a background thread.
 */
class RawReportTask implements Runnable {
    final AdReporter owner;
    final String url;

    RawReportTask(AdReporter owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        HttpRequester.httpGet(url, "");
    }
}
