/*
 * Trust manager that accepts a certificate chain only when it is internally consistent and one of
 * its certificates matches a configured pin. Client and server checks use the same verifyChain
 * logic.
 */
package transport;

import app.logging.Logger;

import app.net.PinMatcher;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {
    /**
     * With a null or empty list, every chain is rejected with "Keys Unmatched".
     */
    List<String> pins;

    public PinningTrustManager(List<String> list) {
        this.pins = list;
    }

    // Accepts the chain only if one of its certificates matches a configured pin
    private void verifyChain(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        List<String> list = this.pins;
        if (list != null && list.size() > 0) {
            // These argument checks sit outside the try, so a null or empty chain or auth type
            // raises IllegalArgumentException rather than CertificateException.
            if (x509CertificateArr == null || x509CertificateArr.length == 0) {
                throw new IllegalArgumentException("null or zero-length certificate chain");
            }
            if (str == null || str.length() == 0) {
                throw new IllegalArgumentException("null or zero-length authentication type");
            }
            try {
                // Each certificate must be within its validity dates and signed by the key of the
                // next one in the array, so the array is read leaf first.
                for (int i = 0; i < x509CertificateArr.length; i++) {
                    x509CertificateArr[i].checkValidity();
                    if (i + 1 < x509CertificateArr.length) {
                        x509CertificateArr[i].verify(x509CertificateArr[i + 1].getPublicKey());
                    }
                }
                for (X509Certificate x509Certificate : x509CertificateArr) {
                    int version = x509Certificate.getVersion();
                    // A certificate that is not X.509 version 3 aborts the scan before any later
                    // certificate is tried.
                    if (3 != version) {
                        throw new CertificateException();
                    }
                    Logger.logWarning("Cert ISSUER DN" + x509Certificate.getIssuerX500Principal().getName());
                    Logger.logWarning("Cert Expiry " + x509Certificate.getNotAfter().toString());
                    Logger.logWarning("Cert Validity " + x509Certificate.getNotBefore().toString());
                    // The scan returns on the first certificate that matches any pin.
                    for (String str2 : this.pins) {
                        if (PinMatcher.matches(x509Certificate, str2)) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the checks is logged and then falls through to the
                // CertificateException below.
                Logger.logException(e);
            }
        }
        throw new CertificateException("Keys Unmatched");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        verifyChain(x509CertificateArr, str);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        verifyChain(x509CertificateArr, str);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means no issuers are advertised.
        return new X509Certificate[0];
    }
}
