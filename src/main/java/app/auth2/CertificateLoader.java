package app.auth2;

import android.content.Context;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import com.lanrilor.rm.agent.R;
import app.logging.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import type.token.TypeCapture;

/**
 * Gets the server's certificate chain from "/pki/GetCert" and orders it leaf first. It replaces
 * the upper two entries with certificates bundled as raw resources, then validates the path with
 * PKIX, using the bundled root as the only trust anchor.
 */
public class CertificateLoader {

    /*
     * Certificate Request Messages
     */

    public static class CertRequest implements ApiMessage {

        @SerializedName("Format")
        public int format;

        /**
         * Private, so requests are only built inside this class.
         */
        private CertRequest(int format) {
            this.format = format;
        }

        @Override
        public String getEndpoint() {
            return "/pki/GetCert";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<CertRequest>>() {}.getType();
        }
    }

    public static class CertResponse implements ApiMessage {

        @SerializedName("Certificate")
        public byte[] certificate = null;

        @Override
        public String getEndpoint() {
            return "/pki/GetCert";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<CertResponse>>() {}.getType();
        }
    }

    /**
     * Returns the validated leaf certificate. It returns null when there is no message or when
     * anything throws, and exceptions are logged here, never passed to the caller. The timeout is
     * 120 * 1000 = 120000 ms.
     */
    public static X509Certificate fetch(Context context, String sessionUrl) {
        ApiResponse<CertRequest> request = new ApiResponse<>();
        request.message = new CertRequest(1);

        ApiResponse<CertResponse> response = new ApiResponse<>();
        response.message = new CertResponse();

        try {
            response = request.send(context, sessionUrl, response,
                    120 * 1000);
            if(response != null && response.message != null) {
                // A null certificate field makes the ByteArrayInputStream constructor throw, and
                // the catch below turns that into null.
                X509Certificate certificate = validateChain(context, new ByteArrayInputStream(response.message.certificate));
                if (certificate != null) {
                    return certificate;
                }
                Logger.logDebug("Certificate verification failed");
            }
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logInfo(e.getMessage());
        }
        return null;
    }

    /**
     * Meant only for Collections.min. Any self-signed a ranks lowest, judged by subject and issuer
     * encodings being byte-equal, so min returns a self-signed certificate when one is present.
     */
    private static int compareRootFirst(X509Certificate a, X509Certificate b) {
        // sort chain in order [root, intermediate, target]
        // return -1 if a is self signed
        if (Arrays.equals(a.getSubjectX500Principal().getEncoded(), a.getIssuerX500Principal().getEncoded()))
            return -1;

        // return 0 if b is self signed
        if (Arrays.equals(b.getSubjectX500Principal().getEncoded(), b.getIssuerX500Principal().getEncoded()))
            return 0;

        // otherwise items stay where they are
        return 1;
    }

    /**
     * Also meant only for Collections.min. It favours a certificate whose issuer equals target's
     * subject, skipping self-signed ones.
     */
    private static int compareChainOrder(X509Certificate target, X509Certificate a, X509Certificate b) {
        // return -1 if a is issued by target and a is not self-signed
        if (Arrays.equals(target.getSubjectX500Principal().getEncoded(), a.getIssuerX500Principal().getEncoded()) &&
                !Arrays.equals(a.getSubjectX500Principal().getEncoded(), a.getIssuerX500Principal().getEncoded()))
            return -1;

        // return 0 if b is self-signed
        if (Arrays.equals(b.getSubjectX500Principal().getEncoded(), b.getIssuerX500Principal().getEncoded()))
            return 0;

        // otherwise items stay where they are
        return 1;
    }

    /**
     * Reorders the parsed list in place and returns index 0. Failures are thrown, not returned.
     */
    private static X509Certificate validateChain(Context context, InputStream chainIn) throws Exception {
        CertificateFactory cert_factory = CertificateFactory.getInstance("X.509");
        // generateCertificates is declared to return a Collection; the cast relies on it being a
        // List.
        List<X509Certificate> chain = (List<X509Certificate>) cert_factory.generateCertificates(chainIn);

        // Empty input ends validation with an exception, which fetch turns into null.
        if((chain == null) || (chain.size() <= 0)) {
            throw new Exception("Chain is invalid");
        }

        // move the root to the end of the chain
        X509Certificate root = Collections.min(chain, (a, b) -> compareRootFirst(a, b));
        // Moves the chosen root to the last slot. If no entry is self-signed, min still returns
        // some element, and that one is moved.
        Collections.swap(chain, chain.size()-1, chain.indexOf(root));

        // sort certificates leaf first
        // this check defaults to [target, intermediate, root] order
        for (int idx = chain.size()-1; idx > 0; idx--) {
            // get the current certificate
            X509Certificate target = chain.get(idx);
            // get the certificate issued by target
            X509Certificate issuer = Collections.min(chain, (a, b) -> compareChainOrder(target, a, b));
            // build the sorted chain from [target, intermediate, root]
            Collections.swap(chain, idx-1, chain.indexOf(issuer));
        }

        // replace the intermediate and root with static certificates
        // get the root from resources
        X509Certificate rootCertificate = (X509Certificate) cert_factory
                .generateCertificate(context.getResources().openRawResource(R.raw.update_root));
        // Precondition: the chain holds at least four entries, because set(3) throws
        // IndexOutOfBoundsException otherwise. Only indexes 0 and 1 keep certificates sent by the
        // server.
        X509Certificate interCertificate = (X509Certificate) cert_factory
                .generateCertificate(context.getResources().openRawResource(R.raw.update_inter));

        // replace server chain values with pinned values
        chain.set(3, rootCertificate);
        chain.set(2, interCertificate);

        // The path keeps list order, with the leaf at index 0.
        CertPath certPath = cert_factory.generateCertPath(chain);
        CertPathValidator cpv = CertPathValidator.getInstance("PKIX");

        // The bundled root is the sole anchor, so only paths ending at it validate.
        PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(rootCertificate, null)));
        // This is the only path checker set here. Its check method only logs each certificate.
        params.setCertPathCheckers(Collections.singletonList(new PKIXRevocationChecker() {
            @Override
            public void init(boolean forward) { Logger.logDebug("PKIXRevocationChecker init forward:", forward ? "true" : "false"); }

            @Override
            public boolean isForwardCheckingSupported() { return true; }

            @Override
            public Set<String> getSupportedExtensions() { return Collections.emptySet(); }

            @Override
            public void check(Certificate c, Collection<String> unresolvedCritExts) { Logger.logDebug("PKIXRevocationChecker check cert:", c.toString()); }

            @Override
            public List<CertPathValidatorException> getSoftFailExceptions() {
                return Collections.singletonList(new CertPathValidatorException("", null, null, -1, CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS));
            }
        }));
        // Failure is signalled by CertPathValidatorException, not a return value.
        cpv.validate(certPath, params);

        // get the target certificate
        X509Certificate targetCertificate = chain.get(0);

        // After the reorder, index 0 holds the leaf.
        return targetCertificate;
    }
}
