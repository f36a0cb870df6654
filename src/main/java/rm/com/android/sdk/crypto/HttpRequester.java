/*
 * Sends SDK requests over HTTP or HTTPS and returns the reply body as a string, or null on any
 * failure. The public helpers fix the URL, method and caller tag and go through sendRequest, which
 * picks the plain or TLS path by the URL's protocol. Both paths share the static user agent set by
 * initUserAgent and the CryptoHelper.enabled flag, which switches the body to an encrypted
 * form-encoded payload and makes the reply be decrypted. Every failure is sent as an ErrorReport
 * whose campaign id joins a step name with the caller tag. The HTTPS path first replaces the
 * process-wide default SSL socket factory.
 */
package rm.com.android.sdk.crypto;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.payload.AdRequestBuilder;
import rm.com.android.sdk.util.CryptoHelper;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.SdkUtils;

public class HttpRequester {

    /**
     * Public and mutable, so the endpoint used by postClick and postToApi can be changed at run
     * time; sendErrors builds on trafficShieldUrl instead.
     */
    public static String apiUrl = "https://api.adnetwork.example/api/v5";
    public static String trafficShieldUrl = "https://shield.adnetwork.example";
    /**
     * The platform's default verifier, set on each HTTPS connection so host names are checked
     * apart from the custom trust manager.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Sent as the User-Agent header on both paths; it stays null until initUserAgent runs.
     */
    private static String userAgent;

    /**
     * Initialize the globally available userAgent on UI thread
     *
     * @param context the {@link Context} (required for reading from the UI
     *                thread)
     */
    public static void initUserAgent(Context context) {
        // The JVM http.agent property is the fallback, kept when there is no context or the call
        // is off the main thread, because a WebView may only be created on the UI thread.
        userAgent = System.getProperty("http.agent");

        if (context != null && SdkUtils.isMainThread()) {
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
    }

    public static String postClick(String json) {
        // The "CLICK" tag ends each report's campaign id, so a 500 reply over HTTP gives
        // "responseNotOk:CLICK500".
        return sendRequest(apiUrl, json, "POST", "CLICK");
    }

    public static String postToApi(String json) {
        // With an empty tag the campaign ids are bare step names, such as "getResponseCodeHttps".
        return sendRequest(apiUrl, json, "POST", "");
    }

    public static String sendErrors(String errorReport) {
        String id = AdRequestBuilder.getInstance().getMediaId();
        // Errors go to a per-app path; a media id of "abc" gives trafficShieldUrl followed by
        // "/api/v4/mobile_apps/abc/errors.json".
        return sendRequest(trafficShieldUrl + "/api/v4/mobile_apps/" + id + "/errors.json", errorReport, "POST", "");
    }

    public static String httpGet(String url, String payload) {
        // The payload is passed on, but both paths leave output off for GET, so it is never
        // written to the request.
        return sendRequest(url, payload, "GET", "");
    }

    /**
     * Entry point for all helpers; a malformed URL is reported under the "postHttpOrHttps" step
     * and yields null before any connection is made.
     */
    public static String sendRequest(String url, String payload, String method, String callerMethod) {
        URL aURL;
        try {
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("postHttpOrHttps" + callerMethod).setUrl(url).build();
            report.reportIfAllowed();
            return null;
        }
        return "https".equals(aURL.getProtocol()) ?
                sendHttpsRequest(aURL, payload, method, callerMethod) : sendHttpRequest(aURL, payload, method, callerMethod);
    }

    /**
     * Swaps the process-wide default SSL socket factory for one backed by a
     * CertValidityTrustManager tagged with the caller. It must run before the connection is
     * opened, since an HttpsURLConnection takes the default factory when it is created. Setup
     * errors are only printed, leaving the previous default in place.
     */
    private static void installTrustManager(String caller) {
        TrustManager[] tm = new TrustManager[1];
        tm[0] = new CertValidityTrustManager(caller);
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tm, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Plain HTTP path that stops at the first failing step, reports it and returns null; it
     * returns the body only for a 200 reply.
     */
    private static String sendHttpRequest(URL url, String payload, String method, String caller) {
        // open connection
        HttpURLConnection connection;

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("openConnection" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
            return null;
        }
        // Both limits are 15000 ms, so a stalled connect or read fails after 15 seconds and is
        // reported at the step where it happens.
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        try {
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("setRequestMethod" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
            return null;
        }
        connection.setDoInput(true);
        // A body is written for every method but GET, so the GET sent by httpGet stays a GET.
        connection.setDoOutput(!"GET".equals(method));
        // Redirects are not followed, so a 3xx reply counts as not OK and yields null.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", userAgent);


        // Crypt setup, enabled through the crypt helper
        CryptoHelper cryptoHelper = new CryptoHelper();

        // We should use the payload if crypto is not enabled or encrypt it if crypto is enabled.
        String encryptedPayload = payload;
        // When on, the body becomes CryptoHelper.encrypt's output and the crypt header carries
        // CryptoHelper.version; the same flag later decides whether the reply is decrypted.
        if (CryptoHelper.enabled) {
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("x-revmobads-crypt", CryptoHelper.version);
            encryptedPayload = cryptoHelper.encrypt(payload);
        } else {
            connection.setRequestProperty("Content-type", "application/json");
        }

        // send request, with no body for a GET
        if (connection.getDoOutput()) {
            OutputStream outputStream;
            try {
                outputStream = connection.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("getOutputStream" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }
            BufferedWriter buffWriter;
            try {
                // The payload is encoded as UTF-8 whatever the platform charset is.
                OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                buffWriter = new BufferedWriter(streamWriter);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("BufferedWriter" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }

            try {
                buffWriter.write(encryptedPayload);
                buffWriter.flush();
                // Closing the writer and the stream finishes the body before the reply status is
                // read.
                buffWriter.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("writerMethods" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }
        }


        // check response status
        int responseStatus;
        try {
            // An IOException here, such as a read timeout, is reported under "getResponseCode"
            // plus the tag.
            responseStatus = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("getResponseCode" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
            return null;
        }
        if (responseStatus == HttpURLConnection.HTTP_OK) {
            // read response
            InputStream inputStream;
            BufferedReader buffReader;
            try {
                inputStream = connection.getInputStream();
                // No charset is given, so the reply is decoded with the platform default.
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(streamReader);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("BufferedReader" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }
            String output = "";
            try {
                String line;
                // readLine drops line breaks, so a body of "a\nb" becomes "ab" before any
                // decryption.
                while ((line = buffReader.readLine()) != null) {
                    output += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("readLine" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }

            // Crypt decrypts the output
            if (CryptoHelper.enabled) {
                output = cryptoHelper.decrypt(output);
            }

            // The connection is disconnected after a successful read, and after any other status
            // below.
            if (connection != null) connection.disconnect();

            return output;
        } else {
            {
                Exception e = new Exception();
                // Any status other than 200 is reported, so a 404 with tag "CLICK" gives
                // "responseNotOk:CLICK404", and null is returned.
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("responseNotOk:" + caller + responseStatus).setUrl(url.toString()).build();
                report.reportIfAllowed();
            }
        }

        // Every non-200 status ends here, so the connection is released before null is returned.
        connection.disconnect();
        return null;
    }


    /**
     * TLS path with the same steps as sendHttpRequest. Unlike that path, failures in setting the
     * method and reading the status are reported without returning at once, and a 204 reply
     * returns null without a report.
     */
    private static String sendHttpsRequest(URL url, String payload, String method, String caller) {
        // open connection
        installTrustManager(caller);
        HttpsURLConnection connection = null;

        try {
            connection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("openConnectionHttps" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
            return null;
        }
        // Hostname checking uses the default verifier, while certificate checking comes from the
        // socket factory installed above.
        connection.setHostnameVerifier(hostnameVerifier);
        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);
        try {
            // A failure here is reported and the request goes on with the connection's existing
            // method.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("setRequestMethodHttps" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
        }
        connection.setDoInput(true);
        connection.setDoOutput(!"GET".equals(method));
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", userAgent);

        String encryptedPayload = payload;
        CryptoHelper cryptoHelper = new CryptoHelper();
        if (CryptoHelper.enabled) {
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("x-revmobads-crypt", CryptoHelper.version);
            encryptedPayload = cryptoHelper.encrypt(payload);
        } else {
            connection.setRequestProperty("Content-Type", "application/json");
        }

        // send request, with no body for a GET
        if (connection.getDoOutput()) {
            OutputStream outputStream = null;
            try {
                outputStream = connection.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("getOutputStreamHttps" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
            }

            BufferedWriter buffWriter = null;
            // A failed getOutputStream was reported above; returning here keeps the write step
            // from running on a null stream.
            if (outputStream == null) return null;

            try {
                OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                buffWriter = new BufferedWriter(streamWriter);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("BufferedWriterHttps" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
            }

            // Null only when the UTF-8 writer setup failed, which was reported above.
            if (buffWriter == null) return null;

            try {
                buffWriter.write(encryptedPayload);
                buffWriter.flush();
                buffWriter.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("writerMethodsHttps" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }
        }

        // Starts at 0, so a failed status read leaves 0, which is neither 200 nor 204. That
        // failure then gets a second report, such as "responseNotOkHttps:CLICK0".
        int responseStatus = 0;
        try {
            responseStatus = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("getResponseCodeHttps" + caller).setUrl(url.toString()).build();
            report.reportIfAllowed();
        }
        if (responseStatus == HttpURLConnection.HTTP_OK) {
            // read response
            InputStream inputStream = null;
            BufferedReader buffReader = null;
            try {
                inputStream = connection.getInputStream();
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(streamReader);
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("BufferedReaderHttps" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }

            String output = "";
            try {
                String line;
                while ((line = buffReader.readLine()) != null) {
                    // Lines are joined without separators, as on the plain path.
                    output += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("readLineHttps" + caller).setUrl(url.toString()).build();
                report.reportIfAllowed();
                return null;
            }

            if (CryptoHelper.enabled) {
                // Decrypted only under the same flag that encrypted the request body.
                output = cryptoHelper.decrypt(output);
            }

            if (connection != null) connection.disconnect();

            return output;
        } else if (responseStatus != HttpURLConnection.HTTP_NO_CONTENT) {
            {
                Exception e = new Exception();
                ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("responseNotOkHttps:" + caller + responseStatus).setUrl(url.toString()).build();
                report.reportIfAllowed();
            }
        }
        // Reached for every non-200 status, so the connection is released before null is returned.
        connection.disconnect();
        return null;
    }
}
