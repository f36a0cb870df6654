/*
 * X.509 trust manager that reports a server certificate outside its validity dates through
 * ErrorReport. It then leaves the decision on the chain to the platform's default trust manager,
 * so a chain the platform rejects still fails. Client certificates are not checked, and no
 * accepted issuers are advertised.
 */
package rm.com.android.sdk.download;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;

final class LoggingTrustManager implements X509TrustManager {

    public X509Certificate[] getAcceptedIssuers() {
        return new java.security.cert.X509Certificate[]{};
    }

    public void checkClientTrusted(X509Certificate[] certs, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] certs,
                                   String authType) throws CertificateException {
        if (certs != null) {
            try {
                // Only the first certificate, the server's own in TLS order, has its dates
                // checked. Both date errors are reported and caught, so any rejection comes from
                // the platform check below.
                certs[0].checkValidity();
            } catch (CertificateExpiredException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setCampaignId("trustAllHosts")
                        .setCertificate(certs[0])
                        .build()
                        .reportIfAllowed();
            } catch (CertificateNotYetValidException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e)
                        .setAdUnit(Rm.AdUnit.BANNER)
                        .setCampaignId("trustAllHosts")
                        .setCertificate(certs[0])
                        .build()
                        .reportIfAllowed();
            }
            // The platform's trust store decides whether the chain is accepted
            platformTrustManager().checkServerTrusted(certs, authType);
        }
    }

    /**
     * Builds a fresh default TrustManagerFactory on each call; the null KeyStore makes it load the
     * platform's default trust store. Returns the first X509TrustManager the factory offers. Setup
     * errors are wrapped in CertificateException, so they show up as a failed certificate check.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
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
        throw new CertificateException("No default X509TrustManager available");
    }
}
