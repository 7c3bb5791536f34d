package app.auth2;

import android.content.Context;

import com.lannotia.core.dao.AssistDatabase;

import app.agent3.ApiMessage;
import app.agent3.ApiResponse;
import app.agent3.DeviceInfoBuilder;
import app.error.ServiceException;
import app.logging.Logger;
import app.audit.store.EnrollmentData;

import bits.ShortBits;

import lombok.SneakyThrows;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import type.token.TypeCapture;

/**
 * Sends device info XML with the session token to "/management/UpdateDeviceInfoXml".
 */
public class DeviceInfoUpdater {

    /**
     * Device Info Update Request/Response messages
     */

    public static class DeviceInfoRequest implements ApiMessage {

        @SerializedName("DeviceInfo")
        public String deviceInfo = "";

        @SerializedName("Token")
        public byte[] token = null;

        @Override
        public String getEndpoint() {
            return "/management/UpdateDeviceInfoXml";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<DeviceInfoRequest>>() {}.getType();
        }
    }

    public static class DeviceInfoResponse implements ApiMessage {

        @SerializedName("Updated")
        public boolean updated;

        @Override
        public String getEndpoint() {
            return "/management/UpdateDeviceInfoXml";
        }

        @Override
        public Type getResponseType() {
            return new TypeCapture<ApiResponse<DeviceInfoResponse>>() {}.getType();
        }
    }

    /**
     * call the update endpoint
     *
     * @return true if successfully updated
     */
    @SneakyThrows
    public static boolean updateDeviceInfo(Context context, EnrollmentData enrollmentData, int TIME_OUT_MILLIS, byte[] token) {
        // set request
        ApiResponse<DeviceInfoRequest> request = new ApiResponse<>();
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
        request.message = deviceInfoRequest;

        deviceInfoRequest.token = token;
        // The XML is built once and kept on the request, so the exact string that was sent is the
        // one persisted.
        deviceInfoRequest.deviceInfo = DeviceInfoBuilder.buildDeviceInfoXml(context, enrollmentData.getAltId());

        // set response
        ApiResponse<DeviceInfoResponse> response = new ApiResponse<>();
        response.message = new DeviceInfoResponse();

        // A null response means no answer, and the method returns false.
        response = request.send(context, enrollmentData.getAnchorUrl(), response, TIME_OUT_MILLIS);
        if (response == null) {
            Logger.logInfo("Update device info failed in server - response null");
            return false;
        }
        // Persist only after the server reports updated.
        if (response.message != null && response.message.updated) {
            // Persisting device info xml after successful update
            AssistDatabase.Companion.getInstance(context).updateDeviceInfoXmlAsync(request.message.deviceInfo); //deviceInfo is persisted
            return true;
        } else if (ShortBits.clear_msb_bit(response.statusCode) == 401) {
            throw new ServiceException("Invalid token while updating device info");
        } else {
            // DeviceInfo is not persisted
            Logger.logInfo("Update device info failed in server isUpdated: either message is null or isUpdated is false");
            return false;
        }
    }
}
