package app.auth2;

import android.content.Context;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.audit.store.EnrollmentData;
import app.logging.Logger;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import type.token.TypeCapture;

/**
 * Tells an anchor that the device no longer holds the enrollment it issued.
 */
public class EnrollmentRevoker {

    public static class RevokeRequest implements ApiMessage {

        @SerializedName("Uuid")
        public String uuid = "";

        @Override
        public String getEndpoint() {
            return "/enrollment/Revoke";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<RevokeRequest>>() {}.getType();
        }
    }

    public static class RevokeResponse implements ApiMessage {

        @SerializedName("Revoked")
        public boolean revoked;

        @Override
        public String getEndpoint() {
            return "/enrollment/Revoke";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<RevokeResponse>>() {}.getType();
        }
    }

    /**
     * Sent to the old enrollment's own anchor; true when it reports the enrollment revoked.
     */
    public static boolean revoke(Context context, EnrollmentData enrollmentData, int timeOutMillis) {
        ApiResponse<RevokeRequest> request = new ApiResponse<>();
        request.message = new RevokeRequest();
        request.message.uuid = enrollmentData.getToken();

        ApiResponse<RevokeResponse> response = new ApiResponse<>();
        response.message = new RevokeResponse();

        response = request.send(context, enrollmentData.getAnchorUrl(), response, timeOutMillis);
        if (response == null || response.message == null) {
            Logger.logInfo("Revoking the old enrollment failed");
            return false;
        }
        return response.message.revoked;
    }
}
