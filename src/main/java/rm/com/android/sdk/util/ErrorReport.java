/*
 * Collects context about a caught throwable through ReportBuilder and sends it as JSON through
 * AdReporter.reportError. The send runs on a SendReportTask started by reportIfAllowed. That
 * method sends only when a throwable is present and reporting is enabled in Config. A process-wide
 * cap of five, shared by every instance, also applies. send() fills the payload with location,
 * campaign, URL and certificate, then adds the file, line and method taken from the stack, plus a
 * trace string.
 */
package rm.com.android.sdk.util;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.report.AdReporter;

public class ErrorReport {
    /**
     * Counts the sends started, across all instances. Nothing shown resets it, so after five sends
     * no more are started.
     */
    private static int sentCount = 0;
    private final String bugTrackerName = "rmBugTracker";
    private X509Certificate certificate;
    private Rm.AdUnit adUnit;
    private JSONObject payload = new JSONObject();
    private Throwable throwable;
    private String placementId;
    private String tag;
    private String fetchId;
    private String campaignId;
    private String location;
    private String url;

    public ErrorReport(ReportBuilder builder) {
        adUnit = builder.adUnit;
        placementId = builder.placementId;
        fetchId = builder.fetchId;
        throwable = builder.throwable;
        campaignId = builder.campaignId;
        url = builder.url;
        location = builder.location;
        tag = builder.tag;
        certificate = builder.certificate;
    }

    /**
     * Each field gets its own try, so a failure in one put does not skip the others.
     */
    final void send() {
        try {
            payload.put("certificate", certificate);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
        try {
            payload.put("location", location);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
        try {
            payload.put("campaignId", campaignId);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        // File, line number and method are taken from the top frame of the throwable, and then of
        // each cause in turn, so the last cause's fields and trace are the ones sent.
        try {
            payload.put("url", url);
            Throwable ex = throwable;
            while (ex != null) {
                try {
                    // Frames are joined with a leading space, for example " a.B.c(B.java:10)
                    // a.B.d(B.java:20)".
                    String stacktrace = "";
                    boolean first = true;
                    StackTraceElement[] stack = ex.getStackTrace();
                    for (StackTraceElement e : stack) {
                        // Only the first frame of each throwable sets these keys. A throwable with
                        // an empty stack leaves the values from the previous one in place.
                        if (first) {
                            payload.put("file", e.getFileName() == null ? "Unknown" : e.getFileName());
                            // Stored as text, for example "42".
                            payload.put("lineNumber", String.valueOf(e.getLineNumber()));
                            payload.put("method", new StringBuilder(e.getClassName()).append(".").append(e.getMethodName()).toString());
                            payload.put("error", ex);
                            first = false;
                        }
                        try {
                            stacktrace = new StringBuilder(stacktrace).append(" ").append(e.toString()).append("").toString();
                        } catch (Throwable ignore) {
                        }

                    }
                    payload.put("stackTrace", stacktrace);
                    // Moves one step along the cause chain per throwable.
                    ex = ex.getCause();
                } catch (Throwable ignore) {
                    // Stops walking the cause chain, but the report below still goes out with
                    // whatever was gathered.
                    ignore.printStackTrace();
                    break;
                }
            }
            // Runs once after the loop, so a cause chain of any length produces a single report.
            new AdReporter().reportError(adUnit, placementId, fetchId, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportIfAllowed() {
        synchronized (ErrorReport.class) {
            // The check and the increment share the class lock, so two callers cannot both pass at
            // a count of 4. A sixth call sees 5 and is skipped.
            if (throwable != null && sentCount < 5 && Config.reportingEnabled) {
                new SendReportTask(this).start();
                sentCount += 1;
            }
        }
    }

    /**
     * The throwable is required by the constructor. Every other field stays null unless its setter
     * is called.
     */
    public static class ReportBuilder {
        private Throwable throwable;
        private String placementId;
        private X509Certificate certificate;
        private Rm.AdUnit adUnit;
        private String fetchId;
        private String campaignId;
        private String url;
        private String tag;
        private String location;

        public ReportBuilder(Throwable throwable) {
            this.throwable = throwable;
        }

        public ReportBuilder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public ReportBuilder setCertificate(X509Certificate certificate) {
            this.certificate = certificate;
            return this;
        }

        public ReportBuilder setAdUnit(Rm.AdUnit adUnit) {
            this.adUnit = adUnit;
            return this;
        }

        public ErrorReport build() {
            return new ErrorReport(this);
        }

        public ReportBuilder setFetchId(String fetchId) {
            this.fetchId = fetchId;
            return this;
        }

        public ReportBuilder setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public ReportBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ReportBuilder setLocation(String location) {
            this.location = location;
            return this;
        }
    }
}
