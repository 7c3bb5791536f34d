package app.auth2;

import android.content.Context;
import android.util.Base64;

import com.lannotia.core.dao.AssistDatabase;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.logging.Logger;
import app.audit.store.EnrollmentData;
import app.net.CryptoUtil;
import app.net.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.concurrent.ExecutionException;

import type.token.TypeCapture;

/**
 * Enrolls the device at its anchor URL, stores the returned key, uuid and optional alternate id,
 * and replaces any home enrollment held at a different anchor.
 */
public class EnrollmentManager {

    /**
     * Enrollment Request Messages
     */

    public static class EnrollRequest implements ApiMessage {

        @SerializedName("Id")
        public String id = "";

        @SerializedName("Random")
        public byte[] random = null;

        @SerializedName("PinHash")
        public byte[] pinHash = null;

        @SerializedName("CryptoSuite")
        public Integer cryptoSuite = 2;

        @Override
        public String getEndpoint() {
            return "/enrollment/Enroll";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<EnrollRequest>>() {}.getType();
        }
    }

    /**
     * Enrollment Response Messages
     */

    public static class EnrollResponse implements ApiMessage {

        @SerializedName("Uuid")
        public String uuid = "";

        @SerializedName("Key")
        public byte[] key = null;

        @SerializedName("Hash")
        public byte[] hash = null;

        @SerializedName("AlternateIdentifier")
        public String alternateIdentifier = "";

        @Override
        public String getEndpoint() {
            return "/enrollment/Enroll";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<EnrollResponse>>() {}.getType();
        }
    }

    public static EnrollmentData enroll(Context context, int TIME_OUT_MILLIS, EnrollmentData enrollmentData) {

        // generateSeed(32) yields 32 bytes. The request carries them and both HMACs below use them
        // as key.
        byte[] random = new SecureRandom().generateSeed(32);
        return enrollWithSeed(context, TIME_OUT_MILLIS, enrollmentData, random);

    }

    /**
     * Takes the seed as a parameter so the same enrollment can be made with a chosen random.
     * Returns the updated enrollmentData, or null when the response is missing or its hash does
     * not match.
     */
    public static EnrollmentData enrollWithSeed(Context context, int TIME_OUT_MILLIS, EnrollmentData enrollmentData, byte seed[]){

        // set request
        ApiResponse<EnrollRequest> request = new ApiResponse<>();
        EnrollRequest enrollRequest = new EnrollRequest();
        request.message = enrollRequest;

        // set the enrollment ID and a random number
        enrollRequest.id = enrollmentData.getEnrollId();
        enrollRequest.random = seed;

        // compute a pinHash from the pin and random
        enrollRequest.pinHash = CryptoUtil.hmacSha256(enrollmentData.getPin().getBytes(Charset.defaultCharset()),request.message.random);

        // Two HMAC-SHA256 values are keyed with the seed. pinHash covers the pin alone and is
        // sent. The local hash covers the pin followed by the enroll id and is only compared with
        // the response.
        Logger.logDebug("enroll: Enrollment Data Id:", enrollmentData.getEnrollId());

        // compute a hash from the pin, id and random
        byte[] hash = CryptoUtil.hmacSha256((enrollmentData.getPin() + enrollmentData.getEnrollId()).getBytes(), request.message.random);

        // set response
        ApiResponse<EnrollResponse> response = new ApiResponse<>();
        response.message = new EnrollResponse();

        // send the request
        response = request.send(context, enrollmentData.getAnchorUrl(), response, TIME_OUT_MILLIS);

        // verify the response
        if ((response == null) || (response.message == null) || (!CryptoUtil.bytesEqual(response.message.hash, hash))) {
            // Nothing is saved on this path.
            Logger.logInfo("Hash verify failed in the enrollment response");
            return null;
        }

        // persist the response
        enrollmentData.setDeviceName(Base64.encodeToString(response.message.key, Base64.DEFAULT));

        // deviceName now holds the response key as Base64 with DEFAULT flags, which
        // SessionTokenFetcher decodes as the AES key. The alternate id is stored only when it has
        // text.
        if (StringUtils.hasText(response.message.alternateIdentifier)) {
            enrollmentData.putExtra("altId", response.message.alternateIdentifier);
        }

        // This uuid is what SessionTokenFetcher later sends as SessionTokenRequest.uuid.
        enrollmentData.setToken(response.message.uuid);

        try{
            // A failure here is logged and does not stop the new enrollment being saved.
            invalidateOldEnrollment(context, TIME_OUT_MILLIS, enrollmentData);
        }catch (Exception e){
            Logger.logInfo("Exception while invalidating old enrollment", e.getMessage());
        }
        // persist the enrollment data
        AssistDatabase.Companion.getInstance(context).saveEnrollmentAsync(enrollmentData);
        return enrollmentData;
    }

    /**
     * Signal Anchor to invalidate the previous enrollment data if there exist any.
     * @param context
     * @param enrollmentData new enrollment data
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private static void invalidateOldEnrollment(Context context, int TIME_OUT_MILLIS, EnrollmentData enrollmentData) throws InterruptedException, ExecutionException {
        // Revokes only when a stored home enrollment exists and its anchor URL differs, ignoring
        // case. With the same anchor, nothing is done.
        EnrollmentData oldEnrollmentData;
        AssistDatabase.Companion companion = AssistDatabase.Companion;
        try {
            // Retrieve the old Enrollment data
            oldEnrollmentData = companion.getInstance(context).getHomeEnrollmentAsync().get();
        } catch (Exception e) {
            Logger.logDebug("Error to retrieve the old enrollment", e.getMessage());
            // Rethrown, and caught by enrollWithSeed.
            throw e;
        }
        if ((oldEnrollmentData != null) && (!oldEnrollmentData.getAnchorUrl().equalsIgnoreCase(enrollmentData.getAnchorUrl()))) {
            // revoke the old enrollment at its own anchor url
            EnrollmentRevoker.revoke(context, oldEnrollmentData, TIME_OUT_MILLIS);
            // Local data is invalidated only after revoke returns.
            companion.getInstance(context).invalidateEnrollmentDataAsync();
        }
    }
}
