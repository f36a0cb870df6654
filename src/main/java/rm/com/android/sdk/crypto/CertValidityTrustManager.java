/*
 * Checks a server certificate chain for an HTTPS connection. First the leaf certificate's validity
 * dates are tested, and a failure there is only sent as an error report. Then the whole chain goes
 * to the platform's default X509 trust manager, whose exception rejects the connection.
 * HttpRequester installs one instance per HTTPS request, passing its caller tag.
 */
package rm.com.android.sdk.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.util.ErrorReport;

final class CertValidityTrustManager implements X509TrustManager {

    /**
     * Appended to each report's campaign id; despite its name it holds whatever the creator
     * passes, such as "CLICK" or "" from HttpRequester.
     */
    final String host;
    CertValidityTrustManager(String host){
        this.host = host;

    }
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType){
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if(chain != null){
            try {
                // Only the leaf at index 0 is date-checked here; an expired one with host "CLICK"
                // is reported as "checkServerTrusted1CLICK" and the method goes on, so the date
                // failure alone does not end the check.
                chain[0].checkValidity();
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
                ErrorReport report = null;
                report = new ErrorReport.ReportBuilder(e).setCampaignId("checkServerTrusted1" + host).setCertificate(chain[0]).build();
                report.reportIfAllowed();
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
                ErrorReport report = null;
                report = new ErrorReport.ReportBuilder(e).setCampaignId("checkServerTrusted2" + host).setCertificate(chain[0]).build();
                report.reportIfAllowed();
            }
            // the chain must also pass the platform's own validation
            defaultTrustManager().checkServerTrusted(chain, authType);
        }else{
            // A null chain is reported with a fresh exception that only carries a stack trace,
            // then rejected so the handshake fails.
            Exception e = new Exception();
            ErrorReport report = new ErrorReport.ReportBuilder(e).setCampaignId("checkServerTrusted3" + host).build();
            report.reportIfAllowed();
            throw new CertificateException("Empty server certificate chain");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // No issuers are listed as accepted; the empty array is a new instance on each call.
        return new X509Certificate[]{};
    }

    /**
     * Builds a fresh factory on each call; initialising it with a null KeyStore makes it use the
     * platform's default trust store, and the first X509TrustManager it yields is returned, while
     * setup errors and a missing manager both surface as CertificateException so
     * checkServerTrusted rejects the chain.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
