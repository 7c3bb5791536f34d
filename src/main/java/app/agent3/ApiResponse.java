/*
 * Wraps a message in a JSON envelope with Status and StatusCode fields, posts it over HTTP and
 * parses the reply into a typed envelope. send serializes this object with Gson and posts it to
 * the base URL plus the message's endpoint. It then parses the response using the type reported by
 * the expected response's message and validates it with checkResponse. Byte arrays are written as
 * arrays of unsigned numbers through the nested serializer.
 */
package app.agent3;

import android.content.Context;

import app.error.NetworkException;
import app.logging.Logger;
import app.net.HttpClient;

import bits.ShortBits;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import lombok.SneakyThrows;

public class ApiResponse<T extends ApiMessage> {
    @SerializedName("Message")
    public T message;
    @SerializedName("Status")
    public int status;
    @SerializedName("StatusCode")
    public int statusCode;

    /**
     * Serializes byte arrays as JSON arrays of unsigned values.
     */
    public static class ByteArrayJsonSerializer implements JsonSerializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray myArray = new JsonArray();
            for (byte b : src) {
                // Masking with 255 yields the unsigned value, e.g. byte -1 becomes 255 while 127
                // stays 127.
                myArray.add(new JsonPrimitive(Short.valueOf((short) (b & 255))));
            }
            return myArray;
        }
    }

    public static boolean checkResponse(ApiResponse<?> response, String errMsg) {
        if (response == null) {
            Logger.logDebug(errMsg, "The response is null");
            return false;
        } else if (!ShortBits.is_msb_bit(response.statusCode)) {
            return true;
        } else {
            Logger.logDebug(errMsg, response.describeStatus());
            return false;
        }
    }

    /**
     * SneakyThrows lets the NetworkException rethrown below leave without a throws clause.
     */
    @SneakyThrows
    public <E extends ApiMessage> ApiResponse<E> send(Context context, String url, ApiResponse<E> expectedResponse, int timeOut) {
        GsonBuilder constructor = new GsonBuilder();
        constructor.registerTypeAdapter(byte[].class, new ByteArrayJsonSerializer());
        String postString = constructor.create().toJson(this);
        if (postString == null) {
            Logger.logInfo("Error while converting  request to Json");
            return null;
        }
        try {
            Logger.logDebug("Url:", url + this.message.getEndpoint());
            Logger.logDebug("Request", postString);
            String response = HttpClient.post(context, url + this.message.getEndpoint(), postString, timeOut);
            Logger.logDebug("Response of " + this.message.getEndpoint() + " ; ", response);
            // The parse target comes from expectedResponse.message.getResponseType(), so
            // expectedResponse must carry a non-null message; the cast to ApiResponse<E> is
            // unchecked.
            ApiResponse<E> apiResponse = (ApiResponse<E>) new GsonBuilder().create().fromJson(response, expectedResponse.message.getResponseType());
            if (checkResponse(apiResponse, "Error while processing " + this.message.getClass().getSimpleName())) {
                return apiResponse;
            }
            // On a failed status the envelope still comes back with its status fields but no
            // message, so callers can read the status without using a payload.
            apiResponse.message = null;
            return apiResponse;
        } catch (NetworkException e) {
            Logger.logException(e);
            throw e;
        } catch (Exception e2) {
            // Any other failure, such as malformed JSON, yields null after logging.
            Logger.logInfo(e2.getMessage(), "Exception while parsing the response:");
            return null;
        }
    }

    public String describeStatus() {
        // statusCode is printed in hex, e.g. 255 gives "ff", while status stays decimal.
        return "status: " + this.status + " statusCode: " + Integer.toHexString(this.statusCode);
    }
}
