package app.auth2;

import android.content.Context;
import android.util.Base64;

import com.lannotia.core.dao.AssistDatabase;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.error.ConfigException;
import app.error.ParseException2;
import app.logging.Logger;
import app.audit.store.EnrollmentData;
import app.net.CryptoUtil;
import app.session2.AnchorTokenStore;

import bits.ShortBits;

import lombok.SneakyThrows;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import type.token.TypeCapture;

/**
 * Returns the session token, from the store when it holds one, otherwise decrypted from the
 * anchor's reply.
 */
public class SessionTokenFetcher {

    /**
     *  Session Token Request/Response messages
     */

    public static class SessionTokenRequest implements ApiMessage {

        @SerializedName("Uuid")
        public String uuid = "";

        @SerializedName("CryptoSuite")
        public Integer cryptoSuite = 2;

        @Override
        public String getEndpoint() {
            return "/management/SessionToken";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<SessionTokenRequest>>() {}.getType();
        }
    }

    public static class SessionTokenResponse implements ApiMessage {

        @SerializedName("EncryptedToken")
        public byte[] encryptedToken = null;

        @SerializedName("Random")
        public byte[] random = null;

        @Override
        public String getEndpoint() {
            return "/management/SessionToken";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<SessionTokenResponse>>() {}.getType();
        }
    }

    /**
     * API to get session token from Anchor, using the stored token when there is one
     * @return a valid sessionToken
     */
    @SneakyThrows
    public static byte[] fetchToken(Context context, EnrollmentData enrollmentData, int timeOutMillis) {
        byte[] sessionToken = null;
        AnchorTokenStore anchorTokenStore = AnchorTokenStore.INSTANCE;
        sessionToken = anchorTokenStore.getToken(context);

        // A stored token is returned without contacting the anchor. Only a null check is done
        // here.
        if (sessionToken != null) {
            return sessionToken;
        }
        // set request
        ApiResponse<SessionTokenRequest> request = new ApiResponse<>();
        SessionTokenRequest sessionTokenRequest = new SessionTokenRequest();
        request.message = sessionTokenRequest;

        // The uuid saved as the token at enrollment identifies the device.
        sessionTokenRequest.uuid = enrollmentData.getToken();

        // set response
        ApiResponse<SessionTokenResponse> response = new ApiResponse<>();
        response.message = new SessionTokenResponse();

        response = request.send(context, enrollmentData.getAnchorUrl(), response, timeOutMillis);
        if (response == null || response.message == null) {
            // A 403 invalidates the local enrollment and throws, so callers must enroll again.
            if (response != null && ShortBits.clear_msb_bit(response.statusCode) == 403) {
                // invalidate the local enrollment data
                AssistDatabase.Companion companion = AssistDatabase.Companion;
                companion.getInstance(context).invalidateEnrollmentDataAsync();
                throw new ConfigException("Enrollment is invalid");
            }
            Logger.logInfo("Error while getting session token");
            // Other failures return an empty array, not null.
            return new byte[0];
        }

        // decrypt the response
        try {
            // The key is the Base64-decoded deviceName saved at enrollment, and the response
            // random serves as the IV.
            byte[] key = Base64.decode(enrollmentData.getDeviceName(), Base64.DEFAULT);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            IvParameterSpec IV = new IvParameterSpec(response.message.random);
            byte[] token = CryptoUtil.decryptAes(response.message.encryptedToken, secretKeySpec, IV);

            // validate whether we have a valid session token
            if (!anchorTokenStore.isValidToken(token))
                return new byte[0];
            // The token is stored only after it passes isValidToken.
            anchorTokenStore.saveToken(context, token);
            sessionToken = token;
        } catch (ParseException2 e) {
            // Only ParseException2 becomes an empty result. Any other exception leaves the method.
            Logger.logInfo("Error while decrypting token. " + e.getMessage());
            return new byte[0];
        }
        return sessionToken;
    }
}
