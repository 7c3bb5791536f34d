package app.auth2;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.logging.Logger;
import app.audit.store.EnrollmentData;
import app.net.CryptoUtil;
import app.net.StringUtils;

import bits.ShortBits;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import type.token.TypeCapture;

/**
 * First contact with the anchor. It sends a random, the country, the device identifier and
 * alternative identifiers. It accepts the returned anchor URL only if a signature over random +
 * URL + random checks against the fetched certificate, and it follows redirects by pre-enrolling
 * again.
 */
public class PreEnrollment {


    /**
     * Pre-Enrollment Request Messages
     */
    static class PreEnrollRequest implements ApiMessage {

        @SerializedName("Random")
        public byte[] random = null;

        @SerializedName("MDN")
        public String mdn = "";

        @SerializedName("DeviceIdentifier")
        public String deviceIdentifier = "";

        @SerializedName("AlternativeIdentifiers")
        public String alternativeIdentifiers = "";

        @SerializedName("Country")
        public String country = "";

        @SerializedName("CryptoSuite")
        public Integer cryptoSuite = 2;

        public PreEnrollRequest() {}

        @Override
        public String getEndpoint() {
            return "/preenrollment/PreEnroll";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<PreEnrollRequest>>() {}.getType();
        }
    }

    /**
     * Pre-Enrollment Response Messages
     */
    public static class PreEnrollResponse implements ApiMessage {

        @SerializedName("AnchorUrl")
        public String anchorUrl = "";

        @SerializedName("UrlSignature")
        public byte[] urlSignature = null;

        @Override
        public String getEndpoint() {
            return "/preenrollment/PreEnroll";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<PreEnrollResponse>>() {}.getType();
        }

        /**
         * The signed buffer is random, then the UTF-8 URL, then random again. Example: a 32-byte
         * random and a 20-byte URL give 32 + 20 + 32 = 84 bytes. Any exception, including a null
         * random, gives false.
         */
        public boolean verifySignature(X509Certificate cert, byte[] random) {
            try {
                // convert the anchor url to bytes
                byte[] sessionUrlBytes = anchorUrl.getBytes(StandardCharsets.UTF_8);
                Logger.logDebug("Check log");

                // allocate a signature buffer
                byte[] signatureBuffer = new byte[random.length + sessionUrlBytes.length + random.length];

                // copy the random
                System.arraycopy(random, 0, signatureBuffer, 0, random.length);

                // copy the sessionUrlBytes
                System.arraycopy(sessionUrlBytes, 0, signatureBuffer, random.length, sessionUrlBytes.length);

                // copy the random again
                System.arraycopy(random, 0, signatureBuffer, random.length + sessionUrlBytes.length, random.length);

                // verify the signatureBuffer[]
                return (CryptoUtil.verifyCertificateSignature(cert, signatureBuffer, urlSignature));

            } catch (Exception e) {
                Logger.logInfo(e.getMessage());
                return false;
            }
        }

    }

    /**
     * reason carries the response status code as received.
     */
    public static class PreEnrollException extends Exception {
        public final int reason;

        public PreEnrollException(int reason) {
            super("Reason:" + reason);
            this.reason = reason;
        }
    }

    /**
     * Returns "Not Available" when the network country ISO has no text.
     */
    public static String getCountryIso(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = telephonyManager.getNetworkCountryIso();

        if (!StringUtils.hasText(networkCountryIso)) {
            return "Not Available";
        } else {
            return networkCountryIso;
        }
    }

    private static EnrollmentData handleOkResponse(EnrollmentData enrollmentData, ApiResponse<PreEnrollRequest> request, ApiResponse<PreEnrollResponse> response,  X509Certificate apCertificate) throws CertificateEncodingException {

        Logger.logDebug("handleHttpStatusCodeOk:", response.message.anchorUrl);

        // parse anchorUrl in the format <scheme>://<host>:<port>/<pin>/<Id>/... to get pin and Id
        URI uri = URI.create(response.message.anchorUrl);

        String path = uri.getPath();
        String scheme = uri.getScheme();
        String[] urlSegments = path.split("/");

        if (urlSegments.length > 2) {

            // persist the anchor url
            String anchorUrl = (uri.getPort() > 0) ?
                    String.format(Locale.ENGLISH, "%s://%s:%d", scheme, uri.getHost(), uri.getPort()) :
                    String.format(Locale.ENGLISH, "%s://%s", scheme, uri.getHost());

            enrollmentData.setAnchorUrl(anchorUrl);

            Logger.logDebug("handleHttpStatusCodeOk: Enrollment Id: ",urlSegments[2]);
            enrollmentData.setEnrollId(urlSegments[2]);
            // set the pin
            enrollmentData.setPin(urlSegments[1]);

            // persist certificate
            enrollmentData.setCertificate(apCertificate);

        } else {
            return null;
        }

        return enrollmentData;
    }

    /**
     * The certificate is fetched from the anchor URL the request went to, before any redirect. A
     * null certificate throws, while a missing or bad signature returns null.
     */
    private static EnrollmentData verifyAndHandle(Context context, EnrollmentData enrollmentData, String deviceIdentifier, ApiResponse<PreEnrollRequest> request, ApiResponse<PreEnrollResponse> response, short statusCode) throws CertificateException, PreEnrollException {

        // get the certificate
        X509Certificate apCertificate = CertificateLoader.fetch(context, enrollmentData.getAnchorUrl());

        if (apCertificate == null) {
            Logger.logDebug("apCertificate null");
            throw new CertificateException("Invalid enrollment certificate");
        }

        // verify response Url Signature
        if ((response.message.urlSignature == null) ||
                (!response.message.verifySignature(apCertificate, request.message.random))) {
            Logger.logInfo("verify signature failed", response.message.anchorUrl);
            return null;
        }

        Logger.logDebug("Verify Signature succeeded");

        // Only 200, 301, 302, 307 and 308 reach here. Every non-200 case stores the returned URL
        // and recurses, and each recursion makes a new seed.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                return handleOkResponse(enrollmentData,request,response,apCertificate);
            default:
                // redirect: pre-enroll again at the returned anchor url
                enrollmentData.setAnchorUrl(response.message.anchorUrl);
                return preEnroll(context, enrollmentData, deviceIdentifier);
        }
    }

    /**
     * Each call, including each redirect, sends a new 32-byte random.
     */
    public static EnrollmentData preEnroll(Context context, EnrollmentData enrollmentData, String deviceIdentifier ) throws CertificateException, PreEnrollException {

        byte[] random = new SecureRandom().generateSeed(32);
        return preEnrollWithSeed(context, enrollmentData, deviceIdentifier, random);
    }

    public static EnrollmentData preEnrollWithSeed(Context context, EnrollmentData enrollmentData, String deviceIdentifier, byte seed[]) throws CertificateException, PreEnrollException {

        // set request
        ApiResponse<PreEnrollRequest> request = new ApiResponse<>();
        PreEnrollRequest preEnrollRequest = new PreEnrollRequest();
        request.message = preEnrollRequest;


        // set the random number
        preEnrollRequest.random = seed;

        // country code
        preEnrollRequest.country = getCountryIso(context);

        // set the device identifier
        preEnrollRequest.deviceIdentifier = deviceIdentifier;


        preEnrollRequest.alternativeIdentifiers = enrollmentData.toDelimitedString();

        // set response
        ApiResponse<PreEnrollResponse> response = new ApiResponse<>();
        response.message = new PreEnrollResponse();

        try {
            // The timeout is 120 * 1000 = 120000 ms.
            response = request.send(context, enrollmentData.getAnchorUrl(), response, 120 * 1000);
            if ((response == null) ||
                    (response.message == null)) {
                Logger.logInfo("PreEnroll failed");
                // With no message, a status of -1 raises PreEnrollException with the status code.
                // Otherwise the result is null.
                if(response!= null && response.status == -1){
                    throw new PreEnrollException(response.statusCode);
                }
                return null;
            }

            // handle a response
            switch (ShortBits.clear_msb_bit(response.statusCode)) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case 307:
                case 308:
                    EnrollmentData enrollmentData_ = verifyAndHandle(context, enrollmentData, deviceIdentifier, request, response, ShortBits.clear_msb_bit(response.statusCode));
                    return enrollmentData_;
                default:
                    Logger.logInfo("PreEnroll failed");
                    // Any other status is an error. The catch below logs it and rethrows it.
                    throw new PreEnrollException(response.statusCode);
            }

        } catch (Exception e) {
            // Logs and rethrows everything. Only the declared checked exceptions can leave here.
            Logger.logException(e);
            throw e;
        }

    }
}
