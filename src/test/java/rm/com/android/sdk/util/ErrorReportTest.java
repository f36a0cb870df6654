/*
 * Checks ErrorReport against the stub server's error list. Nothing is sent while
 * Config.reportingEnabled is off, no more than five reports are sent, and a report names its
 * throwable, source file and route. A wrapped error is reported by its cause. Each test starts
 * with sentCount zeroed and ends with reporting on.
 */
package rm.com.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rm.com.android.sdk.stub.AdServer.waitFor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.SdkTestBase;

public class ErrorReportTest extends SdkTestBase {

    @Before
    public void startFromNoneSent() throws Exception {
        // The limit counts for the whole process; start this test from none sent.
        Field sent = ErrorReport.class.getDeclaredField("sentCount");
        sent.setAccessible(true);
        sent.setInt(null, 0);
    }

    @After
    public void enableReporting() {
        Config.reportingEnabled = true;
    }

    @Test
    public void sendsAtMostFiveReportsAndOnlyWhileReportingIsEnabled() throws Exception {
        Config.reportingEnabled = false;
        // This report is built while reporting is off, and it must not show up even after
        // reporting is back on.
        new ErrorReport.ReportBuilder(new IllegalStateException("while off")).build().reportIfAllowed();
        Config.reportingEnabled = true;
        // Six reports against a limit of five, so the last must be dropped.
        for (int i = 0; i < 6; i++) {
            new ErrorReport.ReportBuilder(new IllegalStateException("failure " + i)).setAdUnit(Rm.AdUnit.BANNER)
                    .setPlacementId("banner-1").setCampaignId("cache").build().reportIfAllowed();
        }

        assertTrue(waitFor(() -> server.errors.size() == 5));
        // Gives a late sixth report time to arrive before the count is checked again.
        Thread.sleep(300);
        assertEquals(5, server.errors.size());
        for (JSONObject report : server.errors) {
            assertFalse(report.toString().contains("while off"));
        }
        JSONObject report = server.errors.get(0);
        assertTrue(report.getJSONObject("error").getString("error").contains("IllegalStateException: failure"));
        // The exception is made in this test, so its top frame names this file.
        assertEquals("ErrorReportTest.java", report.getJSONObject("error").getString("file"));
        assertEquals("error", report.getJSONObject("route").getString("operation"));
        assertEquals("banner-1", report.getJSONObject("route").getString("placementId"));
    }

    @Test
    public void sendsAWrappedErrorByItsCauseAndAnErrorWithoutStack() {
        Throwable bare = new IllegalStateException("no stack");
        // An empty stack leaves no frame to take a file from, yet the report must still go out.
        bare.setStackTrace(new StackTraceElement[0]);
        new ErrorReport.ReportBuilder(bare).build().reportIfAllowed();
        new ErrorReport.ReportBuilder(new RuntimeException("outer", new IllegalArgumentException("inner"))).build().reportIfAllowed();

        assertTrue(waitFor(() -> server.errors.size() == 2));
        // The report is looked for by the cause's type and message, not by the outer exception's.
        assertTrue(server.errors.toString().contains("IllegalArgumentException: inner"));
    }
}
