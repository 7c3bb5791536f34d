package app.auth2;

import android.content.Context;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.error.ServiceException;
import app.logging.Logger;

import bits.ShortBits;

import lombok.SneakyThrows;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import type.token.TypeCapture;

/**
 * Posts a session auth code to the given URL, retrying while no answer arrives.
 */
public class AuthCodeUpdater {

    /**
     * Auth Code Update Request/Response messages
     */

    private static int attemptCount;

    public static class AuthCodeRequest implements ApiMessage {

        @SerializedName("AuthCode")
        public String authCode;

        @SerializedName("SessionHandle")
        public String sessionHandle = "";

        @SerializedName("Token")
        public byte[] token = null;

        @SerializedName("ModuleId")
        public int moduleId;

        @Override
        public String getEndpoint() {
            return "/management/SessionAuthCode";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<AuthCodeRequest>>() {}.getType();
        }
    }

    public static class AuthCodeResponse implements ApiMessage {

        @SerializedName("Updated")
        public boolean updated;

        @Override
        public String getEndpoint() {
            return "/management/SessionAuthCode";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<AuthCodeResponse>>() {}.getType();
        }
    }

    /**
     * call the update endpoint for updating auth code, retrying up to three times
     *
     * @param url - anchor url the request is sent to
     * @param authCode
     * @param sessionHandle
     * @return true if successfully updated
     */
    @SneakyThrows
    public static boolean updateAuthCode(Context context, String url, int moduleId, String authCode, String sessionHandle, byte[] token) {
        // set request
        ApiResponse<AuthCodeRequest> request = new ApiResponse<>();
        AuthCodeRequest authCodeRequest = new AuthCodeRequest();
        request.message = authCodeRequest;
        // The timeout is 120 * 1000 = 120000 ms per attempt.
        int TIME_OUT_MILLIS = 120 * 1000;

        authCodeRequest.authCode = authCode;
        authCodeRequest.moduleId = moduleId;
        authCodeRequest.sessionHandle = sessionHandle;
        authCodeRequest.token = token;

        // set response
        ApiResponse<AuthCodeResponse> response = new ApiResponse<>();
        response.message = new AuthCodeResponse();

        response = request.send(context, url, response, TIME_OUT_MILLIS);
        if ((response != null) && (response.message != null)) {
            // The server's answer is returned as is, even false, with no retry.
            return response.message.updated;
        } else if ((response != null) && ShortBits.clear_msb_bit(response.statusCode) == 401) {
            // A 401 ends the attempts at once with an exception.
            throw new ServiceException("Invalid token while updating auth code");
        } else if (++attemptCount > 3) {
            attemptCount = 0;
            Logger.logInfo("Error while updating auth code");
            return false;
        } else {
            Logger.logError("AUTH","Session auth attempts over " + attemptCount );
            return updateAuthCode(context, url, moduleId, authCode, sessionHandle, token);
        }
    }

}
