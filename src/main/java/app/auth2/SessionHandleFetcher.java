package app.auth2;

import android.content.Context;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.error.ServiceException;
import app.logging.Logger;
import app.audit.store.EnrollmentData;
import app.net.StringUtils;

import bits.ShortBits;

import lombok.SneakyThrows;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import type.token.TypeCapture;

/**
 * Fetches a session handle for the given token from the enrollment's anchor.
 */
public class SessionHandleFetcher {

    /**
     * Session Handle Request/Response messages
     */
    public static class SessionHandleRequest implements ApiMessage {

        @SerializedName("Token")
        public byte[] token = null;

        @Override
        public String getEndpoint() {
            return "/management/SessionHandle";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<SessionHandleRequest>>() {}.getType();
        }
    }

    public static class SessionHandleResponse implements ApiMessage {

        @SerializedName("Handle")
        public String handle = "";

        @Override
        public String getEndpoint() {
            return "/management/SessionHandle";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<SessionHandleResponse>>() {}.getType();
        }
    }

    /**
     * API to get session Handle from Anchor
     * @param token
     * @param timeOutMillis
     * @return valid sessionHandle
     */
    @SneakyThrows
    public static String fetchHandle(Context context, EnrollmentData enrollmentData, byte[] token, int timeOutMillis) {
        // set request
        ApiResponse<SessionHandleRequest> request = new ApiResponse<>();
        SessionHandleRequest sessionHandleRequest = new SessionHandleRequest();
        request.message = sessionHandleRequest;

        sessionHandleRequest.token = token;

        // set response
        ApiResponse<SessionHandleResponse> response = new ApiResponse<>();
        response.message = new SessionHandleResponse();

        response = request.send(context, enrollmentData.getAnchorUrl(), response, timeOutMillis);
        // 401 is checked only when no message came back. Any other failure gives null.
        if (response == null || response.message == null) {
            if(response != null && ShortBits.clear_msb_bit(response.statusCode) == 401) {
                throw new ServiceException("Invalid token while validating session Handle");
            }
            Logger.logInfo("Error while getting Handle");
            return null;
        }
        Logger.logDebug("Handle: " + response.message.handle);
        // A blank handle is treated like a missing one and gives null.
        if (StringUtils.hasText(response.message.handle)) {
            Logger.logDebug("Valid Handle: " + response.message.handle);
            return response.message.handle;
        }
        return null;
    }
}
